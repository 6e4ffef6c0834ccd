/*
 * Asks the server for a point count for the current account and hands it to the caller's handler
 * as a Message. The request body carries only the account context. The reply's integer Data field
 * is posted under what=10, with the value boxed in obj.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEnablePoints extends AbsRequest{
		
		/**
		 * The caller supplies the full endpoint URL; this class does not build it from the shared
		 * server base the way the sibling requests do.
		 */
		public GetEnablePoints(String url ,Handler handler) {
			super(url, handler);
		}

		@Override
		protected String BuildRequestData() throws CommonException {
			JSONObject obj = new JSONObject();
			try {
				obj.put("context", App.getAccountModule().getContext());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}


		@Override
		protected void onReceiveData(String responseData) {
			// Starts at -1 and is replaced by the Data value once that value is parsed.
			int points=-1;
			try {
				JSONObject object = new JSONObject(responseData);
				points = object.getInt("Data");

				
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what=-10;
				handler.sendMessage(msg);
			}

			// The points go out as a boxed Integer in obj, not in arg1 as GetPointsRequest does.
			Message msg = new Message();
			msg.what=10;
			msg.obj=points;
			handler.sendMessage(msg);
		}

	}
