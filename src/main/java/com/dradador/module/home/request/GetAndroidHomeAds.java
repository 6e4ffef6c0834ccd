/*
 * Fetches the organisation's home-page ads. buildRequest adds the current org ID as a parameter.
 * handleResponse parses the JSON reply and posts message 10 to the handler, carrying the ad list.
 */
package com.dradador.module.home.request;

import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.home.domain.Ad;
import com.dradador.module.platform.Yxt;
import com.dradador.module.platform.domain.YxtResponse;
import com.dradador.module.platform.request.AbsYxtRequest;

import java.util.List;

/**
 * 获取机构的首页广告，发送10，obj为广告列表；没有广告或解析失败时为null，由首页显示默认广告
 */
public class GetAndroidHomeAds extends AbsYxtRequest {

	public GetAndroidHomeAds(Handler handler) {
		super("GetAndroidHomeAds", handler);
	}

	@Override
	public void buildRequest() throws CommonException {
		params.put("orgID", App.getGuideModule().getOrgID());
	}

	@Override
	public void handleResponse(String res) {
		YxtResponse<List<Ad>> response = JsonUtils.fromJson(res, new TypeReference<YxtResponse<List<Ad>>>() {
		});
		List<Ad> result = null;
		// A null parse result and any Result other than CODE_SUCCESS both leave result null.
		if (response != null && response.Result == Yxt.CODE_SUCCESS) {
			result = response.Data;
		}
		// The message is sent even when result is null, so each response produces exactly one
		// reply to the handler.
		handler.obtainMessage(10, result).sendToTarget();
	}
}
