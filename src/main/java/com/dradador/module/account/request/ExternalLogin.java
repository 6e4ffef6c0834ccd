/*
 * Trades an external app's user name and app key for an Account. buildRequest() puts a
 * JSON-encoded context (client ticket, org ID, login type) and the two credentials into params.
 * handleResponse() parses the reply and reports the result to the handler.
 */
package com.dradador.module.account.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.Framework;
import com.dradador.module.account.domain.Account;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.platform.Yxt;
import com.dradador.module.platform.domain.YxtResponse;
import com.dradador.module.platform.request.AbsYxtRequest;

import java.util.HashMap;

/**
 * 外部应用登录：由其他应用传入的用户名和应用Key换取账户，结果与Login相同(10 Account / -10 Msg)
 */
public class ExternalLogin extends AbsYxtRequest {

	private String customerID;
	private String customerKey;

	public ExternalLogin(Handler handler, String customerID, String customerKey) {
		super("ExternalLogin", handler);
		this.customerID = customerID;
		this.customerKey = customerKey;
	}

	@Override
	public void buildRequest() throws CommonException {
		HashMap<String, String> contextmap = new HashMap<String, String>();
		contextmap.put("ClientKey", Yxt.getTicket());
		contextmap.put("OrgID", Framework.getModule(GuideModule.class).getOrgID());
		contextmap.put("LoginType", "mobile");
		// The context map goes out as one JSON string under a single key, not as separate
		// parameters.
		params.put("context", JsonUtils.toJson(contextmap));

		params.put("userName", customerID);
		params.put("appKey", customerKey);
	}

	@Override
	public void handleResponse(String res) {
		YxtResponse<Account> response = JsonUtils.fromJson(res, new TypeReference<YxtResponse<Account>>() {
		});

		Account account = response == null ? null : response.Data;
		// Any of these counts as failure: an empty or unparsable reply, a missing Data, or an
		// Account whose isEmpty() is true. The caller then gets -10 with the server's Msg, or null
		// when nothing could be parsed.
		if (account == null || account.isEmpty()) {
			Message messg = handler.obtainMessage(-10);
			messg.obj = response == null ? null : response.Msg;
			messg.sendToTarget();
		} else {
			handler.obtainMessage(10, account).sendToTarget();
		}
	}
}
