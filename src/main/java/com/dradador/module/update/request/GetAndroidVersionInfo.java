/*
 * Parses the JSON reply of the "GetAndroidVersionInfo" request into a VersionInfo and reports it
 * to the caller's Handler. The flag given to the constructor comes back unchanged as the message's
 * first argument, so one handler can tell its callers apart.
 */
package com.dradador.module.update.request;

import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.HttpUtils;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.platform.domain.YxtResponse;
import com.dradador.module.platform.request.AbsYxtRequest;
import com.dradador.module.update.domain.VersionInfo;

/**
 * 发送获取安卓版本请求
 */
public class GetAndroidVersionInfo extends AbsYxtRequest {

	private int flag;
	
	public GetAndroidVersionInfo(Handler handler, int flag) {
		super("GetAndroidVersionInfo", handler);
		this.flag = flag;
	}

	@Override
	public void buildRequest() throws CommonException {
	}

	@Override
	public void handleResponse(String res) {
		YxtResponse<VersionInfo> response = JsonUtils.fromJson(res, new 
				TypeReference<YxtResponse<VersionInfo>>(){});

		VersionInfo result = response.Data;
		if (result != null) {

			// 使用机构专属的下载地址（如果可访问）
			String tempUrl = result.Url.replace("_0", "_" + App.getGuideModule().getOrgCode());
			if(HttpUtils.isUrlAvalible(tempUrl))
				result.Url = tempUrl;
			
			// Message 11 carries the VersionInfo as its object; a reply without Data sends -11
			// with no object.
			handler.obtainMessage(11, flag, 0, 
					result).sendToTarget();
		}	else
		 handler.obtainMessage(-11, flag, 
				 0).sendToTarget();
	}

}
