/*
 * Builds the ongoing in-meeting notification and uses it to put a Service in the foreground. The
 * constructor copies the non-empty config values and falls back to the companion defaults for the
 * channel id, channel name and notification id. createAndShowNotification then gets the
 * NotificationManager on first use, creates the channel once on API 26+, builds the notification
 * and passes it to startForeground. The cached manager, the channel id and context are shared
 * state. onDestroy clears all three, and createAndShowNotification returns false until context is
 * set again.
 */
package cn.norvavio.yun.meetingsdk.common

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingsdk.KMeetingInitConfig
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity

/**
 * 会中通知状态栏（支持8.0以上适配）
 */
class MeetingNotifyManager(context: Context?, config: KMeetingInitConfig.KMeetingNotificationConfig?) {
    private var NOTIFICATION_CHANNEL_ID: String = ""
    private var NOTIFICATION_CHANNEL_NAME: String = ""
    /**
     * Nullable only so that init can tell whether config supplied an id; after init it always
     * holds a value.
     */
    private var NOTIFICATION_ID: Int? = null
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mLogo: Int? = null
    var context: Context? = null
    private var mNotifyManager: NotificationManager? = null
    private var mNotifyChannelId: String? = null

    init {
        this.context = context
        if (null != config) {
            config.channelId?.let {
                NOTIFICATION_CHANNEL_ID = it
            }
            config.channelName?.let {
                NOTIFICATION_CHANNEL_NAME = it
            }
            NOTIFICATION_ID = config.notificationId
            config.title?.let {
                mTitle = it
            }
            config.content?.let {
                mContent = it
            }
            // A logo of 0 counts as unset, and getLogo also rejects negative values, so a
            // non-positive value falls back to the bundled icon.
            config.logo.takeIf { it != 0 }?.let {
                mLogo = it
            }
        }

        // An empty string from config also falls back here, because the let blocks above copy
        // empty strings as well as real ones.
        if (TextUtils.isEmpty(NOTIFICATION_CHANNEL_ID)) NOTIFICATION_CHANNEL_ID = defaultChannelId
        if (TextUtils.isEmpty(NOTIFICATION_CHANNEL_NAME)) NOTIFICATION_CHANNEL_NAME = defaultChannelName
        if (null == NOTIFICATION_ID) NOTIFICATION_ID = defaultNotificationId
    }

    /**
     * Returns null only when context is null. The channel is registered once per cached id; after
     * onDestroy clears mNotifyChannelId, the next call registers it again.
     */
    private fun getAndCreateNotifyChannelId(): String? {
        if (null == context) {
            return null
        }
        if (null == mNotifyManager) {
            mNotifyManager =
                context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        if (TextUtils.isEmpty(mNotifyChannelId)) {
            // Channels exist only from Android 8.0 (API 26). On older versions the id is still
            // cached so that the builder gets a value, and NotificationCompat ignores it there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    importance
                )
                mNotifyManager?.createNotificationChannel(notificationChannel)
            }
            mNotifyChannelId = NOTIFICATION_CHANNEL_ID
        }

        return mNotifyChannelId
    }

    private val content: String
        get() {
            var result = ""
            // When no custom content is set, the text comes from a string resource. A failed
            // lookup is printed and yields an empty string.
            if (TextUtils.isEmpty(mContent)) {
                try {
                    return if (null != context) {
                        context!!.getString(R.string.meetingsdk_notify_bar_content)
                    } else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                result = if (null != mContent) mContent!! else ""
            }
            return result
        }

    private fun getLogo(): Int {
        return if (mLogo != null && mLogo!! > 0) {
            mLogo!!
        } else {
            R.drawable.meetingcommon_ic_logo
        }
    }

    private val importance: Int
        private get() {
            // On API 26+ this channel importance sets how the notification behaves, and the
            // builder's PRIORITY_DEFAULT applies only on older versions.
            return NotificationManager.IMPORTANCE_LOW
        }

    private val title: String
        private get() {
            return if (TextUtils.isEmpty(mTitle)) {
                // When no title is configured, the app name is used, or an empty string if that is
                // null.
                if (null != AppUtil.getInstance().appName) AppUtil.getInstance().appName else ""
            } else {
                if (null != mTitle) mTitle!! else ""
            }
        }

    fun createAndShowNotification(service: Service?): Boolean {
        // Returns false when either context or the service is missing; otherwise it returns true
        // once a channel id is available.
        if (null != context && null != service) {
            val notifyChannelId = getAndCreateNotifyChannelId()

            if (null != notifyChannelId) {
                val builder = NotificationCompat.Builder(context!!, notifyChannelId)
                    .setSmallIcon(getLogo())
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(getPendingIntent(context))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(true)
                val notification = builder.build()
                // Adds FLAG_NO_CLEAR on top of setOngoing so that the user cannot swipe the
                // notification away or clear it with clear-all.
                notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
                if (null != NOTIFICATION_ID) {
                    service.startForeground(NOTIFICATION_ID!!, notification)
                }
                return true
            }
        }
        return false
    }

    fun getPendingIntent(context: Context?): PendingIntent? {
        if (context == null) {
            return null
        }
        val notificationIntent = Intent(context, MeetingActivity::class.java)
        // Tags the launch intent with this key and value so that it can be told apart from other
        // ways of opening MeetingActivity.
        notificationIntent.putExtra("MeetingIntentType_key", "NOTIFY_BAR_JUMP")
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call. FLAG_IMMUTABLE is required for apps that target Android 12 or
        // later.
        return PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Only drops references. The notification stays until the service leaves the foreground.
     */
    fun onDestroy() {
        context = null
        mNotifyManager = null
        mNotifyChannelId = null
    }

    companion object {
        const val TAG = "MeetingNotifyManager"
        const val defaultChannelId = "WPSYunRtcChannel"
        const val defaultChannelName = "WPSYunRtcNotify"
        const val defaultNotificationId = 100021
    }

}
