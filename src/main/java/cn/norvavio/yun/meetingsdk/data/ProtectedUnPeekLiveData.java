/*
 * Wraps LiveData so that each observer is called at most once per setValue and is not handed the
 * value that was current when it subscribed. dispatchedFlags keys observers by identity hash:
 * registering sets a new key to true, setValue resets every key to false before dispatching, and
 * each wrapped observer sets its own key back to true on first delivery. observe goes through the
 * plain LifecycleOwner path, while observeSafely and observeWithLifecycle route through
 * AtLeastDestroyObserver and hand the final call to MeetingHandler.postTask. Null values are
 * dropped unless allowNullValue is set.
 */
package cn.norvavio.yun.meetingsdk.data;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import cn.norvavio.yun.meetingbase.MeetingHandler;
import cn.norvavio.yun.meetingsdk.data.observer.AtLeastDestroyObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 每个观察者对同一次setValue只会收到一次回调的LiveData
 */
public class ProtectedUnPeekLiveData<T> extends LiveData<T> {
    /**
     * Identity hash of an observer mapped to whether it has already had the current value; entries
     * are added on registration and not removed anywhere in this class.
     */
    public final HashMap<Integer, Boolean> dispatchedFlags = new HashMap<>();
    public boolean allowNullValue = false;
    public Handler handler;

    public void setAllowNullValue(boolean allowNullValue) {
        this.allowNullValue = allowNullValue;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        Integer obsId = System.identityHashCode(observer);
        observeById(obsId, owner, observer);
    }

    @Override
    public void setValue(T value) {
        // A rejected null leaves both the flags and the stored value untouched, so no observer
        // hears anything.
        if (value != null || allowNullValue) {
            Set<Map.Entry<Integer, Boolean>> flags = dispatchedFlags.entrySet();
            for (Map.Entry<Integer, Boolean> entry : flags) {
                entry.setValue(false);
            }
            super.setValue(value);
        }
    }

    @Override
    public void postValue(final T value) {
        // Off the main thread the value goes through a lazily created main-looper Handler, so
        // values from postValue reach setValue and its flag reset on the main thread.
        final boolean mainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (mainThread) {
            setValue(value);
        } else {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(() -> dispatchValue(value));
        }
    }

    public void observeSafely(LifecycleOwner owner, Observer<? super T> observer) {
        observeWithLifecycle(owner, observer, false);
    }

    public void observeWithLifecycle(LifecycleOwner owner,
                                     Observer<? super T> observer,
                                     boolean dropWhenInactive) {
        Integer obsId = System.identityHashCode(observer);

        // Only a new key is set to true, which makes the wrapper skip the value LiveData replays
        // on registration; an observer already known keeps its current flag.
        if (dispatchedFlags.get(obsId) == null) {
            dispatchedFlags.put(obsId, true);
        }

        AtLeastDestroyObserver.observeWhileAlive(this, owner, value ->
                dispatchLater(obsId, observer, value), dropWhenInactive);
    }

    private void dispatchValue(T value) {
        setValue(value);
    }

    private void dispatchLater(Integer obsId, Observer<? super T> observer,
                               Object value) {
        // Same one-shot check as dispatchOnce, but the flag is set now while the observer call
        // itself is queued through MeetingHandler.
        if (dispatchedFlags.get(obsId)) {
            return;
        }

        dispatchedFlags.put(obsId, true);
        MeetingHandler.postTask(() -> dispatchToObserver(value, observer));

    }

    private void dispatchToObserver(Object value, Observer observer) {
        try {
            if (value != null || allowNullValue) {
                observer.onChanged(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void observeById(Integer obsId, LifecycleOwner owner, Observer<? super T> observer) {
        if (dispatchedFlags.get(obsId) == null) {
            dispatchedFlags.put(obsId, true);
        }
        super.observe(owner, (T t) -> dispatchOnce(obsId, observer, t));
    }

    private void dispatchOnce(Integer id, Observer observer, Object value) {
        // Example: after setValue(x) every flag is false; the first wrapper call for id 7 sets it
        // true and delivers x, and any further call for id 7, such as from a second registration
        // of the same observer object, returns here until the next setValue.
        if (dispatchedFlags.get(id)) {
            return;
        }

        dispatchedFlags.put(id, true);

        if (value != null || allowNullValue) {
            try {
                observer.onChanged(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
