package app.meeting.fragment;

/**
 * A screen's view holder, bound to its view model once the fragment's view exists.
 */
public interface ViewModelListener {
    void onViewCreated(Object data);

    /**
     * @return true when the holder took the back press; by default it does not
     */
    default boolean onFragmentBackPressed() {
        return false;
    }
}
