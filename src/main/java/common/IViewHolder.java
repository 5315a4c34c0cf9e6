package common;

import app.meeting.fragment.ViewModelListener;

/**
 * A screen's view holder that shows data of type T and is bound to its view model once the
 * fragment's view exists.
 */
public interface IViewHolder<T> extends ViewModelListener {
}
