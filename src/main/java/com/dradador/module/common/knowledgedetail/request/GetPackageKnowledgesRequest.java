/*
 * Lists the knowledge items inside one training package. The request names the package and the
 * view URL along with the account context. The reply's Data array is mapped to a list of
 * PackageKnowledgeInfo and sent to the handler together with the server's TotalCount.
 */
package com.dradador.module.common.knowledgedetail.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.common.knowledgedetail.domain.PackageKnowledgeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 获取教育包内的知识点列表
 */
public class GetPackageKnowledgesRequest extends AbsRequest
{

	private String packageID;
	private String viewUrl;

	public GetPackageKnowledgesRequest(String packageID, String viewUrl, Handler handler)
	{
		super(URLUtil.URL_GETPACKAGEKNOWLEDGES,handler);
		this.packageID = packageID;
		this.viewUrl = viewUrl;
	}

	@Override
	protected String BuildRequestData() throws CommonException
	{
		

		JSONObject obj = new JSONObject();
		try
		{
			obj.put("context", App.getAccountModule().getContext());
			obj.put("packageID", packageID);
			obj.put("viewUrl", viewUrl);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData)
	{
		List<PackageKnowledgeInfo> result = new ArrayList<PackageKnowledgeInfo>();
		int TotalCount = -1;
		Message msg = new Message();
		if (handler == null){
			return;
		}
		
		try
		{
			JSONObject jsonObject = new JSONObject(responseData);
			// TotalCount and Data must both be present; a missing key throws, and the whole reply
			// is then reported as a -10 failure.
			TotalCount = jsonObject.getInt("TotalCount");
			JSONArray data = (JSONArray)jsonObject.get("Data");
			
			result = JsonUtils.fromJson(data.toString(), new TypeReference<List<PackageKnowledgeInfo>>(){});
			
		}
		catch (Exception e)
		{
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		
		// Success arrives as what 10, with the total in arg1 and the list in obj. The total is
		// read separately from the list, so it can differ from the list size.
		msg.what = 10;
		msg.arg1 = TotalCount;
		msg.obj = result;
		handler.sendMessage(msg);
	}


}
