/*
 * Activity opened from a tapped push notification. It logs its intent and extras, then passes the
 * intent and the current push type to the push controller, and it finishes itself when stopped.
 */
package com.velberia.kim.core.push;

import android.app.Activity;
import android.os.Bundle;

import com.velberia.kim.core.util.PushTypeUtil;
import com.norvavio.woa.lib.wlog.WLog;

public class KIMCoreBridgeActivity  extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WLog.infoFiltered("KIMCoreBridgeActivity create!");
		if (getIntent() != null) {
			WLog.debugFiltered( "KIMCoreBridgeActivity intent:" + getIntent().toString());
			final Bundle extras = getIntent().getExtras();
			final StringBuilder sb = new StringBuilder();
			if (extras != null) {
				for (String key : extras.keySet()) {
					sb.append("KEY="+key + ", content=" + extras.get(key));
				}
			}
			WLog.debugFiltered( "KIMCoreBridgeActivity intent extras:" + sb);
		}
		KIMCorePushType type = PushTypeUtil.getPushType(this);
		// getIntent() may be null here, and the controller then only logs it and returns.
		KIMCorePushController.getInstance().onNotificationMessageClicked(this, getIntent(),type);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing on stop keeps this pass-through screen out of the back stack once the routed
		// screen covers it.
		if (!isFinishing()) {
			finish();
		}
	}
}
