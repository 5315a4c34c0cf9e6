package push.impl

import com.norvavio.woa.sdk.push.PushToken

/** Receives what PushIntentDispatcher takes out of a push broadcast. */
interface PushListener {
    fun onReceivedToken(token: PushToken)
    fun onReceivedMessage(message: PushMessage)
}
