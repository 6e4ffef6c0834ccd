/*
 * Moves an account's binding from an old device to this one. The caller supplies the old device's
 * number and name, the credentials and extInfo, while buildRequest fills in this device's
 * brand-plus-model name and DevUtil.getIMEI value at send time. The reply's Result picks the
 * handler code, and Msg travels in obj either way.
 */
package com.dradador.module.bind.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONObject;

public class MobileBoundChangeNewRequest extends AbsYxtRequest {

    private String oldequipmentNo;
    private String oldequipmentName;
    private String userNo;
    private String password;
    private String extInfo;

    public MobileBoundChangeNewRequest(String oldequipmentNo, String oldequipmentName, String userNo, String password,
            String extInfo, Handler handler) {
        super("MobileBoundChangeNew", handler);
        this.oldequipmentNo = oldequipmentNo;
        this.oldequipmentName = oldequipmentName;
        this.userNo = userNo;
        this.password = password;
        this.extInfo = extInfo;
    }

    @Override
    public void handleResponse(String res) {
        Message msg;
        try {
            JSONObject obj = new JSONObject(res);
            // Result 0 posts -10; every other value, for example 1, posts 10.
            if (obj.getInt("Result") == 0) {
                msg = handler.obtainMessage(-10);
                msg.obj = obj.getString("Msg");
            } else {
                msg = handler.obtainMessage(10);
                msg.obj = obj.getString("Msg");
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            // A body that cannot be parsed or lacks Result or Msg is only printed, and the handler
            // receives no message.
            e.printStackTrace();
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        params.put("oldequipmentNo", oldequipmentNo);
        params.put("oldequipmentName", oldequipmentName);
        params.put("newequipmentName", DevUtil.getDevBrand() + DevUtil.getDevModel());
        params.put("newequipmentNo", DevUtil.getIMEI(App.getContext()));
        params.put("userNo", userNo);
        params.put("password", password);
        params.put("extInfo", extInfo);
    }

}
