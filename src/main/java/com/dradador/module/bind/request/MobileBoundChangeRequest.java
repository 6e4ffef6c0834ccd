/*
 * Sends the user's credentials with this device's DevUtil.getIMEI value and brand-plus-model name.
 * It maps the reply's Result to what -10 when 0 or 10 otherwise, with Msg in obj both times, and
 * unlike MobileBoundChangeNewRequest it sends no old-device number, name or extInfo.
 */
package com.dradador.module.bind.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONObject;

//更换设备
public class MobileBoundChangeRequest extends AbsYxtRequest {

    private String userNo;
    private String password;

    public MobileBoundChangeRequest(String userNo, String password, Handler handler) {
        super("MobileBoundChange", handler);
        this.userNo = userNo;
        this.password = password;
    }

    @Override
    public void handleResponse(String res) {
        Message msg;
        try {
            JSONObject obj = new JSONObject(res);
            if (obj.getInt("Result") == 0) {
                msg = handler.obtainMessage(-10);
                msg.obj = obj.getString("Msg");
            } else {
                msg = handler.obtainMessage(10);
                msg.obj = obj.getString("Msg");
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Parse failures are only printed; no message reaches the handler, so a caller waiting
            // on it gets nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        params.put("userNo", userNo);
        params.put("password", password);
        params.put("equipmentNo", DevUtil.getIMEI(App.getContext()));
        params.put("equipmentName", DevUtil.getDevBrand() + DevUtil.getDevModel());
    }
}
