/*
 * Asks the server about an account's device binding, sending only the user number and password. It
 * posts the answer to the given handler as what 10 with the integer Data in arg1, or what -10 with
 * the Msg text in obj.
 */
package com.dradador.module.bind.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONObject;

public class IsMobileBoundRequest extends AbsYxtRequest {

    private String userNo;
    private String password;

    public IsMobileBoundRequest(String userNo, String password, Handler handler) {
        super("IsMobileBound", handler);
        this.userNo = userNo;
        this.password = password;
    }

    @Override
    public void handleResponse(String res) {
        JSONObject obj = null;
        Message msg = new Message();
        try {
            obj = new JSONObject(res);
            String dataText = obj.getString("Data");
            if (dataText == null) {
                msg.what = -10;
                msg.obj = obj.getString("Msg");
                handler.sendMessage(msg);
            } else {
                int data = Integer.parseInt(dataText);
                msg.what = 10;
                msg.arg1 = data;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any failure, such as an unparseable body or non-numeric Data, also posts -10; obj
            // stays null when the body itself could not be parsed.
            msg.what = -10;
            try {
                msg.obj = obj.getString("Msg");
            } catch (Exception e1) {
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        params.put("userNo", userNo);
        params.put("password", password);
    }

}
