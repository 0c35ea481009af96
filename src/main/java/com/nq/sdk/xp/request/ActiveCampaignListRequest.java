/*
 * Campaign list request that sends the same body as CampaignListRequest, but to the reward list
 * URL.
 */
package com.nq.sdk.xp.request;

import android.content.Context;
import android.os.Bundle;

import com.nq.sdk.common.request.RequestListener;
import com.nq.sdk.xp.common.util.CommonUtil;

public final class ActiveCampaignListRequest extends CampaignListRequest{

	public ActiveCampaignListRequest(Context context, RequestListener callback,
			Bundle arguments, boolean activeConnect) {
		super(context, callback, arguments, activeConnect);
	}
	/**
	 * Only the endpoint differs from the parent.
	 */
	@Override
	public String getUrl() {
		return CommonUtil.getRewardListUrl();
	}

}
