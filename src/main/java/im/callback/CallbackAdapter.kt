package im.callback

import android.util.Log
import app.chat.callback.MessageSuccessCallback
import app.chat.callback.ReceivedMessageListener
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage
import cn.norvavio.yun.meetingsdk.imkit.iinterface.MeetingConnectionStatusListener
import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.ISendMessageCallback
import com.velberia.kim.core.api.callback.OnConnectStatusListener
import com.velberia.kim.core.api.callback.OnReceiveMessageListener
import com.velberia.kim.core.api.content.KIMCoreMessageContent
import com.velberia.kim.core.api.content.KIMCoreTextMessage

/**
 * 消息监听回调
 */
class CallbackAdapter : OnConnectStatusListener
    , OnReceiveMessageListener, ISendMessageCallback
    , NotifyCallback<Any?> {

    private var statusListener: MeetingConnectionStatusListener? = null
    private var receiveListener: ReceivedMessageListener? = null
    private var sendCallback: MessageSuccessCallback? = null
    private var unreadCallback: NotifyCallback<Int>? = null


    // Maps core messages to ChatMessage. The send time is divided by 1,000,000, so
    // 1,700,000,000,000,000,000 becomes 1,700,000,000,000.
    companion object MessageConverter {
        fun convert(message: KIMCoreMessage): ChatMessage {
            val cMessage = ChatMessage()
            //发送时间、消息id转换
            cMessage.sentTime = (message.sendTime / 1000000)
            cMessage.messageId = message.msgId
            //targetId
            cMessage.targetId = message.chatId
            //senderUserId
            cMessage.senderUserId = message.senderUid
            //消息内容类型
            val content: KIMCoreMessageContent? = message.content
            // Only text content is copied, and a null text becomes "". Other content types leave
            // the ChatMessage content at its default.
            when (content) {
                is KIMCoreTextMessage -> //文本消息
                    cMessage.content = content.text ?: ""
            }
            return cMessage
        }

        /**
         * A null or empty input gives an empty list. Messages with a null chatId are dropped, so
         * the result can be shorter than the input.
         */
        fun convertAll(models: List<KIMCoreMessage>?): ArrayList<ChatMessage> {
            val iModelList = arrayListOf<ChatMessage>()
            if (models.isNullOrEmpty()) {
                return iModelList
            }

            models.forEach {
                if (it.chatId != null) {
                    //chatId不为空，否则不做处理
                    iModelList.add(convert(it))
                }
            }
            return iModelList
        }


    }


    /**
     * sdk连接状态回调 监听
     *
     * 0: 连接中
     * 1: 断开连接
     * 2、3: 已连接
     */
    override fun change(state: Int) {
        // With no status listener the state is dropped here. It is not buffered for a listener set
        // later.
        statusListener ?: return
        var connectionStatus: MeetingConnectionStatusListener.ConnectionStatus? = null
        // States other than 0 to 3 leave connectionStatus null, so nothing is forwarded.
        when (state) {
            0 -> {
                connectionStatus = MeetingConnectionStatusListener.ConnectionStatus.CONNECTING
                LogUtil.d("WoaCallbackAdapterImp", "is connecting")
            }
            1 -> {
                LogUtil.d("WoaCallbackAdapterImp", "is disconnected")
                connectionStatus = MeetingConnectionStatusListener.ConnectionStatus.UNCONNECTED
            }
            2, 3 -> {
                connectionStatus = MeetingConnectionStatusListener.ConnectionStatus.CONNECTED
                LogUtil.d("WoaCallbackAdapterImp", "is connected")
            }
        }
        connectionStatus?.let { statusListener?.onConnectionStatusChanged(it) }
    }

    /**
     * 消息收取监听
     */
    override fun onReceived(message: KIMCoreMessage?) {
        // Messages that arrive while no receive listener is set are lost.
        if (receiveListener != null && message != null) {
            val cMessage = convert(message)
            receiveListener?.onReceived(cMessage)
        }
    }

    override fun onAttached(message: KIMCoreMessage?) {

    }

    /**
     * 消息发送失败监听
     */
    override fun onError(message: KIMCoreMessage?, code: ErrorCode?) {
        LogUtil.e("WoaCallbackAdapterImp", "onError" + " message = ${message?.localId} " + "code =${code?.code}")
    }

    /**
     * 消息发送成功监听
     */
    override fun onSuss(message: KIMCoreMessage?) {

        Log.i("WoaCallbackAdapterImp", "send message success = ${message?.localId}" + " time =${message?.sendTime}")
        // A null message never reaches the send callback. It is only logged.
        val cMessage:ChatMessage? = message?.let { convert(it) }
        cMessage?.let { sendCallback?.onSuccess(it) }
    }

    /**
     * 消息发送异常监听
     */
    override fun failed(msg: String) {
        Log.i("WoaCallbackAdapterImp", "send message msg = ${msg.toString()}" + " time =${System.currentTimeMillis()}")
    }

    fun setStatusListener(statusListener: MeetingConnectionStatusListener?) {
        this.statusListener = statusListener
    }


    fun setReceiveListener(receiveListener: ReceivedMessageListener?) {
        this.receiveListener = receiveListener
    }

    fun setSendCallback(sendCallback: MessageSuccessCallback?) {
        this.sendCallback = sendCallback
    }

    fun setUnreadCallback(unreadCallback: NotifyCallback<Int>?) {
        this.unreadCallback = unreadCallback
    }

    // After this, every callback above becomes a no-op until the setters are called again.
    fun clear() {
        statusListener = null
        receiveListener = null
        sendCallback = null
        unreadCallback = null
    }

    override fun success(t: Any?) {
        // t must be null or an Int. Any other type makes this cast throw.
        notifySuccess(t as Int?)
    }

    fun notifySuccess(t: Int?) {
        // A null count is not forwarded.
        unreadCallback?.let { if(t is Int)it.success(t)}
    }

}
