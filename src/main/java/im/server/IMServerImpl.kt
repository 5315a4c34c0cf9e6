package im.server

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import app.chat.callback.ChatIMBroadcastReceiver
import app.chat.callback.MessageSuccessCallback
import app.chat.callback.ReceivedMessageListener
import app.chat.callback.ResultCallback
import cn.norvavio.yun.meetingbase.bean.chat.IMRoomInfoBean
import cn.norvavio.yun.meetingbase.common.iInterface.LifeCycle
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.aidl.IChatIMClient
import cn.norvavio.yun.meetingsdk.aidl.IChatIMServer
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage
import cn.norvavio.yun.meetingsdk.imkit.iinterface.MeetingConnectionStatusListener
import com.google.gson.Gson
import im.ImServiceImpl
import im.callback.CallbackAdapter

class IMServerImpl(
    private val broadcaster: ChatIMBroadcastReceiver?,
    application: Application?,
    lifecycleOwner: LifecycleOwner?
) : IChatIMServer.Stub()
    , MeetingConnectionStatusListener, ReceivedMessageListener, MessageSuccessCallback, NotifyCallback<Int>, LifeCycle {

    private var callbackAdapter = CallbackAdapter()
    private var application: Application? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Only the value false lets pushHistoryMessages start a load. It turns true only after a
     * successful load.
     */
    private var connected: Boolean? = false

    /**
     * This instance takes all four adapter roles. That includes the unread callback, which ends in
     * success(Int?) below.
     */
    init {
        this.application = application
        this.lifecycleOwner = lifecycleOwner
        callbackAdapter.setUnreadCallback(this)
        callbackAdapter.setStatusListener(this)
        callbackAdapter.setReceiveListener(this)
        callbackAdapter.setSendCallback(this)
    }

    override fun clearAllUnRead(chatId: Long) {
        ImServiceImpl.getInstance().clearUnreadCount(chatId)
    }

    /**
     * 连接会议IM
     */
    override fun config(configParams: String) {
        Log.d("IWoaIMServerImp", "config :$configParams")
        // An invalid config skips the room connection, but 201 is still broadcast.
        if (CommonUtil.isStrValid(configParams)){
            val imRoomInfoBean = Gson().fromJson(configParams, IMRoomInfoBean::class.java)
            ImServiceImpl.getInstance().connectRoom(imRoomInfoBean)
        }
        // 已收到配置
        broadcaster?.broadCastNotify(201)
    }

    /**
     * 未读数通过回调广播到客户端，这里直接返回0
     */
    override fun getUnReadCount(): Int {
        // The real count arrives later through the broadcaster. Errors are ignored, so no count is
        // broadcast on failure.
        ImServiceImpl.getInstance().getUnreadCount(object :ResultCallback<Int>(){
            override fun onSuccess(t: Int?) {
                Log.i("IWoaIMServerImp", "broadCastUnReadCount:")
                t?.let {
                    broadcaster?.broadCastUnReadCount(it)
                }
            }

            override fun onError(code: Int) {

            }

        })

        // Callers always get 0 here and must read the count from the broadcast.
        return 0
    }

    /**
     * 初始化IM组件
     * @param appKey IM的appKey
     */
    override fun init(appKey: String) {
        Log.d("IWoaIMServerImp", "init :$appKey")
        // The lifecycle owner and adapter are handed to the service before initClient runs. 200 is
        // broadcast whatever initClient does.
        ImServiceImpl.getInstance().setLifecycleOwner(lifecycleOwner)
        ImServiceImpl.getInstance().setStatusListener(callbackAdapter)
        ImServiceImpl.getInstance().initClient(application, appKey)
        // 已初始化
        broadcaster?.broadCastNotify(200)
    }

    override fun onCreate(context: Context?) {

    }

    override fun onDestroy() {
        Log.d("IWoaIMServerImp", "onDestroy")
        ImServiceImpl.getInstance().disconnect()
    }

    /**
     * 接收消息
     */
    override fun onReceived(message: ChatMessage?): Boolean {
        broadcaster?.broadCastOnReceived(message)

        return true
    }

    override fun onReceived(message: ChatMessage?, index: Int): Boolean {
        return true
    }

    /**
     * 消息发送成功回调
     */
    override fun onSuccess(message: ChatMessage?) {
        Log.i("IWoaIMServerImp", "onSuccess:")
        broadcaster?.broadCastSendSuccess(message)
    }

    override fun registerCallback(client: IChatIMClient?) {
        broadcaster?.registerCallback(client)
    }

    /**
     * 客户端需要先使用init接口初始化woa IM组件。
     * 发送消息
     * @param word 消息内容
     */
    override fun sendMessage(word: String) {
        val imService = ImServiceImpl.getInstance()
        // Ready is set only by the connection status callback. Text sent before CONNECTED is
        // logged and dropped.
        if(imService.isReady()) {
            ImServiceImpl.getInstance().sendText(word)
        }else{

            LogUtil.e("IWoaIMServerImp","imService is not ready")
        }
    }

    override fun unregisterCallback(cb: IChatIMClient?) {
        broadcaster?.unregisterCallback(cb)
    }

    /**
     * Sets the same receive and send listeners that init already set.
     */
    fun registerListeners() {
        callbackAdapter.setReceiveListener(this)
        callbackAdapter.setSendCallback(this)
    }

    /**
     * IM连接状态
     */
    override fun onConnectionStatusChanged(connectionStatus: MeetingConnectionStatusListener.ConnectionStatus) {
        LogUtil.i("IWoaIMServerImp","onChanged:"+ connectionStatus.message)
        // The ready flag follows the connection state. CONNECTED sets it and loads history, and
        // any other status clears it.
        if (connectionStatus == MeetingConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // 已连接，拉取历史消息
            ImServiceImpl.getInstance().setReady(true)
            pushHistoryMessages()
        }else{
            ImServiceImpl.getInstance().setReady(false)
        }
        broadcaster?.broadCastConnectStatus(connectionStatus.code)
    }

    /**
     * 拉取消息
     */
    fun pushHistoryMessages(){
        // History is pushed at most once per instance. A failed load leaves connected false, so
        // the next CONNECTED retries it.
        if (connected == false) {
            ImServiceImpl.getInstance().loadMessages(object : NotifyCallback<Int> {
                // The flag and the 202 notice come before the cached messages are pushed to
                // clients.
                override fun success(t: Int?) {
                    //获取消息缓存数据
                    //并且推送到客户端；
                    connected = true
                    // 历史消息已加载
                    broadcaster?.broadCastNotify(202)
                    //只需要注册一次，注册回调方法
                    registerListeners()
                    val list = ImServiceImpl.getInstance().getMessages()
                    // Cached messages with a null chatId are left out of the push.
                    // the list is synchronized: a message arriving on another thread waits for the copy
                    val messages = synchronized(list) { CallbackAdapter.convertAll(list) }
                    broadcaster?.pushAllMessageToClient(messages)
                }

                override fun failed(msg: String) {
                }
            })
        }
    }

    /**
     * 未读消息数回调，广播清除成功
     */
    override fun success(integer: Int?) {
        // Any Int that the adapter forwards as an unread result lands here and is broadcast as a
        // clear success.
        Log.i("IWoaIMServerImp","clearUnreadCount success:")
        broadcaster?.broadCastClearSuccess()
    }

    /**
     * 异常回调
     */
   override fun failed(msg: String?) {
        Log.i("IWoaIMServerImp","clearUnreadCount failed:")
    }



}
