/*
 * A debug screen that loads a fixed meeting web page in a WebView and, after each main-page load
 * that had no error, reads the cookies the WebView holds for that URL. It shows the server_branch
 * cookie and the whole cookie map. onCreateView must bind the three views before onViewCreated
 * calls initWebView, because the client callbacks write to them. Tapping the done menu item copies
 * the displayed branch into the activity-scoped DevelopViewModel and then navigates up.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopViewModel
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.WebViewUtil
import cn.norvavio.yun.meetingsdk.R

class BranchSwitchFragment : Fragment() {
    companion object {
        /**
         * Prefix for the println trace lines written by the WebViewClient callbacks.
         */
        const val TAG = "BranchSwitchFragment"
    }

    /**
     * Scoped to the hosting activity, so other fragments in the same activity see the branch
     * written here.
     */
    private val devViewModel by activityViewModels<DevelopViewModel>()

    /**
     * Reset at each page start and set by a main page load error. Cookies are read only when no error was
     * seen since the last start.
     */
    private var mIsError = false

    /**
     * These lateinit views are assigned in onCreateView, and reading one before that throws.
     */
    private lateinit var debugWebView: WebView
    private lateinit var tvServerBranch: TextView
    private lateinit var tvHttpCookie: TextView
    private fun initWebView() {
        WebViewUtil.initWebView(debugWebView)
        debugWebView.clearHistory()
        debugWebView.loadUrl("https://meeting.example/meeting/view/homepage/feedback?source=homepage")
        debugWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                println("$TAG,onPageStarted: $url")
                mIsError = false
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                super.onReceivedError(view, request, error)
                println("$TAG,onReceivedError: $error")
                // Subresource failures, such as images or scripts, are ignored so they do not
                // block the cookie read for an otherwise loaded page.
                if (request.isForMainFrame) {
                    mIsError = true
                }
            }

            // The deprecated String overload only logs; the default super result of false lets the
            // WebView load the URL itself.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                println("$TAG,shouldOverrideUrlLoading: $url")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                println("$TAG,onPageFinished: $url  mIsError=$mIsError")
                // Pages whose main frame failed keep the previously shown branch and cookie text.
                if (!mIsError) {
                    // The map may be null, and then the server_branch step is skipped and the
                    // cookie line reads "httpCookies:null".
                    val cookieMap = CommonUtil.getCookies(CookieManager.getInstance().getCookie(url))
                    // When the cookie lacks a server_branch key, the branch view keeps its earlier
                    // value, which the done action may then publish.
                    cookieMap?.get("server_branch")?.let {
                        tvServerBranch.text = it
                    }
                    tvHttpCookie.text = "httpCookies:$cookieMap"
                    println("$TAG,cookieMap: $cookieMap")
                }
                super.onPageFinished(view, url)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view =
            inflater.inflate(R.layout.meetingcommon_fragment_branch_switch, container, false)
        debugWebView = view.findViewById(R.id.meetingcommon_debug_webview)
        tvServerBranch = view.findViewById(R.id.tv_server_branch)
        tvHttpCookie = view.findViewById(R.id.tv_http_cookies)
        // Without this flag the two menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items added by the activity or other fragments, so only this screen's menu shows.
        menu.clear()
        inflater.inflate(R.menu.meetingcommon_branch_menu_item, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            // An empty branch leaves the view model untouched, but navigation up still happens.
            if (!TextUtils.isEmpty(tvServerBranch.text)) {
                devViewModel.getMWebServerBranch().value = tvServerBranch.text.toString()
            }
            findNavController().navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }
}
