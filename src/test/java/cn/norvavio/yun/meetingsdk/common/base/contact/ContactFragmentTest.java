/*
 * Drives ContactFragment through its JavaScript bridge under Robolectric. show() opens the dialog
 * fragment and idles the main looper so its web view and view model exist. Each test then calls
 * MeetingJSInterface.invoke as the page would. It checks what reaches the select callback, whether
 * the fragment closes, and what script the fragment evaluates back into its web view.
 */
package cn.norvavio.yun.meetingsdk.common.base.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingsdk.bean.MembersBean;
import cn.norvavio.yun.meetingsdk.web.js.MeetingJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own resumed activity and
     * FragmentManager.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    /**
     * Registers picked::add as the select callback, so each selection the fragment reports appends
     * one member list to picked. The pending transactions and the looper idle must run before a
     * test reads fragment.viewModel or webContainer.
     */
    private ContactFragment show(List<List<MembersBean>> picked) {
        ContactFragment fragment = ContactFragment.newInstance("https://meeting.example/contact", "sid", "ua", false, "");
        fragment.setSelectCallback(picked::add);
        fragment.show(activity.getSupportFragmentManager(), "contact");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void membersSelectedMessageReachesTheSelectCallbackAndClosesThePage() {
        List<List<MembersBean>> picked = new ArrayList<>();
        ContactFragment fragment = show(picked);
        MeetingJSInterface js = fragment.viewModel.getMeetingJSInterface();

        // Project "yun", method webMessage and a members_selected event with one member. After
        // idling, the callback gets a one-element list with userid 7, name Ann and companyid 3,
        // and the fragment is no longer added.
        js.invoke("yun", "webMessage", "{\"event\":\"members_selected\",\"data\":{\"members\":"
                + "[{\"userid\":7,\"name\":\"Ann\",\"avatar\":\"a.png\",\"companyid\":3}]}}", "cb1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picked.size());
        MembersBean member = picked.get(0).get(0);
        assertEquals(7, member.userid);
        assertEquals("Ann", member.name);
        assertEquals(3, member.companyid);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void unknownMethodIsAnsweredAsNotExistingAndOtherProjectsAreIgnored() {
        List<List<MembersBean>> picked = new ArrayList<>();
        ContactFragment fragment = show(picked);
        ShadowWebView web = shadowOf(findWebView(fragment.webContainer));

        // A call for another project must not select anything or close the page. An unknown method
        // on the yun project is answered through the web view instead.
        fragment.viewModel.getMeetingJSInterface().invoke("other", "webMessage",
                "{\"event\":\"members_selected\"}", "cb0");
        fragment.viewModel.getMeetingJSInterface().invoke("yun", "noSuchMethod", "{}", "cb2");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picked.isEmpty());
        assertTrue(fragment.isAdded());
        assertNotNull(web.getLastEvaluatedJavascript());
        // The reply is guarded by window["cb2"]&&, so the page's callback runs only if it still
        // exists. The payload names api_not_exist.
        assertTrue(web.getLastEvaluatedJavascript().startsWith("window[\"cb2\"]&&window[\"cb2\"]("));
        assertTrue(web.getLastEvaluatedJavascript().contains("api_not_exist"));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
