/*
 * Wraps a CloudSession and passes its outcome to a CloudCallback as simplified codes.
 * startCloudScan checks connectivity first. It then creates the session, gives it the items and
 * starts it with this object as result listener, so setListener must be called earlier for any
 * callback to arrive. cancel only reaches a session that was already started.
 */
package com.jallaren.antivirus.scan;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.jallaren.antivirus.cloud.transfer.CloudSession;
import com.jallaren.antivirus.cloud.view.CloudResultListener;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.system.DeviceInfo;

import java.util.ArrayList;

public class CloudScanController implements CloudResultListener {

	Context context;
	CloudCallback listener;
	private CloudSession cloudLoader;

	public CloudScanController(Context context) {
		this.context = context;
	}

	public void cancel() {
		if (cloudLoader != null) {
			cloudLoader.cancel();
		}
	}

	@Override
	public void onCloudResult(int result) {

		if (listener != null) {

			// Maps 1000 to 0 and any other code to 1; with no listener set, the result is dropped.
			if (result == 1000) {
				listener.onCloudResult(0);
			} else {
				listener.onCloudResult(1);
			}
		}
	}

	public void setListener(CloudCallback listener) {
		this.listener = listener;
	}

	public void startCloudScan(ArrayList cloudItems)
			throws NetworkErrorException {

		if (!DeviceInfo.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onCloudError(3);
			}

			return;
		}

		cloudLoader = CloudSession.create(context);

		cloudLoader.setItems(cloudItems);
		cloudLoader.start(this, 16, null);

	}

	@Override
	public void onCloudError(int errorCode) {
		LogUtil.logDebug("CloudController", "errorCode=" + errorCode);
		if (listener != null) {
			listener.onCloudError(4);
		}

	}

}
