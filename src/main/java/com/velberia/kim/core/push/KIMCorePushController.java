/*
 * Process-wide singleton that keeps the latest push token and an optional event listener. Each
 * token from onReceivedToken is stored and then sent to the event sync service together with the
 * launch activity's class name. Notification clicks and received messages go to the listener
 * first. A click that no listener claims is turned into a routed intent and started. The listener
 * can be replaced at any time, and setting it to null brings back the default click flow.
 */
package com.velberia.kim.core.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velberia.kim.core.event.EventSyncManager;
import com.velberia.kim.core.event.request.CommonError;
import com.velberia.kim.core.util.ChatRouterUtil;
import com.norvavio.woa.lib.wlog.WLog;
import com.norvavio.woa.sdk.push.PushToken;

import push.impl.PushMessage;
import util.AppContext;

public class KIMCorePushController {
	private static final String TAG = "KIMCorePushController";
	private static final KIMCorePushController instance = new KIMCorePushController();

	private KIMCorePushEventListener kimCorePushEventListener;

	private KIMCorePushController() {
	}

	public static KIMCorePushController getInstance() {
		return instance;
	}

	/**
	 * Resolves the class name of the package's launch activity, which is sent along with the
	 * token. It returns an empty string when there is no launch intent, no component or an empty
	 * name.
	 */
	private String getLauncherComponentName() {
		Context context = AppContext.getApplication().getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			ComponentName componentName = intent.getComponent();
			if (componentName != null) {
				String name = componentName.getClassName();
				return TextUtils.isEmpty(name) ? "" : name;
			}
		}
		return "";
	}

	private PushToken mCurrentTokenInfo;

	public PushToken getPushToken() {
		return mCurrentTokenInfo;
	}

	public void onNotificationMessageClicked(Context context, Intent pushIntent, KIMCorePushType type) {
		if (pushIntent == null) {
			WLog.infoFiltered(TAG, "onNotificationMessageClicked pushIntent is null");
			return;
		}

		// A listener that returns true consumes the click. A false return or a missing listener
		// falls through to default routing.
		if (kimCorePushEventListener != null && kimCorePushEventListener.onNotificationMessageClicked(type,pushIntent)) {
			return;
		}

		WLog.infoFiltered(TAG, "未注册或未处理离线消息点击事件,使用默认流程");
		Intent intent = ChatRouterUtil.toRouterIntent(pushIntent);
		// toRouterIntent can yield null, and in that case nothing is started.
		if (intent != null) {
			WLog.infoFiltered(TAG, intent.toString());
			context.startActivity(intent);
		}
	}

	public void onReceivedMessage(PushMessage pushMessage) {
		if (kimCorePushEventListener != null) {
			kimCorePushEventListener.onReceivedMessage(pushMessage);
		}
	}

	public void onReceivedToken(PushToken token) {
		// The token is kept even while sync is disabled, so a later syncPushInfo call can still
		// send it.
		mCurrentTokenInfo = token;
		syncPushInfo();
	}

	public void setKimCorePushEventListener(KIMCorePushEventListener kimCorePushEventListener) {
		this.kimCorePushEventListener = kimCorePushEventListener;
	}

	public void syncPushInfo() {
		// Does nothing until a token has arrived and sync is enabled. The result and any error are
		// only logged.
		if (mCurrentTokenInfo != null && EventSyncManager.getInstance().isSyncEnabled()) {
			String launcherClz = getLauncherComponentName();
			WLog.infoFiltered(TAG, TextUtils.isEmpty(launcherClz) ? "can not find launcher class" : "badgeClz:" + launcherClz);
			EventSyncManager.getInstance().updatePushInfo(mCurrentTokenInfo.type, mCurrentTokenInfo.token, launcherClz, new EventSyncManager.QuickReplyResultListener<Boolean>() {
				@Override
				public void onResult(Boolean aBoolean) {
					WLog.infoFiltered(TAG, "syncPushInfo re:" + aBoolean);
				}

				@Override
				public void onError(CommonError error) {
					WLog.infoFiltered(TAG, "syncPushInfo error:" + error);
				}
			});
		}
	}
}
