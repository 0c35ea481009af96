/*
 * Asks the server about the virus database and decides whether to chain to command 13, which gets
 * the response's file name and version through onCopied. When no update is needed, or command 12
 * returns, it posts 3000 or 3001 to its handler so the activity is told on the main thread.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;
import com.jallaren.antivirus.softsetting.AntiVirusSetting;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

public class AppUpdateAvDbProcessor extends BaseUpdateProcessor {
	/**
	 * Bound to the main looper so that request threads can post results that touch the activity.
	 */
	protected Handler handler = new AppUpdateAvDbHandler(this, Looper.getMainLooper());
	public AppUpdateAvDbProcessor(BaseActivity activity, Context context) {
		super(activity, context);
	}

	@Override
	protected void onCopied(BaseProcessor other) {
		// Gives the response's file name and version to the local DB updater that runs next in the
		// chain.
		if (other instanceof LocalAvDbUpdateProcessor) {
			LocalAvDbUpdateProcessor localUpdater = (LocalAvDbUpdateProcessor) other;

			localUpdater.setFileName(appValue.lvfName);
			localUpdater.setVersion(appValue.lvfVersion);
		}
	}

	@Override
	protected void onBeforeRequest(boolean background, int clientScene) {
		// Only a set foregroundUpdate flag changes the request; otherwise IsBackground is left
		// untouched.
		if (AntiVirusSetting.foregroundUpdate) {
			LogUtil.logError("test","update new virus db =false");
			params.put("IsBackground", false);
		}
	}

	@Override
	protected void handleResponseOthers() {
		// Versions compare as strings, so "2015050702" beats the default "2015050701"; this
		// matches numeric order only for equal-length digit strings. A newer version with an empty
		// lvfName takes the else branch.
		if (appValue.latestVirusVersion.compareTo(
				IMConfigStore.getString(context, EnumIMConfig.virusDBVer,"2015050701")) > 0
				&& !TextUtils.isEmpty(appValue.lvfName)) {
			LogUtil.logError("test","need update new virus db");
			ProtocolStarter.chainProcessor(this, activity, context, 13, background,
					clientScene);
		} else {
			LogUtil.logError("test","no  ! need update new virus db");
			AntiVirusSetting.foregroundUpdate = false;
			if (null == handler || null == appValue)
				return;
			
			Message msg = handler.obtainMessage(3000);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCommand12Return() {
		LogUtil.logError("test","command 12 return command 1");
		super.onCommand12Return();
		if (null == handler || null == appValue)
			return;

		Message msg = handler.obtainMessage(3001);
		handler.sendMessage(msg);
	}
}
