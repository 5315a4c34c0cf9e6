/*
 * Routes a push broadcast Intent to a PushListener by its action. The message action delivers a
 * serialized PushToken to onReceivedToken, and the remote-message action delivers a parcelled
 * PushMessage to onReceivedMessage.
 */
package push.receiver

import android.content.Context
import android.content.Intent
import com.norvavio.woa.sdk.push.PushToken
import push.impl.PushListener
import push.impl.PushMessage
import kotlin.jvm.JvmStatic

object PushIntentDispatcher {

    /**
     * 推送消息分发
     */
    @JvmStatic
    fun dispatchPushIntent(context: Context?, intent: Intent?, listener: PushListener?) {
        if (intent != null) {
            if ("com.norvavio.woa.sdk.push.RECEIVE_MESSAGE" == intent.action) {
                // A missing extra, a null listener or any other action makes the call a no-op. An
                // extra of another type makes the cast throw ClassCastException.
                val pushToken = intent.getSerializableExtra("PUSH_TOKEN_KEY") as PushToken?
                if (pushToken != null && listener != null) {
                    listener.onReceivedToken(pushToken)
                }
            } else if ("com.norvavio.woa.sdk.push.RECEIVE_REMOTE_MESSAGE" == intent.action) {
                val pushMessage = intent.getParcelableExtra("PUSH_REMOTE_MESSAGE") as PushMessage?
                if (pushMessage != null && listener != null) {
                    listener.onReceivedMessage(pushMessage)
                }
            }
        }
    }
}
