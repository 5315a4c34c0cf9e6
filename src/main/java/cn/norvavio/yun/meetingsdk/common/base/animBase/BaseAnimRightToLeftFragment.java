package cn.norvavio.yun.meetingsdk.common.base.animBase;

/**
 * A sliding panel that always comes in from the right.
 */
public class BaseAnimRightToLeftFragment extends BaseAnimFragment {

    @Override
    public void begin2Show() {
        setAnimaDirection(1);
        super.begin2Show();
    }
}
