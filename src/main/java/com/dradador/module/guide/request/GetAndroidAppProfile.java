/*
 * Fetches an organization's app profile by org ID and copies its fields into the shared
 * GuideModule, with DomainUrl also going to the preference module. After the fields are stored it
 * posts message 11 carrying the welcome image URL, and it posts -10 on a parse error.
 */
package com.dradador.module.guide.request;

import android.os.Handler;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAndroidAppProfile extends AbsYxtRequest {

	private GuideModule guideModule = App.getGuideModule();
	
	private String id;
	
	public GetAndroidAppProfile(Handler handler, String id) {
		super("GetAndroidAppProfile", handler);
		
		this.id = id;
	}

	@Override
	public void buildRequest() throws CommonException {
		// params comes from AbsYxtRequest, and the ID given to the constructor is sent under
		// "orgID".
		params.put("orgID", id);
	}
	
	@Override
	public void handleResponse(String res) {
		try {
			JSONObject json = new JSONObject(res);
			
			JSONObject data = json.getJSONObject("Data");
			
			if(data != null) {
				// A missing key throws partway through, so setters above it keep their new values,
				// later ones are skipped and -10 is sent instead of 11.
				String url = data.getString("WelcomeImgUrl");
				guideModule.setWelcomeImgUrl(url);
				guideModule.setOrgName(data.getString("AppTitle"));
				guideModule.setExamUrl(data.getString("DomainUrl"));
				guideModule.setDeviceBinding(data.getBoolean("IsDeviceBinding"));
				guideModule.setManagerTel(data.getString("ManagerTel"));
				App.getPrefModule().setDomainUrl(data.getString("DomainUrl"));
				
				handler.obtainMessage(11, url).sendToTarget();
			}
		} catch(JSONException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(-10));
		}
	}

}
