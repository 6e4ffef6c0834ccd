/*
 * Logs an account in from a mobile device. buildRequest sends the credentials, this device's brand
 * and model and its DevUtil.getIMEI value, and a JSON context string carrying the ticket,
 * organisation id and login type. handleResponse parses the reply into an Account and posts what
 * 10 with it, or what -10 with the server's Msg.
 */
package com.dradador.module.bind.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.account.domain.Account;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.platform.Yxt;
import com.dradador.module.platform.domain.YxtResponse;
import com.dradador.module.platform.request.AbsYxtRequest;

import java.util.HashMap;

public class LoginForMobileRequest extends AbsYxtRequest {

    private String equipmentName;
    private String equipmentNo;
    private String id;
    private String password;

    public LoginForMobileRequest(String id, String password, Handler handler) {
        super("LoginForMobile", handler);
        this.id = id;
        this.password = password;
    }

    @Override
    public void handleResponse(String res) {
        YxtResponse<Account> response = JsonUtils.fromJson(res, new TypeReference<YxtResponse<Account>>() {
        });

        Account account = response.Data;
        // A missing or empty Data account is treated as a failed login.
        if (account != null && !account.isEmpty()) {
            if (StringUtils.isEmpty(account.Password)) {//后台返回的是空的
                // The typed password fills the gap, so the posted Account carries the password
                // that was sent.
                account.Password = password;
            }
            handler.obtainMessage(10, account).sendToTarget();
        } else {
            Message messg = handler.obtainMessage(-10);
            messg.obj = response.Msg;
            messg.sendToTarget();
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        String ticket = Yxt.getTicket();
        HashMap<String, String> contextmap = new HashMap<String, String>();
        contextmap.put("ClientKey", ticket);
        contextmap.put("OrgID", Framework.getModule(GuideModule.class).getOrgID());
        contextmap.put("LoginType", "mobile");

        // The context map goes out as one JSON string under the key context, not as separate
        // parameters.
        params.put("context", JsonUtils.toJson(contextmap));

        params.put("userNo", id);
        params.put("password", password);
        // Brand and model are joined with no separator; a brand X and model Y give XY.
        params.put("equipmentName", DevUtil.getDevBrand() + DevUtil.getDevModel());
        params.put("equipmentNo", DevUtil.getIMEI(App.getContext()));
    }

}
