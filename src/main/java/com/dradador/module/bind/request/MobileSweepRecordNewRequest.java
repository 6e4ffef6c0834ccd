/*
 * Sends the given codeNo with this device's DevUtil.getIMEI value and brand-plus-model name, plus
 * the user number and password saved in PrefModule. It reports only success or failure: what -10
 * when Result is 0, 10 otherwise, with no obj.
 */
package com.dradador.module.bind.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.common.PrefModule;
import com.dradador.module.App;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONObject;

public class MobileSweepRecordNewRequest extends AbsYxtRequest {

    private String codeNo;

    public MobileSweepRecordNewRequest(String codeNo, Handler handler) {
        super("MobileSweepRecordNew", handler);
        this.codeNo = codeNo;
    }

    @Override
    public void handleResponse(String res) {
        try {
            JSONObject obj = new JSONObject(res);
            Message msg = handler.obtainMessage();
            int result = obj.getInt("Result");
            if (result == 0) {
                msg.what = -10;
            } else {
                msg.what = 10;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        params.put("equipmentNo", DevUtil.getIMEI(App.getContext()));
        params.put("equipmentName", DevUtil.getDevBrand() + DevUtil.getDevModel());
        params.put("codeNo", codeNo);
        // Credentials are read from PrefModule when the request is built, not when it is
        // constructed, so they reflect the account saved at send time.
        PrefModule prefModule = App.getPrefModule();
        params.put("userNo", prefModule.getAccountID());
        params.put("passWord", prefModule.getAccountPassword());
    }
}
