/*
 * Posts local notifications for JS callers and routes taps back to them. notification() turns the
 * JSON param into a NotificationPayload and builds the notification. It then attaches a broadcast
 * PendingIntent that carries the payload to this app's CALLBACK action, makes sure the channel
 * exists, and posts, sometimes only after loading a large icon. Two static maps are shared by all
 * module instances: one maps a groupId to its notification id, so a group keeps one id, and the
 * other maps a groupId to the JS callback that invokeCallback fires with the payload's extData.
 * The cancel methods remove notifications by cached id and drop their callbacks.
 */
package com.syrotro.ecs.plugin.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.listener.BitmapResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotificationModule extends WXModule {

    private final String TAG = NotificationModule.class.getSimpleName();

    /**
     * Static, so a groupId maps to the same random id across module instances, and reposting with
     * that groupId replaces the shown notification instead of adding one. Entries are never
     * removed, even by the cancel methods.
     */
    private static final Map<String, Integer> notificationIdCache = new HashMap<>();

    /**
     * Maps groupId to the JS callback of its latest post, until the notification is cancelled.
     */
    private static final Map<String, JSCallback> notificationCallBack = new HashMap<>();

    /**
     * Created and registered lazily by register() on the first notification() call, and
     * unregistered in onActivityDestroy.
     */
    private NotificationCallbackReceiver notificationReceiver;


    @JSMethod(uiThread = true)
    public void notification(JSONObject param, JSCallback callback) {
        Log.d(TAG,"发送通知");
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mWXSDKInstance.getContext();
                // Registers before posting so that a tap on this notification has a listener for
                // the CALLBACK broadcast.
                register(activity);
                //页面控件数据
                NotificationPayload payload = param.toJavaObject(NotificationPayload.class);

                // The explicit package together with the not-exported receiver keeps this
                // broadcast inside the app.
                Intent intent = new Intent("com.syrotro.ecs.plugin.notification.CALLBACK");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("INTENT_NOTIFICATION_PAYLOAD", payload);

                NotificationCompat.Builder builder = createSimpleNotificationCompatBuilder(activity, payload);

                // The notification id doubles as the request code, so each id gets its own
                // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when a group is reposted
                // with a new payload, and a mutability flag is required from API 31.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, getNotificationId(payload), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                // On API 26 and later a notification posted to a channel that does not exist is
                // not shown, so the channel is created before notify().
                createNotificationChannel(activity, payload);

                notify(activity, payload, builder);

                // Only a non-empty groupId stores a callback. The immediate invokeAndKeepAlive("")
                // acknowledges the post while keeping the callback usable for the later tap. An
                // empty groupId still gets a cached id, because getNotificationId checks only for
                // null.
                if (!TextUtils.isEmpty(payload.getGroupId())) {
                    notificationCallBack.put(payload.getGroupId(), callback);
                    callback.invokeAndKeepAlive("");
                }
            }
        }
    }

    private void register(Context activity) {
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationCallbackReceiver();
            ContextCompat.registerReceiver(activity, notificationReceiver, new IntentFilter("com.syrotro.ecs.plugin.notification.CALLBACK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @JSMethod(uiThread = true)
    public void cancelAll(JSONObject param, JSCallback callback) {
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mWXSDKInstance.getContext();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
                notificationManager.cancelAll();
                // Clears every stored callback but leaves notificationIdCache intact, so later
                // posts with a known groupId reuse their old ids.
                notificationCallBack.clear();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void cancelByGroupId(JSONObject param, JSCallback callback) {
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mWXSDKInstance.getContext();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);

                // Expects param.groupId to be an array, e.g. ["a","b"]; a groupId that was never
                // posted has no cached id and is skipped.
                JSONArray groupIds = param.getJSONArray("groupId");
                for (Object groupId : groupIds) {
                    Integer id = notificationIdCache.get(groupId.toString());
                    if (id != null) {
                        notificationManager.cancel(id);
                        notificationCallBack.remove(groupId.toString());
                    }
                }
            }
        }
    }

    /**
     * Posts synchronously except when picUrl starts with http, which after lowercasing also covers
     * https. In that case the post waits for the bitmap download and happens only in onSuccess,
     * and a failure is only logged, so nothing is posted. A picUrl starting with neither http nor
     * file posts nothing.
     */
    private void notify(final Context context, NotificationPayload payload, final NotificationCompat.Builder builder) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final String picUrl = payload.getPicUrl();
        final int notificationId = getNotificationId(payload);
        if (!TextUtils.isEmpty(picUrl)) {
            if (picUrl.toLowerCase().startsWith("http")) {
                BitmapResponseListener listener = new BitmapResponseListener() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        builder.setLargeIcon(response);
                        notificationManager.notify(notificationId, builder.build());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                };
                EcsHttpClient.get(picUrl, null, null, listener);
            } else if (picUrl.toLowerCase().startsWith("file")) {
                builder.setLargeIcon(BitmapFactory.decodeFile(Uri.parse(picUrl).getPath()));
                notificationManager.notify(notificationId, builder.build());
            }
        } else {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Ids fall in [0, Integer.MAX_VALUE). A null groupId gets a fresh random id on every call,
     * while a groupId gets one id on first use and keeps it for the life of the process.
     */
    private int getNotificationId(NotificationPayload payload) {

        String notificationGroupId = payload.getGroupId();
        if (notificationGroupId == null) {
            return new Random().nextInt(Integer.MAX_VALUE);
        } else {
            Map<String, Integer> cache = notificationIdCache;
            Integer notificationId = cache.get(notificationGroupId);
            if (notificationId == null) {
                notificationId = new Random().nextInt(Integer.MAX_VALUE);
                cache.put(notificationGroupId, notificationId);
            }
            return notificationId;
        }
    }

    private NotificationCompat.Builder createSimpleNotificationCompatBuilder(Context context, NotificationPayload payload) {
        String channelId = payload.getChannelId();
        String title = payload.getTitle();
        String content = payload.getText();

        // Every notification is marked as a group summary, and DEFAULT_ALL turns on the default
        // sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_toc_white_24dp)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)//当点击消息时就删除消息
                .setGroupSummary(true)//作为分组摘要
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        return builder;
    }

    private void createNotificationChannel(Context context, NotificationPayload payload) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = payload.getChannelId();
            String channelName = payload.getChannelName();

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Calling this again with an existing channelId creates no duplicate; the system keeps
            // the existing channel and updates only its name and description.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelName);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Static, so it can be called without a module instance. It does nothing for a payload without
     * a groupId or for a group whose callback was removed by a cancel method.
     */
    public static void invokeCallback(NotificationPayload payload) {
        String groupId = payload.getGroupId();
        if (!TextUtils.isEmpty(groupId)) {
            JSCallback jsCallback = notificationCallBack.get(groupId);
            if (null != jsCallback) {
                jsCallback.invoke(payload.getExtData());
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.d(TAG, "onActivityResume");
    }

    /**
     * Unregisters the receiver from the same Activity context it was registered on in register().
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mWXSDKInstance.getContext();
                if (null != notificationReceiver) {
                    activity.unregisterReceiver(notificationReceiver);
                }
            }
        }
    }
}
