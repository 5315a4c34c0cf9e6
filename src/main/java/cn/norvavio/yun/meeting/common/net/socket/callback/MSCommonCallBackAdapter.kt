/*
 * Routes TV-related socket messages to a set of child callback holders. onDefault matches the
 * message command against fixed strings and decodes the raw JSON text into the matching event bean
 * with gson. It then calls the matching handler on this object, and commands it does not match go
 * to the base class. Each handler walks mCallBacks and forwards the same bean to every child whose
 * common callback is also an MSCommonCallBackAdapter, so events can travel down nested adapters.
 * Subclasses can override a handler to consume an event instead of forwarding it.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meeting.common.bean.server.TVConnectEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfigEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceOfflineBean
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage

/**
 * When mCallBacks is null, every forwarding handler below returns without doing anything.
 */
open class MSCommonCallBackAdapter(callBacks: List<MeetingSocketCallBackAdapter>? = null) :
    MSBaseCommonCallbackAdapter(callBacks), IMSCommonCallBack {
    override fun onAudioRouteChange(data: TVControllerConfigEventBean) {
        // The safe cast silently skips any child whose common callback is null or of another type;
        // a child adapter in turn forwards to its own children.
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onAudioRouteChange(data)
        }
    }

    override fun onCameraSwitch(data: TVControllerConfigEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onCameraSwitch(data)
        }
    }

    /**
     * Parses TV event commands and dispatches them; other commands go to the base handler.
     */
    override fun onDefault(message: BaseResponseMessage, msg: String) {
        // The command picks both the bean class and the handler: for example, "tv-device-info"
        // decodes msg as TVDeviceInfoBean and calls onDeviceInfo, which hands that instance to
        // each child adapter.
        when (message?.command) {
            "tv.event.switch.microphone" -> {
                // The switch, user-id update and audio-route commands all decode to
                // TVControllerConfigEventBean; only the handler called differs.
                onMicSwitch(gson.fromJson(msg, TVControllerConfigEventBean::class.java))
            }
            "tv.event.switch.speaker" -> {
                onSpeakerSwitch(gson.fromJson(msg, TVControllerConfigEventBean::class.java))
            }
            "tv.event.switch.camera" -> {
                onCameraSwitch(gson.fromJson(msg, TVControllerConfigEventBean::class.java))
            }
            "tv.event.update.tv_user_id" -> {
                onTVMessage(gson.fromJson(msg, TVControllerConfigEventBean::class.java))
            }
            "tv.event.notify_audio_route_change" -> {
                onAudioRouteChange(gson.fromJson(msg, TVControllerConfigEventBean::class.java))
            }
            "tv-reconnect-succeed" -> {
                // All four connection-state commands decode to TVConnectEventBean and differ only
                // in the handler they reach.
                onTVReConnectSuccess(gson.fromJson(msg, TVConnectEventBean::class.java))
            }
            "tv-device-info" -> {
                onDeviceInfo(gson.fromJson(msg, TVDeviceInfoBean::class.java))
            }
            "tv-disconnect-succeed" -> {
                onTVDisConnectSuccess(gson.fromJson(msg, TVConnectEventBean::class.java))
            }
            "tv-connect-succeed" -> {
                onTVConnectSuccess(gson.fromJson(msg, TVConnectEventBean::class.java))
            }
            "tv-reconnect" -> {
                onTVReconnect(gson.fromJson(msg, TVConnectEventBean::class.java))
            }
            "device-offline" -> {
                onDeviceOffLine(gson.fromJson(msg, TVDeviceOfflineBean::class.java))
            }

            else -> {
                // Matching is exact and case-sensitive, so any other command string is passed
                // unchanged to the base handler.
                super.onDefault(message, msg)
            }
        }
    }

    override fun onDeviceInfo(data: TVDeviceInfoBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onDeviceInfo(data)
        }
    }

    override fun onDeviceOffLine(data: TVDeviceOfflineBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onDeviceOffLine(data)
        }
    }

    override fun onMicSwitch(data: TVControllerConfigEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onMicSwitch(data)
        }
    }

    override fun onSpeakerSwitch(data: TVControllerConfigEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onSpeakerSwitch(data)
        }
    }

    override fun onTVConnectSuccess(data: TVConnectEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onTVConnectSuccess(data)
        }
    }

    override fun onTVDisConnectSuccess(data: TVConnectEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onTVDisConnectSuccess(data)
        }
    }

    override fun onTVMessage(data: TVControllerConfigEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onTVMessage(data)
        }
    }

    override fun onTVReConnectSuccess(data: TVConnectEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onTVReConnectSuccess(data)
        }
    }

    /**
     * Like every handler here, this passes the original bean object, so all children receive one
     * shared instance rather than copies.
     */
    override fun onTVReconnect(data: TVConnectEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSCommonCallBackAdapter)?.onTVReconnect(data)
        }
    }
}
