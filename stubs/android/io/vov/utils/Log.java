/*
 * Stand-in for io.vov.utils.Log from the Vitamio player library (no jar on any registry):
 * the one call the project makes (PullExpandableListView), written to android.util.Log.
 */
package io.vov.utils;

public class Log {
	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
