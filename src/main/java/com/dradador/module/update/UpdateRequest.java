/*
 * Checks the server for a newer app version and works out which APK address to hand on.
 * onReceiveData compares the server's VersionCode with the installed one; when the server is
 * ahead, checkDownloadUrl probes an address rebuilt from the organisation code and falls back to
 * the server's Url if that probe returns 404. The handler then receives UPDATAVERSION with the
 * version code in arg1 and a map of version fields in obj, or NEWESTVERSION when no update is
 * needed.
 */
package com.dradador.module.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.guide.GuideModule;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest extends AbsRequest {
    private HttpClient httpClient;
    private GuideModule guideModule=App.getGuideModule();
    /**
     * Timeouts in milliseconds, used only by the address probe: 4000 to connect and 5000 to read.
     */
    private final int TIMEOUT_CONNECTION = 4000;

    private final int TIMEOUT_SOCKET = 5000;
    public UpdateRequest(Context pContext,String pUrl, Handler pHandler) {
        super(pUrl, pHandler);
    }

    @Override
    protected String BuildRequestData() throws CommonException {
        JSONObject obj = new JSONObject();
        try {
            // The request body carries only an empty extInfo.
            obj.put("extInfo","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected void onReceiveData(String responseData) {
        Map<String,String> map=new HashMap<String,String>();
        JSONObject obj;
        try {
            obj = new JSONObject(responseData);
            JSONObject data=obj.getJSONObject("Data");
            // VersionCode arrives as a string and is parsed so the comparison is numeric: "12" is
            // newer than "9".
            int serverVersionCode=Integer.parseInt(data.getString("VersionCode"));
            int clientVersionCode=getVersionCode();
            Log.i("update","服务端VersionCode"+serverVersionCode);
            Log.i("update","客户端VersionCode"+clientVersionCode);
            // Equal codes count as up to date.
            if(serverVersionCode>clientVersionCode){
                String url=data.getString("Url");
                String VersionName=data.getString("VersionName");
                String Desc=data.getString("Desc");
                // The version code is kept in the map as the server's original string.
                map.put("server_versionCode",data.getString("VersionCode"));
                map.put("VersionName", VersionName);
                map.put("Url",url);
                map.put("Desc", Desc);
                // The map's Url holds the server address for now; checkDownloadUrl may replace it.
                checkDownloadUrl(url,serverVersionCode,map);
            }else{
                handler.sendEmptyMessage(UpdateVersionHandler.NEWESTVERSION);//版本没有更新
            }
        }catch (JSONException e) {
            // On a JSON error nothing is sent to the handler.
            e.printStackTrace();
        }
    }
    /**
     * 获取当前版本
     *
     * @return
     */
    public static int getVersionCode() {
        // Stays 0 if the package lookup fails, so any positive server code then counts as newer.
        int versionCode=0;
        try {
            versionCode = App.getContext().getPackageManager().getPackageInfo(
                    App.getContext().getApplicationInfo().packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        return versionCode;
    }

    //按组织机构代码拼出的下载地址存在时使用该地址，否则使用原地址
    private void checkDownloadUrl(String downloadurl,final int serverVersionCode,Map<String,String> map) {
        // An empty or null Url sends no message at all.
        if(!TextUtils.isEmpty(downloadurl)){
            String tempurl = downloadurl;
            //用组织机构代码替换下划线后的部分
            tempurl = tempurl.substring(0, tempurl.indexOf("_")) + "_"
                    + guideModule.getOrgCode() + ".apk";
            Message msg = handler.obtainMessage();
            try{
                HttpParams parameters = new BasicHttpParams();
                // 设置连接超时时间
                HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT_CONNECTION);
                // 设置读取超时超时时间
                HttpConnectionParams.setSoTimeout(parameters, TIMEOUT_SOCKET);

                httpClient = new DefaultHttpClient(parameters);

                HttpPost httpRequest = new HttpPost(tempurl);
                //设置HttpPost请求头字段信息
                httpRequest.setHeader("accept", "application/json");
                httpRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
                //取得HttpResponse
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                //取得HttpResponse的状态响应码//如果404则访问的是原地址
                StatusLine s=httpResponse.getStatusLine();
                // Only a 404 falls back to the server's address; any other status, such as 500,
                // keeps the organisation address.
                if(s.getStatusCode()==HttpStatus.SC_NOT_FOUND){//远程没有此地址
                    map.put("Url",downloadurl);
                }else{
                    map.put("Url",tempurl);
                }
            }catch (Exception e) {
                // On a timeout or other error the map keeps the server's Url put there earlier.
                e.printStackTrace();
            } finally {
                // The client's connections are shut down whether the probe succeeded or failed.
                httpClient.getConnectionManager().shutdown();
            }
            // The update message is sent whatever the outcome of the probe.
            msg.arg1 = serverVersionCode;
            msg.obj = map;
            msg.what = UpdateVersionHandler.UPDATAVERSION;
            handler.sendMessage(msg);
        }
    }
}
