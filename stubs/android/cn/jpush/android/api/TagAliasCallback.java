// Stand-in for the JPush Android SDK's cn.jpush.android.api.TagAliasCallback (no published jar):
// the answer to JPushInterface.setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/**
	 * @param code 0 when the tags were accepted, otherwise an error code
	 */
	void gotResult(int code, String alias, Set<String> tags);
}
