/*
 * Requests the message-assort endpoint with no parameters and parses the reply as a list of
 * Msgtype. On a success code it sends message code 10 to the handler given to the constructor,
 * with the list as obj. Any other code sends nothing.
 */
package com.dradador.module.im.newsfeed.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.im.appmessage.domain.Msgtype;
import com.dradador.module.platform.Imweb;
import com.dradador.module.platform.domain.ImwebListResponse;
import com.dradador.module.platform.request.AbsImwebRequest;

import java.util.List;

public class MessageAssortRequest extends AbsImwebRequest {

	
	public MessageAssortRequest(Handler handler) {
		super("/api1/message/assort", handler);
	}

	@Override
	public void buildRequest() throws CommonException {
		
	}

	@Override
	public void handleResponse(String jsonString) {
		ImwebListResponse<Msgtype> res = JsonUtils.fromJson(jsonString, new TypeReference<ImwebListResponse<Msgtype>>() {});
		
		if(res.code == Imweb.CODE_SUCCESS)
		{
			List<Msgtype> result = res.data;
			
			int unreadMessageCount = 0;
			
			// arg1 carries unreadMessageCount, which is always 0 here, and arg2 is 0.
			Message message = handler.obtainMessage(10, unreadMessageCount, 0, result);
			message.sendToTarget();
		}
	}

}
