/*
 * Uploads recorded events. The EventItemList under the eventData argument becomes an actions array
 * in the base JSON, with type set to 2. The body is wrapped under requestKey and compressed, and
 * the reply goes through BaseRequest parsing.
 */
package com.nq.sdk.xp.request;

import android.content.Context;
import android.os.Bundle;

import com.nq.sdk.common.request.RequestListener;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.EventItemList;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventUploadRequest extends BaseRequest {
	public EventUploadRequest(Context context, RequestListener callback, Bundle arguments) {
		super(context, callback, arguments);
	}

	@Override
	protected boolean parseResponse(byte[] response) throws UnsupportedEncodingException, JSONException{
		return super.parseResponse(response);
	}

	@Override
	public String getUrl() {
		return CommonUtil.getUploadEventUrl();
	}

	@Override
	protected byte[] buildRequestBody() throws UnsupportedEncodingException, JSONException{
		// eventData must be present and must be an EventItemList. A missing entry makes the
		// getJsonArray call throw a NullPointerException out of this method.
		EventItemList eventItemList = (EventItemList) arguments.getSerializable("eventData");
		JSONObject baseJson;
		
		baseJson = buildBaseJson();
		baseJson.put("actions", eventItemList.getJsonArray());
		baseJson.put("type", "2");
		
		
		JSONObject requestObj = new JSONObject();
		requestObj.put(requestKey, baseJson);
		Logger.log("Upload event json:"+requestObj.toString());	
		return compress(requestObj.toString().getBytes("UTF-8"));
	}
}
