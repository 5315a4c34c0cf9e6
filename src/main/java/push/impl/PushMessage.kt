package push.impl

import android.os.Parcelable

/**
 * 推送消息体
 */
public abstract class PushMessage() : Parcelable {
}
