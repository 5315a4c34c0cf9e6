/*
 * Builds the meeting's data plugins once and subscribes them to a meeting websocket. The plugin
 * list is created on the first attach. Building it first registers the apply-to-speak and
 * multi-device plugin classes with MServiceLoader, then loads them back by key. attach then adds
 * each plugin as a callback of the given manager, and callers read the resulting state through the
 * single dataHelper.
 */
package cn.norvavio.yun.meeting.common.data.engine

import cn.norvavio.yun.meeting.common.data.DataHelper
import cn.norvavio.yun.meeting.common.data.interfaces.ApplySpeakPluginInterface
import cn.norvavio.yun.meeting.common.data.interfaces.MultiDevicePluginInterface
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingApplySpeakPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingFilesSharePlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingInfoPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingRightPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingScreenSharePlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingSocketEventPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingUserInfoPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingUserListPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MultiDevicesPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.OtherEventPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.RtcMessagePlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.YunRecordPlugin
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import com.dalralia.annotationmanager.service.MServiceLoader

/**
 * The meeting state store: one DataHelper, fed by the plugins once they are attached to the
 * meeting websocket. The apply-to-speak and multi-device plugins are also services that the
 * other plugins look up by key; the store uses those same instances.
 */
object DataEngine {

    @JvmField
    val dataHelper = DataHelper()

    fun getDataHelper(): DataHelper = dataHelper

    /**
     * by lazy runs this block once, on first use. With Kotlin's default synchronized mode,
     * concurrent first calls still build a single list.
     */
    private val plugins: List<DataPluginBase> by lazy {
        // Registers the implementation classes under the keys looked up just below, so this
        // registration must come before those loads.
        MServiceLoader.put(ApplySpeakPluginInterface::class.java, "ApplySpeakPlugin", MeetingApplySpeakPlugin::class.java, true)
        MServiceLoader.put(MultiDevicePluginInterface::class.java, "MultiDevicePlugin", MultiDevicesPlugin::class.java, true)
        // If the lookup returns null, a new plugin is built here instead of coming from the
        // loader, so the list still holds one of each.
        val applySpeak = MServiceLoader.load(ApplySpeakPluginInterface::class.java)
            .get<MeetingApplySpeakPlugin>("ApplySpeakPlugin") ?: MeetingApplySpeakPlugin()
        val multiDevice = MServiceLoader.load(MultiDevicePluginInterface::class.java)
            .get<MultiDevicesPlugin>("MultiDevicePlugin") ?: MultiDevicesPlugin()
        // attach adds the plugins in this order.
        listOf(
            MeetingSocketEventPlugin(), MeetingInfoPlugin(), MeetingUserListPlugin(),
            MeetingUserInfoPlugin(), MeetingRightPlugin(), applySpeak,
            MeetingScreenSharePlugin(), MeetingFilesSharePlugin(), RtcMessagePlugin(),
            YunRecordPlugin(), multiDevice, OtherEventPlugin()
        )
    }

    /** Lets every plugin hear the given meeting socket. */
    fun attach(manager: MeetingWebSocketManager) {
        // The contains check skips plugins this manager already has, so calling attach again adds
        // no duplicates.
        plugins.forEach { if (!manager.callBacks.contains(it)) manager.addCallback(it) }
    }

}
