/*
 * Looks up an organization by domain name and reports it to the caller's Handler. The request body
 * is a JSON object with the key, the domain and an extInfo tag. The reply's "Data" object becomes
 * a Guide holding OrgID, OrgCode and OrgName, sent as message 10, with -10 when Data is null and
 * -19 when parsing fails.
 */
package com.dradador.module.guide.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.guide.domain.Guide;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDomain extends AbsRequest {
	private String domain;
	
	public CheckDomain(Handler handler, String domain) {
		super(URLUtil.URL_CHECKDOMAIN, handler);
		
		this.domain = domain;
	}
	
	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		
		// A JSONException here is only printed, so the method still returns whatever fields were
		// put before the failure.
		try {
			obj.put("key", "YOUR_API_KEY");
			obj.put("domainName", domain);
			obj.put("extInfo", "Elearning");
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	@Override
	protected void onReceiveData(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			JSONObject data = json.getJSONObject("Data");
			
			Message message;
			if(data != null) {
				Guide config = new Guide();
				config.OrgID = data.getString("OrgID");
				config.OrgCode = data.getString("OrgCode");
				config.OrgName = data.getString("OrgName");
				
				message = handler.obtainMessage(10, config);
			} else {
				message = handler.obtainMessage(-10);
			}
			
			message.sendToTarget();
		} catch(JSONException e) {
			e.printStackTrace();
			
			Message message = handler.obtainMessage(-19);
			message.sendToTarget();
		}
	}
}
