// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (no published jar):
// the calls the app makes (setDebugMode, init, setTags) and the broadcast actions and extras its
// receiver reads. There is no push server behind it: init only records the context, and setTags
// checks the tags and answers through the callback on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** setTags answers: accepted, called before init, an empty or invalid tag */
	private static final int RESULT_OK = 0;
	private static final int RESULT_NOT_INIT = -1;
	private static final int RESULT_INVALID_TAG = -2;

	private static boolean debugMode;
	private static Context context;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (debugMode) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	/**
	 * Nothing is sent or kept: the code is worked out locally and the callback echoes the tags,
	 * whereas JPush sends them to its server.
	 */
	public static void setTags(Context ctx, Set<String> tags, final TagAliasCallback callback) {
		final Set<String> accepted = tags == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(tags);
		int code = RESULT_OK;
		if (context == null) {
			code = RESULT_NOT_INIT;
		} else {
			for (String tag : accepted) {
				if (tag == null || tag.trim().length() == 0) {
					code = RESULT_INVALID_TAG;
					break;
				}
			}
		}
		if (debugMode) {
			Log.d(TAG, "setTags " + accepted + " -> " + code);
		}
		if (callback != null) {
			final int result = code;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(result, null, accepted);
				}
			});
		}
	}
}
