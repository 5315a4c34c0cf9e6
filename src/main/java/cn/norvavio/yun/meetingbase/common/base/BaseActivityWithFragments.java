package cn.norvavio.yun.meetingbase.common.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * An activity that offers the back key to its fragments (last added first) before closing.
 */
public class BaseActivityWithFragments extends AppCompatActivity {

    public interface BackPressListener {
        /**
         * @return true when the fragment took the back press
         */
        boolean onFragmentBackPressed();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackPressListener && fragment.isVisible()
                    && ((BackPressListener) fragment).onFragmentBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
