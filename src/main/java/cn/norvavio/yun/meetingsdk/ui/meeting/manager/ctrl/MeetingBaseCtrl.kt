package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl

import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine

/**
 * The base of the engine's controllers: each holds the engine and handles the events the engine
 * passes on by name.
 */
abstract class MeetingBaseCtrl(engine: IMeetingEngine?) {
    protected val mEngine: IMeetingEngine? = engine

    abstract fun handleEvent(event: String?, params: Map<String, Any>?)
}
