// Stand-in for the JPush Android SDK's cn.jpush.android.api.InstrumentedActivity (no published jar):
// an Activity base class; this stand-in adds no push statistics.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
