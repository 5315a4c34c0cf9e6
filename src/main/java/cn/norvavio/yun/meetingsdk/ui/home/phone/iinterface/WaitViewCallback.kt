/*
 * Actions the waiting room view asks of its hosting page.
 */
package cn.norvavio.yun.meetingsdk.ui.home.phone.iinterface

interface WaitViewCallback {

    fun clickStartMeeting()

    fun closePage(reason: String, isClosePhoneView: Boolean)

    fun pageAlive(): Boolean

}
