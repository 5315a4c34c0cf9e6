/*
 * Binds meeting participants into the recycler item used by the one-to-one view, for two kinds of
 * item: combined users with video, audio, network and role state, and users who have not joined.
 * bindViewData picks a path by the item's runtime type. For a CombUser, an update type of zero or
 * less rebinds everything, while a positive value is read as a bit mask and only the refreshes
 * whose bits are set run. Video comes from the VideoSession that MeetingData's session manager
 * holds for the camera user's uid, and the container's tag keeps that uid so a visibility listener
 * can mute or resume the stream. A BindConfig in the holder's tag can override render mode, stream
 * type, role and network display and corner radius; without one, defaults apply.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.oneToOneView

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCPullStreamParam
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode
import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.rtc.RtcVideoView
import cn.norvavio.yun.meeting.common.debug.LogHelper
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.agora.RtcProxy
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.rtc.SessionManager
import cn.norvavio.yun.meetingsdk.bean.rtc.VideoSession
import cn.norvavio.yun.meetingsdk.multidevice.view.MultiDeviceIconList
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.widget.DynaSubscribeItemView
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil
import cn.norvavio.yun.meetingsdk.widget.MeetingRatioFrameLayout
import app.meeting.image.MeetingImageLoader

/**
 * description: 视频item
 */
