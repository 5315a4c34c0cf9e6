package cn.norvavio.yun.meetingbase.common.base;

/**
 * A presenter bound to the view it reports to.
 */
public class BasePresenter<V> {

    private final V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    public V getViewModel() {
        return view;
    }

    public boolean viewModelAvailable() {
        return view != null;
    }
}
