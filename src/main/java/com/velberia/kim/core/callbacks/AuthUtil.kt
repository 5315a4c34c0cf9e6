/*
 * Turns a third-party app id and auth code into a login ticket through three blocking requests on
 * KIMRequestService. fetchSession gets a session id, getUserId looks up the user for it, and
 * requestTicket logs in with that user id and session to read the ticket. activate runs these
 * steps in that order on the KIMThreadManager executor through ActivateTask, stopping at the first
 * step that yields nothing and giving AuthCallback a numbered reason. A CommonErrorException
 * passes through each helper unchanged so its message can reach onFail; any other exception is
 * logged and becomes a null or empty result.
 */
package com.velberia.kim.core.callbacks

import android.util.Log
import com.velberia.kim.core.event.request.KIMRequestService
import com.velberia.kim.core.event.request.login.AuthResponse
import com.velberia.kim.core.event.request.login.LoginBody
import com.velberia.kim.core.service.http.CommonErrorException
import cn.norvavio.yun.meetingbase.util.LogUtil
import com.velberia.kim.core.utils.KIMThreadManager
import com.norvavio.woa.lib.wlog.WLog
import login.model.LoginInfo
import login.model.SsidInfo

object AuthUtil {
    // Returns 0 when no user is found, null when the request failed
    fun getUserId(token: String?): Long? {
        try {
            val authResponse: AuthResponse? =
                KIMRequestService.getInstance().getLoginUsers(token, false)
            // An empty items list counts the same as a null response, so callers get 0 rather than
            // null.
            if (authResponse == null || authResponse.items.isNullOrEmpty()) return 0
            return authResponse.items[0].userId
        } catch (e: CommonErrorException) {
            // Rethrown so ActivateTask can hand the server's message to onFail instead of a
            // generic code.
            throw e
        } catch (e: Exception) {
            WLog.i("AuthUtil", Log.getStackTraceString(e))
        }
        return null
    }

    /**
     * Returns null when the login response has no session, and "" when the request throws; callers
     * must treat both as failure.
     */
    fun requestTicket(userId: Long, session: String?): String? {
        var ticket: String? = null
        try {
            val loginBody = LoginBody(userId, session)
            val loginInfo: LoginInfo? = KIMRequestService.getInstance().appLogin(loginBody)
            // The ticket is the wpsSid of the session in the login response.
            loginInfo?.session?.let {
                ticket = it.wpsSid
            }
        } catch (e: CommonErrorException) {
            throw e
        } catch (e: Exception) {
            WLog.i("AuthUtil", Log.getStackTraceString(e))
            return ""
        }
        return ticket
    }

    /**
     * Like requestTicket, this returns null when there is no SsidInfo and "" on a non-server
     * exception.
     */
    fun fetchSession(appId: String?, authCode: String?): String? {
        var session: String? = null
        try {
            val ssidInfo: SsidInfo? =
                KIMRequestService.getInstance().verifyThirdParty(appId, authCode)
            ssidInfo?.let {
                session = it.ssid
            }
        } catch (e: CommonErrorException) {
            throw e
        } catch (e: Exception) {
            WLog.i("AuthUtil", Log.getStackTraceString(e))
            return ""
        }
        return session
    }

    fun activate(appId: String, authCode: String, callback: AuthCallback) {
        // Returns at once; the callback is invoked later on an executor thread, not on the
        // caller's thread.
        KIMThreadManager.getInstance().executor.execute(ActivateTask(appId, authCode, callback))
    }

    interface AuthCallback {
        fun onSuccess(ticket: String)
        fun onFail(reason: String)
    }

    // Exchanges the auth code for a session, resolves the user and requests a ticket
    private class ActivateTask(
        private val appId: String,
        private val authCode: String,
        private val callback: AuthCallback
    ) : Runnable {
        override fun run() {
            try {
                val token = fetchSession(appId, authCode)

                // The session from the first step is also used as the token for the user lookup
                // and the ticket login.
                if (token.isNullOrEmpty()) {
                    callback.onFail("unknown:1")
                    return
                }

                val userId = getUserId(token)
                // Only null stops here. A userId of 0, meaning no user was found, still goes on to
                // requestTicket.
                if (userId == null) {
                    callback.onFail("unknown:2")
                    return
                }

                val ticket = requestTicket(userId, token)
                // Catches both the null and the "" failure results of requestTicket as reason
                // "unknown:3".
                if (ticket.isNullOrEmpty()) {
                    callback.onFail("unknown:3")
                    return
                }
                callback.onSuccess(ticket)
            } catch (e: CommonErrorException) {
                // Server errors raised in any of the three steps end up here with their own
                // message.
                callback.onFail(e.msg)
            } catch (e: Exception) {
                WLog.i("AuthUtil", "active fail:" + LogUtil.getStackTraceString(e))
            }

        }
    }
}
