/*
 * Template for mappers: mapper creates a fresh bus object when none is passed, then lets the
 * subclass fill it.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

abstract class DataMapperBase<S, B> : IMapper<S, B> {

    override open fun mapper(serverData: S, busData: B): B {
        var busData2 = busData
        if (busData2 == null) {
            busData2 = createBusData()
        }
        // The Boolean from map is discarded here, so the bus object is returned whatever map
        // reports.
        map(serverData, busData2)
        return busData2
    }

    abstract fun createBusData(): B

    abstract fun map(serverData: S, busData: B): Boolean
}
