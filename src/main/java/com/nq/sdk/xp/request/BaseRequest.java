/*
 * Common base for the SDK's JSON-over-HTTP requests. Subclasses build a body from buildBaseJson
 * plus their own fields and compress it. parseResponse decompresses the reply when compressEnabled
 * is set and decodes it as UTF-8 JSON. It then reads the object under responseKey, copies device,
 * interval and product data into the results bundle, and stores apkFirst in preferences. The base
 * buildRequestBody returns null, so a subclass must override it to send a body.
 */
package com.nq.sdk.xp.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nq.sdk.common.request.AbstractRequest;
import com.nq.sdk.common.request.RequestListener;
import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.data.AppIdCache;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.CompressionUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.CampaignList;
import com.nq.sdk.xp.model.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest extends AbstractRequest {
	protected boolean compressEnabled = true;
	protected Context context;
	/**
	 * These are the top-level keys that wrap request and response objects, plus the status field
	 * name. They are public and can be changed per instance.
	 */
	public String requestKey = "request";
	public String responseKey = "response";
	public String returnCodeKey = "returnCode";

	public BaseRequest(Context context, RequestListener callback, Bundle arguments) {
		super(callback, arguments);
		this.context = context;
	}

	/**
	 * Returns null instead of throwing when compression fails, so callers may get a null body.
	 */
	protected static byte[] compress(byte[] source) {
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		byte[] compressedBuf = null;
		try {
			bais = new ByteArrayInputStream(source);
			baos = new ByteArrayOutputStream();
			CompressionUtil.compress(bais, baos);
			compressedBuf = baos.toByteArray();
			baos.flush();
			baos.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return compressedBuf;
	}

	@Override
	protected boolean parseResponse(byte[] response) throws UnsupportedEncodingException, JSONException {
		if (response == null || response.length == 0)
			return false;

		// A decompression failure is treated as an unparseable response.
		if (compressEnabled) {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(response);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				CompressionUtil.decompress(in, out);
				response = out.toByteArray();
				out.flush();
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		if (response == null || response.length <= 0) {
			return false;
		}

		String responseValue = new String(response, "UTF-8");

		if (TextUtils.isEmpty(responseValue))
			return false;

		Logger.log("Response document:" + responseValue);
		JSONObject root = new JSONObject(responseValue);
		JSONObject jsonObject = root.getJSONObject(responseKey);

		// A type of -1 or a nonzero returnCode marks an error reply, but parsing goes on, so
		// device and interval fields are still kept. Both fields must exist and be numeric, or
		// getString/parseInt throw out of this method.
		if (Integer.parseInt(jsonObject.getString("type")) == -1
				|| Integer.parseInt(jsonObject.getString(returnCodeKey)) != 0) {
			if (root.length() != 0) {
				try {
					// Flags the error for the caller under the sdkerro key in results.
					results.putString("sdkerro", "统一的错误回复报文类型");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Logger.log("set Erro");
		}

		// deviceId and protocol are copied only as a pair.
		if (jsonObject.has("deviceId") && jsonObject.has("protocol")) {
			results.putString("deviceId", jsonObject.getString("deviceId"));
			results.putString("protocol", jsonObject.getString("protocol"));
		}
		if (jsonObject.has("connectIntervals")) {
			JSONObject poolInfoObj = jsonObject.getJSONObject("connectIntervals");
			if( poolInfoObj.has("failBgRetryInterval") )
				results.putString("failBgRetryInterval", poolInfoObj
						.getString("failBgRetryInterval"));
			if( poolInfoObj.has("successInterval"))
				results.putString("successInterval",
					poolInfoObj.getString("successInterval"));
		}
		if (jsonObject.has("configuration")) {
			JSONObject configurationObj = jsonObject.getJSONObject("configuration");
			// Stored straight into preferences rather than returned in results.
			if(configurationObj.has("apkFirst")){
				PreferenceManager.getInstance(context).setApkFirst(
						configurationObj.getString("apkFirst"));
			}
		}

		// A type 2 reply ends here as a success and skips product parsing.
		if (Integer.parseInt(jsonObject.getString("type")) == 2) {
			return true;
		}

		if (jsonObject.has("products")) {
			JSONArray productArray = jsonObject.getJSONArray("products");
			// An empty or absent products array leaves campaignListItems unset and still returns
			// true. A malformed one returns false.
			if (productArray.length() != 0) {
				try {
					results.putSerializable("campaignListItems",
							CampaignList.getCampaignListByJson(productArray));
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("parse data exception:" + e.getMessage());
					return false;
				}
			}
			
		}

		return true;

	}

	@Override
	protected byte[] buildRequestBody() throws UnsupportedEncodingException, JSONException {
		return null;
	}

	/**
	 * Holds the fields shared by every request body; subclasses overwrite type and add their own
	 * entries. Example: CustomCampaignRequest replaces type 1 with 3.
	 */
	public final JSONObject buildBaseJson() throws JSONException {
		JSONObject baseJson = new JSONObject();
		baseJson.put("protocol", "2.7.01");
		baseJson.put("type", "1");
		baseJson.put("deviceId", AppIdCache.getInstance(context).getDeviceId());
		baseJson.put("appId", CommonUtil.getAppId(context));
		baseJson.put("sdkInfo", AppIdCache.getInstance(context).getSdkInfo());
		baseJson.put("mobileInfo", DeviceInfo.buildDeviceJson(context));
		return baseJson;
	}
}
