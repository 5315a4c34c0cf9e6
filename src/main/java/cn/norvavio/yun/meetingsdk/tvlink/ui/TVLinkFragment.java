package cn.norvavio.yun.meetingsdk.tvlink.ui;

import androidx.fragment.app.Fragment;

/**
 * The TV link page, which the start page (MeetingStartFragment) goes back to when the TV is
 * disconnected: it looks the page up by this class's name, as tag and back-stack entry. No page
 * in this build opens it (the start page opens once a scanned TV is linked), so the start page
 * finds none and just closes.
 */
public class TVLinkFragment extends Fragment {
}
