/*
 * Drives the waiting screen shown before a meeting starts, working on a root view passed in rather
 * than inflating one. initViews must run first to look up the child views. setViewAndData then
 * posts a task through MeetingHandler that fills in the theme, speaker, date and time, countdown
 * text, duration block and start button state. It also keeps the meeting info so
 * updateWaitStartTime can refresh the countdown later. Most updates are gated by isAdded, which
 * asks the callback whether the page is alive, and destroy drops the callback so those gated calls
 * stop doing anything.
 */
package cn.norvavio.yun.meetingsdk.ui.home.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.norvavio.yun.meetingbase.MeetingHandler
import cn.norvavio.yun.meetingbase.util.InputUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.chat.GetMeetingInfoResult
import cn.norvavio.yun.meetingsdk.ui.home.phone.iinterface.WaitViewCallback
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle
import cn.norvavio.yun.meetingsdk.util.TimeUtils

import com.google.android.flexbox.FlexboxLayout

import java.util.HashMap

/**
 * Also receives clicks for the start button and the close icon, which initViews registers with
 * this object as their listener.
 */
class WaitViewDelegate(private val mRootView: View?, private var waitViewCallback: WaitViewCallback?) :
        ViewLifeCycle, View.OnClickListener {

    /**
     * Set only by setViewAndData, then read by updateWaitStartTime, so a countdown refresh before
     * any data arrives sees zeros for both times.
     */
    private var getMeetingInfoResult: GetMeetingInfoResult? = null
    private var tvWaitingTheme: TextView? = null
    private var tvWaitingSpeaker: TextView? = null
    private var tvWaitingStartTime: TextView? = null
    private var tvWaitingStartDay: TextView? = null
    var btJoinMeeting: TextView? = null
    var ivClose: ImageView? = null
    private var tvWaitingTime: TextView? = null//倒计时信息
    var tvUserCount: TextView? = null
    private var tvLeftUnit: TextView? = null
    internal var tvRightTitle: TextView? = null
    internal var rightLayout: FlexboxLayout? = null
    /**
     * The duration view added last, kept so the next call can remove it and the right layout never
     * shows two durations.
     */
    private var durationTextView: TextView? = null

    /**
     * Builds a fresh TextView for the span text and swaps it in for any previous one. It does
     * nothing when the root view or its context is null.
     */
    internal fun addTimeNumView(spanBuilder: SpannableStringBuilder) {
        getContext()?.let {
            val textView = TextView(it)
            textView.setTextColor(Color.BLACK)
            textView.includeFontPadding = false
            textView.text = spanBuilder
            durationTextView?.let { old -> rightLayout?.removeView(old) }
            durationTextView = textView
            rightLayout?.addView(
                textView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }


    /**
     * Appends a number and its unit to the builder, each with its own spans. Indices start at the
     * builder's current length, so repeated calls add segments without touching earlier spans. For
     * example, 2 with HOUR_TYPE on an empty builder gives "2小时": the number spans [0,1) at 30 dip
     * bold (24 on pad) and the unit spans [1,3) at 13 dip normal (11 on pad).
     */
    internal fun appendStringSpan(
        times: Int,
        spanBuilder: SpannableStringBuilder,
        timeType: TIMETYPE
    ) {
        val numPartStr = times.toString()
        var beginIndex = spanBuilder.length
        var endIndex = numPartStr.length + beginIndex

        spanBuilder.append(numPartStr)
        // The second argument true makes the size dip rather than pixels.
        spanBuilder.setSpan(
            AbsoluteSizeSpan(if (MeetingSDKApp.getInstance().isPad) 24 else 30, true),
            beginIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanBuilder.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            beginIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val dayPartString = timeType.txt
        beginIndex = endIndex
        endIndex = beginIndex + dayPartString.length

        spanBuilder.append(dayPartString)
        spanBuilder.setSpan(
            AbsoluteSizeSpan(if (MeetingSDKApp.getInstance().isPad) 11 else 13, true),
            beginIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanBuilder.setSpan(
            StyleSpan(android.graphics.Typeface.NORMAL),
            beginIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * The duration is taken as seconds between start and end. It is rounded up to whole minutes
     * and rendered in the right layout, or the block is hidden when there is no end time.
     */
    private fun setMetingDurationTime(part: GetMeetingInfoResult.Booking?) {
        if (part == null) {
            return
        }

        if (!isAdded()) {
            return
        }
        // A non-positive end means there is no scheduled end; setViewAndData's fallback booking
        // uses -1 for exactly this case.
        if (part.meeting_end_at <= 0) {
            rightLayout?.visibility = View.GONE
            tvRightTitle?.visibility = View.GONE
            return
        }

        // Adding 59 before dividing rounds up partial minutes: 5400 s gives 90 minutes, and 5401 s
        // gives 91.
        val durationMinutes = ((part.meeting_end_at - part.meeting_start_at + 59) / 60).toInt()
        val turnDayHourMinute = splitDayHourMinute(durationMinutes)
        // The spans and view are built in a posted runnable, so they are applied after the current
        // work on the layout's thread. The isAdded check above is not repeated inside it.
        rightLayout?.post {
            rightLayout?.visibility = View.VISIBLE
            tvRightTitle?.visibility = View.VISIBLE
            val spanBuilder = SpannableStringBuilder()
            var hasDay = false
            val dayNum = turnDayHourMinute[WaitViewDelegate.TIMETYPE.DAY_TYPE]
            if (null != dayNum) {
                hasDay = true
                appendStringSpan(dayNum, spanBuilder, WaitViewDelegate.TIMETYPE.DAY_TYPE)
            }
            val hourNum = turnDayHourMinute[WaitViewDelegate.TIMETYPE.HOUR_TYPE]
            if (null != hourNum) {
                appendStringSpan(hourNum, spanBuilder, WaitViewDelegate.TIMETYPE.HOUR_TYPE)
            }
            // Minutes are shown only when there is no day part. For example, 90 minutes renders as
            // "1小时30分钟", while 1500 minutes renders as "1天1小时".
            if (!hasDay) {
                val minuteNum = turnDayHourMinute[WaitViewDelegate.TIMETYPE.MUNIT_TYPE]
                if (null != minuteNum) {
                    appendStringSpan(minuteNum, spanBuilder, WaitViewDelegate.TIMETYPE.MUNIT_TYPE)
                }
            }

            addTimeNumView(spanBuilder)
        }
    }


    /**
     * The first argument is the meeting's actual start time, positive once the meeting has begun.
     * The second is the scheduled start in epoch seconds, which is compared with the current time.
     */
    private fun setWaitStartTime(meetingState: Long, meetingStartTime: Long) {

        if (!isAdded()) {
            return
        }
        val start_time = meetingState

        if (start_time > 0) {
            //已经开会了
            this.tvWaitingTime?.text = getString(R.string.meetingsdk_meeting_has_started)
            return
        }
        //--等待开会
        //等待开会时间

        var waitTime: String? = null

        // System time is in milliseconds, so it is divided by 1000 to match the seconds of the
        // scheduled start.
        val distanceMeetingStartTime = meetingStartTime - System.currentTimeMillis() / 1000

        if (distanceMeetingStartTime <= 0) {
            //超出预定会议开始时间，还未开会时，提示信息显示成黄色

            getColor(R.color.meetingsdk_txt_yellow)?.let {
                this.tvWaitingTime?.setTextColor(it)
            }

            tvWaitingTime?.text = getString(R.string.meetingsdk_meeting_meeting_not_start)
        } else {
            getColor(R.color.meetingbase_member_count_hint)?.let {
                this.tvWaitingTime?.setTextColor(it)
            }

            // That helper returns a single key, so exactly one branch below applies. Minutes are
            // shown exactly, while an hour or more collapses to a ">1" label; for example, 4000 s
            // gives the hour label.
            val waitTimeTuple = secondsToCoarsestUnit(distanceMeetingStartTime)
            val minute = waitTimeTuple[TIMETYPE.MUNIT_TYPE]
            if (null != minute) {
                tvWaitingTime?.text = "距离开始：${minute}分钟"
                return
            } else {
                if (waitTimeTuple[TIMETYPE.HOUR_TYPE] != null) {
                    waitTime = "距离开始：>1小时"
                }
                if (waitTimeTuple[TIMETYPE.DAY_TYPE] != null) {
                    waitTime = "距离开始：>1天"
                }
            }
            tvWaitingTime?.text = waitTime
        }
    }


    /**
     * The txt value is appended after the number as the visible unit; id is not read in this
     * class.
     */
    enum class TIMETYPE(val id: Int, val txt: String) {
        DAY_TYPE(1, "天"), HOUR_TYPE(2, "小时"), MUNIT_TYPE(3, "分钟")
    }

    /**
     * Splits a minute count into day, hour and minute entries. Zero parts are left out of the map,
     * except that non-positive input yields a single 0-minute entry.
     */
    private fun splitDayHourMinute(totalMinutes: Int): HashMap<TIMETYPE, Int> {

        val map: HashMap<TIMETYPE, Int> = hashMapOf()
        if (totalMinutes <= 0) {
            map[TIMETYPE.MUNIT_TYPE] = 0
            return map
        } else if ((1 <= totalMinutes) && (59 >= totalMinutes)) {
            map[TIMETYPE.MUNIT_TYPE] = totalMinutes
            return map
        } else if ((60 <= totalMinutes) && (1439 >= totalMinutes)) {
            // For 90 minutes this gives 1 hour and 30 minutes; for 120 minutes the remainder is 0,
            // so only 2 hours is stored.
            val minutes = totalMinutes % 60
            if (minutes == 0) {
                val hours = totalMinutes / 60
                map[TIMETYPE.HOUR_TYPE] = hours
            } else {
                val hours = totalMinutes / 60
                map[TIMETYPE.HOUR_TYPE] = hours
                map[TIMETYPE.MUNIT_TYPE] = minutes
            }
            return map
        } else if (totalMinutes >= 1440) {
            // For 1500 minutes: totalHours = 25, days = 1, hours = 1, minutes = 0. The result is
            // {DAY_TYPE: 1, HOUR_TYPE: 1}, with no minute entry.
            val totalHours: Int = totalMinutes / 60
            val days = totalHours / 24
            // Whole days can leave zero hours, for example 2880 minutes, and then only the day
            // entry is stored.
            val hours = totalHours % 24
            val minutes = totalMinutes % 60

            if (days > 0) {
                map[TIMETYPE.DAY_TYPE] = days
            }

            if (hours >= 1) {
                map[TIMETYPE.HOUR_TYPE] = hours
            }

            if (minutes > 0) {
                map[TIMETYPE.MUNIT_TYPE] = minutes
            }
        }
        return map
    }

    /**
     * Clearing the callback makes isAdded false, so every method that checks it returns early
     * after this.
     */
    override fun destroy() {
        waitViewCallback = null
        getMeetingInfoResult = null
    }

    /**
     * Returns null while the page is not alive, and callers skip setting the color in that case.
     */
    fun getColor(colorInt: Int): Int? {
        return if (!isAdded()) {
            null
        } else mRootView?.resources?.getColor(colorInt)
    }


    fun getContext(): Context? {
        return mRootView?.context
    }

    /**
     * Returns an empty string when the page is not alive or no resources are reachable.
     */
    fun getString(stringId: Int): String {
        return if (!isAdded()) {
            ""
        } else mRootView?.resources?.getString(stringId) ?: ""
    }

    /**
     * Must run before setViewAndData, whose task gives up while tvWaitingTheme is still null.
     */
    override fun initViews() {
        if (mRootView == null) {
            return
        }
        this.tvWaitingTheme =
                mRootView.findViewById<TextView>(R.id.meetingsdk_tv_waiting_theme)
        this.tvWaitingSpeaker =
                mRootView.findViewById<TextView>(R.id.meetingsdk_tv_waiting_speaker)
        this.tvWaitingStartTime =
                mRootView.findViewById<TextView>(R.id.meetingsdk_tv_meeting_start_time)
        this.tvWaitingStartDay =
                mRootView.findViewById<TextView>(R.id.meetingsdk_tv_meeting_start_day)
        this.btJoinMeeting =
                mRootView.findViewById<TextView>(R.id.meetingsdk_tv_start_meeting)
        this.btJoinMeeting?.setOnClickListener(this)
        // Kept disabled until setViewAndData decides whether this user may start the meeting.
        this.btJoinMeeting?.isEnabled = false

        this.ivClose = mRootView.findViewById<ImageView>(R.id.iv_close)
        this.ivClose?.setOnClickListener(this)
        //等待时间
        tvWaitingTime =
                mRootView.findViewById<TextView>(R.id.meetingsdk_tv_waiting_time)
        //等待会议人数
        tvUserCount =
                mRootView.findViewById<TextView>(R.id.tv_user_count)

        tvLeftUnit = mRootView.findViewById<TextView>(R.id.left_unit)
        tvRightTitle = mRootView.findViewById<TextView>(R.id.tv_meeting_duration_time_title)
        rightLayout = mRootView.findViewById<FlexboxLayout>(R.id.right_layout)

    }

    /**
     * Both parts are needed: a null callback or a page reporting not alive counts as not added.
     */
    fun isAdded(): Boolean {
        return waitViewCallback != null && waitViewCallback?.pageAlive() == true
    }

    /**
     * Only the coarsest non-zero unit is returned, and minutes round up. For example, 3599 s gives
     * 59 minutes plus a remainder, so it returns 60 minutes, not 1 hour. Zero or negative input
     * returns an empty map.
     */
    fun secondsToCoarsestUnit(seconds: Long): HashMap<TIMETYPE, Int> {
        //获取分钟，1分钟=60秒
        val oneMinute = 60L

        //获取小时，1小时=3600秒
        val oneHour = 3600L

        //获取天
        val oneDay = 86400L

        val map: HashMap<TIMETYPE, Int> = hashMapOf()
        // Integer division floors, so 86399 s is not a day and falls through to 23 hours.
        val day = seconds / oneDay
        if (day > 0L) {
            map[TIMETYPE.DAY_TYPE] = day.toInt()
            return map
        }

        val hour = seconds / oneHour

        if (hour > 0) {
            //不满一天显示小时
            //超出一小时
            map[TIMETYPE.HOUR_TYPE] = hour.toInt()
            return map
        }

        val minute = seconds / oneMinute

        if (minute > 0) {
            //不满一小时显示分钟
            val remainderSeconds = seconds % oneMinute
            if (remainderSeconds > 0) {
                //有余数就进一
                map[TIMETYPE.MUNIT_TYPE] = (minute + 1).toInt()
            } else {
                map[TIMETYPE.MUNIT_TYPE] = minute.toInt()
            }
            return map
        }
        // Any positive remainder under a minute still shows as 1 minute.
        if (seconds > 0) {
            //不满一分钟显示1分钟
            map[TIMETYPE.MUNIT_TYPE] = 1

        }
        return map
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.meetingsdk_tv_start_meeting -> {
                // Hides the keyboard on the root view before asking the callback to start the
                // meeting.
                InputUtil.hideKeyboard(mRootView)
                waitViewCallback?.clickStartMeeting()
            }
            R.id.iv_close -> {
                // The close request passes a fixed "CLOSE_PAGE" tag and true to the callback.
                waitViewCallback?.closePage("CLOSE_PAGE",true)
            }
        }
    }

    //isApply 为 true 时等待主持人邀请入会
    fun setViewAndData(meetingInfo: GetMeetingInfoResult?, isApply: Boolean) {

        // All checks run inside the posted task, so page state and views are read when it runs,
        // not when this method is called.
        MeetingHandler.postTask {

            if (!isAdded()) {
                return@postTask
            }
            if (getContext() == null || mRootView == null || tvWaitingTheme == null) {
                return@postTask
            }
            if (meetingInfo == null) {
                return@postTask
            }
            if (meetingInfo.booking == null) {
                // With no booking, one is built on the passed object itself: the theme comes from
                // the creator's name, the start from start_time, and the end is -1 so the duration
                // block is hidden.
                meetingInfo.booking = GetMeetingInfoResult.Booking().apply {
                    access_code=meetingInfo.access_code
                    meeting_theme="${meetingInfo.creator?.name}的会议"
                    meeting_start_at=meetingInfo.start_time
                    meeting_end_at=-1
                    isWholeDay=false
                }
            }
            //主题
            tvWaitingTheme?.text = meetingInfo.booking.meeting_theme
            //分享人
            val hostName: String?
            val hostWpsUserId: String?
            if (meetingInfo.host != null) {
                // A host's name and id take priority, and the speaker's are used only when there
                // is no host.
                hostName = meetingInfo.host?.name
                hostWpsUserId = meetingInfo.host?.wpsUserId
            } else {
                hostName = null
                hostWpsUserId = null
            }
            val speakName = hostName ?: meetingInfo.speaker?.name ?: ""
            val speack_id = hostWpsUserId ?: meetingInfo.speaker?.wpsUserId ?: ""
            val createrId = meetingInfo.creator?.wpsUserId ?: ""
            tvWaitingSpeaker?.text = getContext()?.getString(R.string.meetingsdk_share_speaker, speakName)
            //日期
            tvWaitingStartDay?.text = TimeUtils.millis2String(
                meetingInfo.booking.meeting_start_at * 1000,
                "yyyy/MM/dd"
            )
            //时间
            val wholeDay = meetingInfo.booking.isWholeDay
            // An all-day booking hides the left unit and shows the all-day text in place of an
            // HH:mm time.
            tvLeftUnit?.visibility = if(wholeDay) View.GONE else View.VISIBLE
            if (wholeDay) {
                tvWaitingStartTime?.setText(R.string.meetingsdk_all_day)
            } else {
                tvWaitingStartTime?.text = TimeUtils.millis2String(
                    meetingInfo.booking.meeting_start_at * 1000,
                    "HH:mm"
                )
            }

            // Stored before the countdown is computed so later refreshes reuse the same data.
            this.getMeetingInfoResult = meetingInfo
            setWaitStartTime(meetingInfo.start_time, meetingInfo.booking?.meeting_start_at ?: 0L)
            meetingInfo.booking?.let { setMetingDurationTime(it) }

            val curUserId = MeetingSDKApp.getInstance().wpsUserId
            Log.i(TAG, "curUserId : $curUserId  createrId:$createrId  hostId: $speack_id")

            getContext()?.let {
                // The button has three states. An applicant waits for the host's invitation, a
                // user without start permission waits for the creator, and only a permitted user
                // gets an enabled blue button.
                if (isApply) {
                    //已申请
                    btJoinMeeting?.background = ContextCompat.getDrawable(
                        it, R.drawable.meetingsdk_common_button_unable_bg
                    )
                    val textColor = getColor(R.color.meetingbase_title_color)
                    textColor?.let {
                        btJoinMeeting?.setTextColor(it)
                    }
                    btJoinMeeting?.text = "等待主持人邀请您入会"
                    btJoinMeeting?.isEnabled = false
                } else {
                    if (!meetingInfo.allow_start_meeting) {
                        //我没有权限开始会议
                        btJoinMeeting?.background = ContextCompat.getDrawable(
                            it, R.drawable.meetingsdk_common_button_unable_bg
                        )
                        val textColor = getColor(R.color.meetingbase_title_color)
                        if (textColor != null) {
                            btJoinMeeting?.setTextColor(textColor)
                        }
                        btJoinMeeting?.setText(R.string.meetingsdk_wait_cretor)
                        btJoinMeeting?.isEnabled = false

                    } else {
                        //我有权限开始会议,立即开会按钮变成蓝色。
                        btJoinMeeting?.background = ContextCompat.getDrawable(
                            it, R.drawable.meetingsdk_shape_round_btn_blue
                        )
                        btJoinMeeting?.setTextColor(Color.WHITE)
                        btJoinMeeting?.setText(R.string.meetingsdk_meeting_start_right_now)
                        btJoinMeeting?.isEnabled = true
                    }
                }

            }
        }
    }

    fun updateUserCount(userCount: Int) {
        if (!isAdded()) {
            return
        }
        // The label comes from resources and the count is appended directly after it.
        val createrName =  tvUserCount?.resources?.getString(R.string.meetingsdk_meeting_wait_member_num)

        var afterString = "$createrName$userCount"
        // The text is set in a posted runnable on the view's thread, not immediately.
        tvUserCount?.post {
            tvUserCount?.text = afterString
        }
    }


    /**
     * Recomputes the countdown text from the stored info. Before setViewAndData, both values are
     * 0, so the distance is negative and the yellow not-started text appears if the page is alive.
     */
    fun updateWaitStartTime() {
        val meetingState = getMeetingInfoResult?.start_time?:0L
        val meetingStartTime = getMeetingInfoResult?.booking?.meeting_start_at?:0L
        setWaitStartTime(meetingState, meetingStartTime)
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    override fun handleBack(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "WaitViewDelegate"
        private const val ONE_MINUTE_DELAY = (1 * 60 * 1000).toLong()

    }

}
