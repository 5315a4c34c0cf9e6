/*
 * newInstance stores the join address, session, user agent and cast parameters as arguments.
 * onCreateAfter builds the MeetingEngine, joins with the devices switched off and registers the
 * socket callback. onCreateViewAfter then puts the top bar and content fragments in place and
 * starts the engine, relying on the engine made in onCreateAfter. The socket callback links
 * joining to casting: when the socket opens, it takes the file from the arguments and hands it to
 * the engine.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.mainview

import android.net.Uri
import android.os.Bundle
import android.view.View
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.sharecast.ShareCastParams
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.childview.ShareContentCastFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.childview.ShareContentTopFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView

/**
 * The share-cast screen (MeetingActivity type 23), opened after a TV's code was scanned and a
 * file picked: this phone joins the meeting the TV is in, with its microphone, speaker and camera
 * off (the screen has no controls for them), opens the file (the arguments' "share_cast_info")
 * for everyone once the meeting's socket is open, and shows the cast's top bar (stop) over the
 * shared content. Stopping leaves the meeting and closes the screen.
 */
class ShareCastMainView : ShareCastMainBaseView() {

    companion object {
        const val KEY_SHARE_CAST_INFO = "share_cast_info"

        @JvmStatic
        fun newInstance(url: String?, sid: String?, ua: String?, params: ShareCastParams?): ShareCastMainView {
            val view = ShareCastMainView()
            view.arguments = Bundle().apply {
                putString("url", url)
                putString("sid", sid)
                putString("ua", ua)
                // A null params is stored as is; onSocketOpen then finds no file and shares
                // nothing.
                putSerializable(KEY_SHARE_CAST_INFO, params)
            }
            return view
        }
    }

    private val topView = ShareContentTopFragment()
    private val contentView = ShareContentCastFragment()
    /**
     * Set on the first socket open that has a file, so a later open of the socket does not share
     * the file again.
     */
    private var fileOpened = false

    /** The file goes up once, as soon as this client is in the meeting. */
    private val socketCallBack = object : MeetingSocketCallBackAdapter() {
        private val base = object : MSBaseCallBackAdapter() {
            override fun onSocketOpen() {
                // Arguments are read here, when the socket opens, because this callback object is
                // built while the fragment is constructed, before newInstance sets them; a missing
                // value or one of another type casts to null.
                val params = arguments?.getSerializable(KEY_SHARE_CAST_INFO) as? ShareCastParams
                if (fileOpened || params?.file == null) return
                fileOpened = true
                val file = MeetingFileBus.MeetingFile()
                file.fileId = params.file.wpsFileId
                file.fileType = params.file.attachmentType
                // The file goes to the engine as a MeetingFile carrying the cast's file id and
                // attachment type.
                engine?.wordSelected(file)
            }
        }

        // The engine reaches onSocketOpen through the base callback returned here.
        override fun getMSBaseCallBack(): MSBaseCallBackAdapter = base
    }

    override fun onCreateAfter(savedInstanceState: Bundle?) {
        engine = MeetingEngine(activity, this, childFragmentManagerWrap, mCallback, null)
        enterMeeting(meetingUrl, wpsSid, meetingUA)
        engine.registerSocketCallBack(socketCallBack)
    }

    override fun enterMeeting(joinUrl: String?, token: String?, uMeetingUA: String?) {
        // Appends microphone=0, speaker=0 and camera=0 after any query the address already has. An
        // address ending /j/123 gets ?microphone=0&speaker=0&camera=0, and one ending ?x=1 gets
        // &microphone=0&speaker=0&camera=0. A null address is parsed as an empty one, leaving just
        // that query.
        val url = Uri.parse(joinUrl ?: "").buildUpon().appendQueryParameter("microphone", "0")
            .appendQueryParameter("speaker", "0").appendQueryParameter("camera", "0").build()
        engine?.enterMeeting(url.toString(), token, uMeetingUA)
    }

    override fun onCreateViewAfter(rootView: View?) {
        // The cast screen's manager: the top bar and the content are its only children, with no
        // bottom bar and no back button.
        meetingViewManager = object : MeetingViewManager(this) {
            override fun buildChildViews(root: View) {
                // Both fragments get the engine before the transaction adds them.
                topView.setMeetingEngine(engine)
                contentView.setMeetingEngine(engine)
                meetingChildViews.add(topView)
                meetingChildViews.add(contentView)
                // commitAllowingStateLoss lets the swap go through even when the screen's state
                // was already saved, instead of throwing.
                childFragmentManager.beginTransaction()
                    .replace(R.id.rl_top, topView)
                    .replace(R.id.ic_meeting_business_view, contentView)
                    .commitAllowingStateLoss()
            }

            override fun getMeetingTopView(): IMeetingTopView = topView

            override fun getMeetingBodyView(): IMeetingBodyView = contentView

            override fun getMeetingBottomView(): IMeetingBottomView? = null

            override fun getIvBackView(): View? = null
        }
        // The engine gets the manager before the root views are set up; the action proxy is read
        // from the engine after that, and doAction runs last.
        engine.initView(meetingViewManager)
        initViews(rootView)
        meetingActionProxy = engine.meetingProxy
        engine.doAction()
    }

    override fun finishMeeting() {
        // Removes this screen by its own fragment tag.
        closeSelf(tag)
    }

    override fun destroyMeeting() {
        // Does nothing if no engine was made.
        engine?.destroyMeeting()
    }
}
