/*
 * Requests the campaign list. The body is the shared base JSON plus an active-connect flag and the
 * installed app list, wrapped under requestKey and compressed. BaseRequest parses the reply.
 */
package com.nq.sdk.xp.request;

import android.content.Context;
import android.os.Bundle;

import com.nq.sdk.common.request.RequestListener;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.AppInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignListRequest extends BaseRequest {

	/**
	 * Sent as "1" or "0" in isActiveConnect.
	 */
	private boolean activeConnect;

	public CampaignListRequest(Context context, RequestListener callback, Bundle arguments, boolean activeConnect) {
		super(context, callback, arguments);
		this.activeConnect = activeConnect;
	}

	@Override
	protected boolean parseResponse(byte[] response) throws UnsupportedEncodingException, JSONException{
		// Adds nothing to the parent's parsing.
		return super.parseResponse(response);
	}

	@Override
	public String getUrl() {
		return CommonUtil.getCampaignListUrl();
	}

	@Override
	protected byte[] buildRequestBody() throws UnsupportedEncodingException, JSONException{
		JSONObject baseJson;
		
		baseJson = buildBaseJson();
		baseJson.put("isActiveConnect", activeConnect?"1":"0");
		baseJson.put("installedAppList", AppInfo.getRequestAppsJsonObject(context));

		JSONObject requestObj = new JSONObject();
		requestObj.put(requestKey, baseJson);
		Logger.log("Get campaign list json:"+requestObj.toString());
		// The body is always compressed, whatever compressEnabled says; that flag governs only the
		// reply.
		return compress(requestObj.toString().getBytes("UTF-8"));
	}
}
