/*
 * Contract for turning server data S into bus data B, returning the bus object.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

interface IMapper<S, B> {

    fun mapper(serverData: S, busData: B): B
}
