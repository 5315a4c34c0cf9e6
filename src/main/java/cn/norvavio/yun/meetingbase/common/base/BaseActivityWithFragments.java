package cn.norvavio.yun.meetingbase.common.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Activity whose screens are fragments stacked in one container. Back goes first to the top
 * fragment when it listens for it, then pops the stack, and closes the activity on its last screen.
 */
public abstract class BaseActivityWithFragments extends FragmentActivity {

    public interface BackPressListener {
        /**
         * @return true when the fragment used the back press
         */
        boolean onFragmentBackPressed();
    }

    public abstract int getContainerId();

    public Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        if (top instanceof BackPressListener && ((BackPressListener) top).onFragmentBackPressed()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        super.onBackPressed();
    }
}
