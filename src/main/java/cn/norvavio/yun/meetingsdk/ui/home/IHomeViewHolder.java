package cn.norvavio.yun.meetingsdk.ui.home;

import androidx.fragment.app.Fragment;

/**
 * The home screen's pad or phone holder: the page it shows, told when the screen turns.
 */
public interface IHomeViewHolder {
    Fragment getFragment();

    void handleScreenChange(boolean isPortrait);
}