class OneToOneBindView(
    private val meetingEngine: MeetingEngine,
    private val meetingData: MeetingData
) : BaseBindView<MeetingUserBase> {

    companion object {
        private const val TAG = "OneToOneBindView"
    }

    /**
     * Hides the masking and loading overlays first, because bindUnjoinedUserViewData turns them on
     * and a recycled holder may last have shown an unjoined user.
     */
    private fun bindCombUserViewData(holder: RecyclerViewHolder, item: CombUser, itemUpdateType: Int) {
        holder.setVisibility(R.id.item_masking, View.GONE)
        holder.setVisibility(R.id.ll_loading_container, View.GONE)
        // A full rebind goes through the two-argument bindViewData, which runs every refresh in a
        // fixed order.
        if (itemUpdateType<=0) {
            bindViewData(holder, item)
            return
        }
        Log.d(TAG, "CombUser item.getName(): " + item.name + ",itemUpdateType: " + LogHelper.getRefreshType(itemUpdateType))
        // With bit 1 set, the video is attached first and audio then follows, either just below or
        // in the next block, so the volume icon matches the new video state. Bits 2, 0x100 and
        // 0x20000 each set needRefreshRtcAudioConfig. For example, 0x41 runs video, colour and
        // audio once, and the 0x40 branch below is skipped because bit 1 is set.
        if (itemUpdateType>0) {
            //是否需要刷新音频配置
            val needRefreshRtcAudioConfig = (itemUpdateType and 2 != 0
                    || itemUpdateType and 0x100 != 0
                    || itemUpdateType and 0x20000 != 0)
            //如果有视频，刷新视频
            if (itemUpdateType and 1 != 0) {
                refreshVideoView(holder, item)
                refreshItemColor(holder, item)
                //视频重刷，音频也要刷
                if(!needRefreshRtcAudioConfig){
                    refreshAudioView(holder, item)
                }
            }
            // 刷新音频
            if (needRefreshRtcAudioConfig || itemUpdateType and 0x400 != 0) {
                refreshAudioView(holder, item)
            }
            // 刷新网络状态
            if (itemUpdateType and 8 != 0) {
                refreshUserNetStatus(holder, item)
            }
            // 刷新用户信息
            if (itemUpdateType and 4 != 0) {
                refreshUserInfo(holder, item)
            }

            //刷新设备类型
            if (itemUpdateType and 0x20 != 0 ||
                itemUpdateType and 0x10 != 0
            ) {
                // Device icons refresh when bit 0x20 or bit 0x10 is set.
                refreshDeviceIcons(holder, item);
            }
            // 只刷新音频
            if (itemUpdateType and 0x40 != 0) {
                // Bit 0x40 refreshes audio only when neither the audio-config bits nor bit 1
                // already did. For example, 0x42 refreshes audio in the block above and skips this
                // one.
                if (!needRefreshRtcAudioConfig) {
                    if (itemUpdateType and 1 == 0) {
                        refreshAudioView(holder, item)
                    }
                }
            }
            //刷新视图fit模式
            if (itemUpdateType and 0x800 != 0) {
                refreshVideoViewShowMode(holder, item)
            }
        }
    }

    /**
     * 刷新视频视图的显示模式
     */
    private fun refreshVideoViewShowMode(holder: RecyclerViewHolder, item: CombUser?) {
        //pad 不处理
        if (MeetingSDKApp.getInstance().isPad) {
            // On pad builds the render mode is left as it is.
            return
        }
        if (item==null){
            return
        }
        val rtcUser = item.cameraUser
        val session: VideoSession? =if (rtcUser != null) getVideoSession(rtcUser.agoraUserId) else null
        // The mode changes only when the container already shows this session's view; otherwise
        // the mode is chosen when refreshVideoView attaches a view through
        // getRtcVideoViewByPosition.
        if (rtcUser != null && session != null && isTheSameVideoView(holder, session)) {
            // A zero frame size would make every width and height comparison false and force
            // hidden mode, so the update is skipped until a size is known.
            if (session.frameWidth==0||session.frameHeight==0){
                Log.d(
                    TAG,
                    "st video session width or height is 0, don't handler"
                )
                return
            }
            val baseConfig= holder.tag
            val config = if (baseConfig is BindConfig )  baseConfig else null
            val renderMode = config?.renderMode
            // The order matches getRtcVideoViewByPosition: BindConfig's render mode, then FIT for
            // frames that needRatioVideoViewMode accepts, and HIDDEN otherwise.
            if (renderMode != null){
                session.updateRenderMode(renderMode)
            }else if(needRatioVideoViewMode(rtcUser, session))
            {
                session.updateRenderMode(KSRTCRenderMode.RENDER_MODE_FIT)
            }else
            {
                session.updateRenderMode(KSRTCRenderMode.RENDER_MODE_HIDDEN)
            }
        }
    }

    /**
     * Shows the overlays and swaps the volume icon for a three-dot image. Hides the loading
     * spinner, device, role and network views, and empties the video container, so no view left
     * over from an earlier CombUser stays visible.
     */
    private fun bindUnjoinedUserViewData(holder: RecyclerViewHolder, item: MeetingUnjoinedUser, itemUpdateType: Int) {
        Log.d(TAG, "UnjoinedUser item.getName(): " + item.name)
        val pictureUrl = item.pictureUrl
        val iv = holder.getView<ImageView>(R.id.item_iv_image)
        MeetingImageLoader.loadImage(pictureUrl, iv, MeetingBusinessUtil.getDefaultUserIcon(item))
        holder.setVisibility(R.id.item_masking, View.VISIBLE)
        holder.setVisibility(R.id.ll_loading_container, View.VISIBLE)
        holder.setVisibility(R.id.item_masking, View.VISIBLE)
        val divView = holder.getView<View>(R.id.item_iv_volume) as ImageView
        divView.setImageResource(R.drawable.ic_index_more_three_point)
        holder.setVisibility(R.id.item_pb_loading, View.GONE)
        holder.setVisibility(R.id.ll_link_device_icon,View.GONE)
        holder.setVisibility(R.id.item_tv_role_host, View.GONE)
        holder.setVisibility(R.id.item_tv_role_speaker, View.GONE)
        holder.setVisibility(R.id.ll_net_status, View.GONE)
        val view = holder.getView<RelativeLayout>(R.id.item_rl_layer_video)
        view?.removeAllViews()
        holder.setText(R.id.item_tv_name, item.name)
        val state = item.state
        // Any state other than 0, 1 or 2 leaves the status text and loading label as they were.
        when (state) {
            0 -> {
                holder.setText(R.id.item_tv_status, R.string.meetingsdk_unjoin_member_waiting)
                holder.setVisibility(R.id.item_tv_loading, View.VISIBLE)
            }
            2 -> {
                holder.setText(R.id.item_tv_status, R.string.meetingsdk_unjoin_member_refuse)
                holder.setVisibility(R.id.item_tv_loading, View.GONE)
            }
            1 -> {
                holder.setText(R.id.item_tv_status, R.string.meetingsdk_unjoin_member_noresponse)
                holder.setVisibility(R.id.item_tv_loading, View.GONE)
            }
        }
    }

    override fun getItemLayoutResId(): Int {
        return R.layout.meetingsdk_two_member_item_layout
    }

    override fun onCreateViewHolder(context: Context?): RecyclerViewHolder? {
        // With no context, no holder is created and null is returned.
        context ?: return null
        val itemLayoutResId = getItemLayoutResId()
        // Inflating without a parent means the root's layout_ attributes are not turned into
        // layout params here.
        val view = LayoutInflater.from(context).inflate(itemLayoutResId, null, false)
        return RecyclerViewHolder(view)
    }

    /**
     * 设置背景等根据是否有视频变化的值
     */
    fun refreshItemColor(holder: RecyclerViewHolder, item: CombUser?) {
        item ?: return
        val context = holder.context ?: return
        val hasVideo = hasVideoView(holder)
        val assocDeviceIcons = holder.getView<MultiDeviceIconList>(R.id.ll_link_device_icon)
        // The device icon list also gets the video flag so its styling matches the item.
        assocDeviceIcons?.postUserDevices(item,hasVideo)
        if (hasVideo) {
            holder.setTextColor(R.id.item_tv_name, context.resources.getColor(android.R.color.white))
            holder.setBackgroundResource(R.id.item_bottom_bar, MeetingBusinessUtil.getStatusBarBgResource())
        } else {
            holder.setTextColor(R.id.item_tv_name, context.resources.getColor(R.color.meetingsdk_text_gray))
            holder.setBackgroundDrawable(R.id.item_bottom_bar, null)
        }
    }


    fun refreshUserNetStatus(holder: RecyclerViewHolder, item: CombUser) {
        val baseConfig= holder.tag
        // When there is no BindConfig, the network panel is shown.
        val showRole = if (baseConfig is BindConfig ) baseConfig.netStatusShow else true
        val networkStateUser = item.getNetworkStateUser()
        // If BindConfig hides network status, the panel stays hidden only for states below 4.
        // States of 4 or more are still shown.
        if (!showRole && networkStateUser.networkState < 4
        ) {
            holder.setVisibility(R.id.ll_net_status, View.GONE)
            return
        }
        Log.i(TAG, "agoraUserId :" + item.name + " refreshUserNetStatus")
        // Unlike hasVideoView, this checks only the container's visibility and not whether it has
        // children.
        val hasVideo = holder.getView<View>(R.id.item_rl_layer_video) != null
                && holder.getView<View>(R.id.item_rl_layer_video).visibility == View.VISIBLE
        val iconResId = MeetingBusinessUtil.getNetworkStatusLevelResId(networkStateUser.networkState, hasVideo)
        // A negative resource id means no icon for this level; the whole panel is then hidden
        // further down.
        if (iconResId >= 0) {
            holder.setBackgroundResource(R.id.item_iv_bottom_netstatus, iconResId)
            holder.setVisibility(R.id.item_iv_bottom_netstatus, View.VISIBLE)
        }
        val isLocalUser = meetingData.isLocalUser(item.combUserUniqueKey)
        var networkStatusLevelTxt = MeetingBusinessUtil.getNetworkStatusLevelTxt(networkStateUser.networkState, isLocalUser)
        if (!TextUtils.isEmpty(networkStatusLevelTxt)) {
            // For the local user, the text is prefixed with the device type name.
            if (isLocalUser) {
                networkStatusLevelTxt = MeetingBusinessUtil.getDeviceTypeName(networkStateUser.deviceType) + networkStatusLevelTxt
            }
            holder.setText(R.id.item_tv_netstatus, networkStatusLevelTxt)
            holder.setVisibility(R.id.item_tv_netstatus, View.VISIBLE)
        } else {
            holder.setText(R.id.item_tv_netstatus, "")
            holder.setVisibility(R.id.item_tv_netstatus, View.GONE)
        }
        if (iconResId >= 0) {
            holder.setVisibility(R.id.ll_net_status, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.ll_net_status, View.GONE)
        }
        // On phones, icon-only status uses the round background and status with text uses the
        // wider one.
        if (!MeetingSDKApp.getInstance().isPad) {
            if (TextUtils.isEmpty(networkStatusLevelTxt)) {
                holder.setBackgroundResource(R.id.ll_net_status, R.drawable.meetingsdk_item_network_status_round_bg)
            } else {
                holder.setBackgroundResource(R.id.ll_net_status, R.drawable.meetingsdk_item_network_status_bg)
            }
        }
    }

    /**
     * 刷新设备
     */
    fun refreshDeviceIcons(holder: RecyclerViewHolder, item: CombUser) {
        // Always makes the list visible, undoing the GONE that bindUnjoinedUserViewData sets.
        val hasVideo= hasVideoView(holder)
        val assocDeviceIcons = holder.getView<MultiDeviceIconList>(R.id.ll_link_device_icon)
        assocDeviceIcons.visibility=View.VISIBLE
        assocDeviceIcons.postUserDevices(item,hasVideo)
    }

    /**
     * The volume icon's light or dark style follows hasVideoView, so the video container should
     * already be current.
     */
    fun refreshAudioView(holder: RecyclerViewHolder, item: CombUser?) {
        item ?: return
        val hasVideo = hasVideoView(holder)
        val audioUser = item.audioUser
        // A user status of 1 swaps the volume icon for the loading spinner and skips everything
        // else.
        if (item.getUserStatus() == 1) {
            val volumeBtn = holder.getView<View>(R.id.item_iv_volume)
            volumeBtn.visibility = View.GONE
            val loadingView = holder.getView<View>(R.id.item_pb_loading)
            loadingView.visibility = View.VISIBLE
            return
        }

        // With no audio user, the volume icon shows the off image: light over video, dark
        // otherwise.
        if (audioUser == null) {
            val iv = holder.getView<ImageView>(R.id.item_iv_volume)
            iv.visibility = View.VISIBLE
            holder.setVisibility(R.id.item_pb_loading, View.GONE)
            iv.setImageResource(if (hasVideo) R.drawable.ic_index_rtc_off_light else R.drawable.ic_index_rtc_off_dark_30x30)
            return
        }
        // Otherwise the volume display is left to MeetingBusinessUtil, together with the session
        // manager and local user id.
        MeetingBusinessUtil.updateAudioStatusWithVideo(holder, hasVideo, sessionManager, audioUser, localUserId)
    }

    /**
     * A null local user id becomes an empty string.
     */
    private val localUserId: String get() = meetingData.localUserId?:""

    private val sessionManager: SessionManager?
        get() = meetingData.sessionManager

    /***判断是否为本机的agoraUid*/
    private fun isLocalAgoraUid(agoraUid:Int):Boolean{
        // Uid 0 counts as local, as does a uid equal to meetingData.localAgoraUid.
        if(agoraUid==0){
            return true
        }
        return meetingData.localAgoraUid==agoraUid
    }

    /**
     * 根据BindConfig选择订阅的大小流，默认大流
     * @param checkVideoExist 为true时，仅在已展示视频时才设置
     */
     fun chooseSubscribeStreamType(
         holder: RecyclerViewHolder?,
         item: CombUser?,
         checkVideoExist: Boolean? = false
    ) {
        // Returns without subscribing when the holder or item is missing, when there is no camera
        // user or session, when the uid is local, or when checkVideoExist is true and no video is
        // shown.
        if (item == null || holder == null) {
            return
        }
        val rtcUser = item.cameraUser ?: return
        val session=getVideoSession(rtcUser.agoraUserId)?:return
        val agoraUid=session.uid
        if (isLocalAgoraUid(agoraUid)) {  // 本地视频  --不订阅
            return
        }
        if (checkVideoExist==true &&!hasVideoView(holder)){
            return
        }
        val param = KSRTCPullStreamParam()
        val itemStreamType =holder.tag
        val streamType=if (itemStreamType is BindConfig )  itemStreamType.streamType else null
        // The BindConfig stream type wins; otherwise the BIG stream is requested.
        param.streamType = streamType ?: KSRTCPullStreamParam.StreamType.BIG
        Log.i(TAG, "chooseSubscribeStreamType，uid:$agoraUid，streamType:${param.streamType}")
        // The choice is sent through RtcProxy for this remote uid.
        RtcProxy.getInstance().setRemoteVideoStreamType(agoraUid, param)
    }

    fun refreshUserInfo(holder: RecyclerViewHolder, item: CombUser?) {
        item ?: return
        val pictureUrl = item.pictureUrl
        val iv = holder.getView<ImageView>(R.id.item_iv_image)
        MeetingImageLoader.loadImage(pictureUrl, iv, MeetingBusinessUtil.getDefaultUserIcon(item))
        holder.setText(R.id.item_tv_name, item.name)
        val isHost = meetingData.isHost(item.combUserUniqueKey)
        var isSpeaker = meetingData.isSpeaker(item.combUserUniqueKey)
        // On phones a host who is also a speaker shows only the host badge; on pad both badges can
        // show.
        if (!MeetingSDKApp.getInstance().isPad) {
            isSpeaker = isSpeaker && !isHost
        }
        // 角色图标
        val baseConfig= holder.tag
        // Without a BindConfig, role badges are shown.
        val show = if (baseConfig is BindConfig ) baseConfig.roleShow else true
        if (show){
            holder.setVisibility(R.id.item_tv_role_host, if (isHost) View.VISIBLE else View.GONE)
            holder.setVisibility(R.id.item_tv_role_speaker, if (isSpeaker) View.VISIBLE else View.GONE)
        }else{
            holder.setVisibility(R.id.item_tv_role_host, View.GONE)
            holder.setVisibility(R.id.item_tv_role_speaker, View.GONE)
        }
        //刷新标签图标
        refreshDeviceIcons(holder, item)
    }

    private fun getVideoSession(agoraUid: Int): VideoSession? {
        // Null when there is no session manager or no session for the uid.
        return sessionManager?.getVideoSession(agoraUid)
    }


    /**
     * 刷新视频
     */
    fun refreshVideoView(holder: RecyclerViewHolder, item: CombUser?) {
        // Needs a context and a video container; without either nothing changes.
        item ?: return
        holder.context ?: return
        val videoContainerView = holder.getView<RelativeLayout>(R.id.item_rl_layer_video)
        videoContainerView ?: return

        // 可见性变化时静音或恢复该用户的远端视频流
        val rootView = holder.getView<View>(R.id.item_rl_root)
        // The listener is set again on each refresh. It reads the container tag when the event
        // fires, so it always acts on the uid most recently stored there.
        if (rootView is MeetingRatioFrameLayout) {
            rootView.setVisibleChangeListener(object : DynaSubscribeItemView.VisibleChangeListener {
                override fun onVisibilityChanged(changedView: View, visibility: Int) {
                    Log.d(
                        TAG,
                        "VisibleChangeListener visible " + (visibility == View.VISIBLE)
                    )
                    // A null tag, set when there is no camera user, means nothing is muted or
                    // unmuted.
                    val rtcUid = videoContainerView.tag as? Int ?: return
                    val engine = meetingEngine
                    if (visibility == View.GONE) {
                        engine.muteUserRemoteVideoStream(rtcUid, true)
                    } else {
                        engine.muteUserRemoteVideoStream(rtcUid, false)
                    }
                }
            })
        }

        // 缓存本地cameraUser.agoraId
        val cameraUser = item.cameraUser
        var videoSession: VideoSession? = null
        if (cameraUser != null) {
            videoSession = getVideoSession(cameraUser.agoraUserId)
            // The camera user's uid is kept on the container for the visibility listener above.
            videoContainerView.tag = cameraUser.agoraUserId
        } else {
            videoContainerView.tag = null
        }

        // 是同一个TextureView不需要处理
        if (cameraUser != null && isTheSameVideoView(holder, videoSession)) {
            return
        }

        //移除VideoView
        videoContainerView.removeAllViews()
        Log.d(TAG, "videoContainer.removeAllViews()")
        //无摄像头用户，不渲染视频
        if (cameraUser == null) {
            return
        }

        var textureView: RtcVideoView<*>? = null
        // Without a session there is no view to attach. If the item is on screen, the user's
        // remote video stream is unmuted.
        if (videoSession != null) {
            textureView = getRtcVideoViewByPosition(holder, cameraUser)
        } else {
            //如果view正在展示，恢复RTC订阅
            if (rootView != null && rootView.isShown) {
                meetingEngine.muteUserRemoteVideoStream(cameraUser.agoraUserId, false)
            }
        }

        // RtcVideoView异常
        if (textureView == null) {
            Log.d(TAG, "textureView == null")
            videoContainerView.visibility = View.GONE
        } else {
            Log.d(TAG, "addVideoView textureView")
            // The check flag is false because the view is about to be added and the container may
            // not hold it yet.
            chooseSubscribeStreamType(holder,item,false)
            MeetingBusinessUtil.addVideoView(videoContainerView, textureView)
            videoContainerView.visibility = View.VISIBLE
        }
    }

    fun isTheSameVideoView(holder: RecyclerViewHolder, videoSession:VideoSession? ): Boolean {
        // Compares the container's first child with the session's orientalVideoView by identity.
        // Any other child, or an empty container, gives false.
        val videoContainerView = holder.getView<RelativeLayout>(R.id.item_rl_layer_video) ?: return false
        if (videoSession != null && videoContainerView != null) {
            if (videoContainerView.getChildAt(0) != null && videoContainerView.getChildAt(0) is RtcVideoView<*>
            ) {
                Log.i(TAG, " videoContainerView has child")
                if (videoContainerView.getChildAt(0) === videoSession.orientalVideoView) {
                    Log.i(TAG, " rtcVideoView is same")
                    return true
                }
            }
            Log.i(TAG, " rtcVideoView is not same")
        }
        return false
    }

    private fun hasVideoView(holder: RecyclerViewHolder): Boolean {
        // True only when the container exists, holds at least one child and is visible.
        val videoContainerView = holder.getView<RelativeLayout>(R.id.item_rl_layer_video)
        return videoContainerView != null
                && videoContainerView.childCount > 0
                && videoContainerView.visibility == View.VISIBLE
    }

    /**
     * 根据BindConfig的渲染模式或视频宽高获取对应模式的RtcVideoView
     * @param rtcUser 用户信息
     */
    private fun getRtcVideoViewByPosition(holder: RecyclerViewHolder, rtcUser: MeetingUserBean?): RtcVideoView<*>? {
        // Returns null without a user or session. Mode priority is BindConfig's render mode, then
        // FIT, then HIDDEN, as in refreshVideoViewShowMode.
        rtcUser?:return null
        val agoraUser = getVideoSession(rtcUser.agoraUserId)?:return null
        val baseConfig= holder.tag
        val config = if (baseConfig is BindConfig )  baseConfig else null
        val renderMode = config?.renderMode
        val mView = if (renderMode!=null) agoraUser.getRtcVideoViewFixedMode(renderMode) else if(needRatioVideoViewMode(rtcUser,agoraUser)) agoraUser.getRtcVideoViewFixedMode(KSRTCRenderMode.RENDER_MODE_FIT) else agoraUser.getRtcVideoViewFixedMode(KSRTCRenderMode.RENDER_MODE_HIDDEN)
        Log.d(
            TAG,
            "getRtcVideoViewByPosition renderMode: $renderMode"
        )
        return mView
    }

    private fun needRatioVideoViewMode(rtcUser: MeetingUserBean?, agoraUser: VideoSession?):Boolean{
        // Only remote users qualify; a null user counts as remote. The frame must be landscape
        // once rotation is applied. For example, 1280x720 at 0 or 180 gives true (FIT), 720x1280
        // at 90 gives true, 720x1280 at 0 gives false (HIDDEN), and any other rotation gives
        // false.
        if (rtcUser==null||
            !TextUtils.equals(
                rtcUser.userId,
                meetingData.localUserId
            ))
        {
            if (agoraUser != null &&
                ((agoraUser.rotation== 0
                        ||agoraUser.rotation== 180
                        ) && agoraUser.frameWidth>agoraUser.frameHeight
                ||
                (agoraUser.rotation== 90
                        ||agoraUser.rotation== 270
                        ) && agoraUser.frameWidth< agoraUser.frameHeight)
            ){
                return true
            }
        }
        return false
    }

    override fun bindViewData(holder: RecyclerViewHolder, item: MeetingUserBase, itemUpdateType: Int) {
        // Items of any other MeetingUserBase subtype are ignored.
        if (item is CombUser) {
            bindCombUserViewData(holder, item, itemUpdateType)
        } else if (item is MeetingUnjoinedUser) {
            bindUnjoinedUserViewData(holder, item, itemUpdateType)
        }
    }

    /**
     * 刷新圆角
     */
    fun refreshItemRoundCorner(holder: RecyclerViewHolder, roundCorner: Int = 0) {
        //全量刷新，圆角也需要恢复
        var round = roundCorner
        // A BindConfig's roundCorner replaces the argument. Without one, the default 0 gives
        // square corners, which undoes any radius left from an earlier bind.
        val baseConfig= holder.tag
        if (baseConfig is BindConfig){
            round = baseConfig.roundCorner
        }
        val rootView = holder.getView<View>(R.id.item_rl_root) ?: return
        // Negative radii, or a root that is not a MeetingRatioFrameLayout, leave the corners as
        // they are.
        if (round>=0&&rootView is MeetingRatioFrameLayout) {
            rootView.setRectRadius(round.toFloat())
        }
    }

    /**
     * Video comes first so that hasVideoView is current for colour, audio, network and device
     * styling. The show mode is set after a view exists, and refreshUserInfo also refreshes the
     * device icons.
     */
    fun bindViewData(holder: RecyclerViewHolder, item: CombUser) {
        refreshVideoView(holder, item)
        refreshItemColor(holder, item)
        refreshAudioView(holder, item)
        refreshUserInfo(holder, item)
        refreshUserNetStatus(holder, item)
        refreshVideoViewShowMode(holder, item)
        // 手动刷新圆角
        refreshItemRoundCorner(holder)
    }

}
