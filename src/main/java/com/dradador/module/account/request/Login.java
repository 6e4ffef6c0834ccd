/*
 * Account-and-password login request for the platform. buildRequest puts a JSON context (ticket,
 * organisation ID, login type) and the credentials into the request parameters. handleResponse
 * parses the typed response and reports to the handler: what -10 with the server message when no
 * usable account came back, what 10 with the Account otherwise.
 */
package com.dradador.module.account.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.Framework;
import com.dradador.module.account.domain.Account;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.platform.Yxt;
import com.dradador.module.platform.domain.YxtResponse;
import com.dradador.module.platform.request.AbsYxtRequest;

import java.util.HashMap;

public class Login extends AbsYxtRequest {

	private String id;
	private String password;

	public Login(Handler handler, String id, String password) {
		// "Login" is passed to the base request as its first constructor argument, in the slot
		// where ThirdPlatLoginRequest passes a URL.
		super("Login", handler);
		this.id = id;
		this.password = password;
	}

	@Override
	public void buildRequest() throws CommonException {

		String ticket = Yxt.getTicket();
		 
		// The context is serialised into a single "context" string parameter, separate from the
		// credential parameters.
		HashMap<String, String> contextmap = new HashMap<String, String>();
		contextmap.put("ClientKey", ticket);
		contextmap.put("OrgID", Framework.getModule(GuideModule.class).getOrgID());
		contextmap.put("LoginType", "mobile");
		params.put("context", JsonUtils.toJson(contextmap));

		params.put("userName", id);
		params.put("password", password);

	}

	@Override
	public void handleResponse(String res) {

		YxtResponse<Account> response = JsonUtils.fromJson(res, new TypeReference<YxtResponse<Account>>() {
		});
		
		Account account = response.Data;

		// A null Data or an Account that fails isEmpty is a failure; Msg may be null, and it is
		// passed on as it is.
		if (account == null || account.isEmpty()) {
			Message messg = handler.obtainMessage(-10);
			messg.obj = response.Msg;
			messg.sendToTarget();
		} else {
			// When the server returns no password, the one sent in the request is filled in, so a
			// successful Account always carries a password.
			if (StringUtils.isEmpty(account.Password)) {
				account.Password = this.password;
			}

			handler.obtainMessage(10, account).sendToTarget();
		}

	}

}
