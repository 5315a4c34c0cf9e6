package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

/**
 * Root of the events the data plugins post on the EventBus and keep in the data store.
 */
open class BaseBeanBus : Serializable
