/*
 * Fetches the devices bound to an account, sending the credentials and this device's
 * DevUtil.getIMEI value. It posts what 10 with the DeviceBean list in obj and TotalCount in arg1,
 * or what -10 on any failure.
 */
package com.dradador.module.bind.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.bind.domain.DeviceBean;
import com.dradador.module.platform.request.AbsYxtRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//单设备列表
public class MobileBoundListRequest extends AbsYxtRequest {

    private String userNo;
    private String password;

    public MobileBoundListRequest(String userNo, String password, Handler handler) {
        super("MobileBoundList", handler);
        this.userNo = userNo;
        this.password = password;
    }

    @Override
    public void handleResponse(String res) {

        Message msg = new Message();
        try {
            JSONObject obj = new JSONObject(res);
            JSONArray array = obj.getJSONArray("Data");
            int totalCount = obj.getInt("TotalCount");
            // The Data array is turned back into text so JsonUtils can build a List<DeviceBean>
            // from it with the type reference.
            List<DeviceBean> list = JsonUtils.fromJson(array.toString(), new TypeReference<List<DeviceBean>>() {
            });
            msg.what = 10;
            msg.arg1 = totalCount;
            msg.obj = list;
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Failure, for example a missing Data array or TotalCount, posts -10 with no obj or
            // arg1.
            msg.what = -10;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        params.put("userNo", userNo);
        params.put("password", password);
        params.put("EquipmentNo", DevUtil.getIMEI(App.getContext()));
    }
}
