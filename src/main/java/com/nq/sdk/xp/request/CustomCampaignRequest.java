/*
 * Asks for specific campaigns by ID. The body is the base JSON with type set to 3 and a
 * campaignIds array, compressed like the other requests. In builds with the extra test file
 * enabled, a non-empty custom list URL from the test config replaces the normal endpoint.
 */
package com.nq.sdk.xp.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nq.sdk.CommonDefine;
import com.nq.sdk.common.request.RequestListener;
import com.nq.sdk.common.test.TestDataLoader;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomCampaignRequest extends BaseRequest {

	/**
	 * Raw list; each element is cast to String when the array is built.
	 */
	private List campaignIds;

	public CustomCampaignRequest(Context context, RequestListener callback, Bundle arguments, List campaignIds) {
		super(context, callback, arguments);
		this.campaignIds = campaignIds;
	}

	/**
	 * Returns an empty array for a null or empty list. If an element is not a String, the cast
	 * throws and the exception is logged, but the IDs added before it are still sent.
	 */
	private Object buildCampaignIdArray() {
		JSONArray arrays = new JSONArray();
		try {
			if (campaignIds != null && campaignIds.size() > 0) {
				Iterator iterator = campaignIds.iterator();
				while (iterator.hasNext())
					arrays.put((String) iterator.next());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrays;
	}

	@Override
	public String getUrl() {
		if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(TestDataLoader.getInstance().getConfig().customListUrl))
			return TestDataLoader.getInstance().getConfig().customListUrl;

		return CommonUtil.getCustomListUrl();
	}

	@Override
	protected byte[] buildRequestBody() throws UnsupportedEncodingException, JSONException {
		JSONObject baseJson;

		baseJson = buildBaseJson();
		baseJson.put("type", "3");
		baseJson.put("campaignIds", buildCampaignIdArray());

		JSONObject requestObj = new JSONObject();
		requestObj.put(requestKey, baseJson);
		Logger.log("Get custom campaign list json:" + requestObj.toString());
		return compress(requestObj.toString().getBytes("UTF-8"));

	}

}
