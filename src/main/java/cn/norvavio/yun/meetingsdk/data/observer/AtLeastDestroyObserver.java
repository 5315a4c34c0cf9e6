/*
 * Forwards every value of a LiveData to one observer for as long as a LifecycleOwner lives,
 * instead of only while it is started. The constructor subscribes with observeForever and also
 * watches the owner's lifecycle; onChanged delivers at once when the owner is at least CREATED and
 * otherwise queues the value, and the queue is replayed on ON_START or ON_RESUME. onDestroy
 * detaches from both the source and the lifecycle and drops the queue and the observer. With
 * dropWhenInactive set, values arriving below CREATED are discarded instead of queued.
 */
package cn.norvavio.yun.meetingsdk.data.observer;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import cn.norvavio.yun.meetingbase.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 只要owner没有销毁，就会一直监听数据
 */
public class AtLeastDestroyObserver<T> implements DefaultLifecycleObserver, Observer<T> {

    public Observer<? super T> observer;
    public LifecycleOwner owner;
    /**
     * Values received while the owner was below CREATED, kept in arrival order until flushPending
     * replays them.
     */
    public final LinkedList<T> pendingValues = new LinkedList<>();
    public boolean dropWhenInactive = false;

    public AtLeastDestroyObserver(LiveData<T> source, LifecycleOwner owner,
                                  Observer<? super T> observer, boolean dropWhenInactive) {
        this.source = source;
        this.owner = owner;
        this.observer = observer;
        this.owner.getLifecycle().addObserver(this);
        this.source.observeForever(this);
        this.dropWhenInactive = dropWhenInactive;
    }

    public LiveData<T> source;

    @Override
    public void onChanged(T t) {
        // CREATED, STARTED and RESUMED all pass, so values are queued only while the owner is
        // still INITIALIZED or has no owner or lifecycle.
        if (isAtLeastCreated()) {
            dispatchChanged(t);
        } else {
            if (dropWhenInactive) {
                return;
            }
            synchronized (pendingValues) {
                pendingValues.add(t);
            }
        }
    }

    public final boolean isAtLeastCreated() {
        if (owner == null || owner.getLifecycle() == null) {
            return false;
        }
        return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);

    }

    @Override
    public void onResume(LifecycleOwner owner) {
        flushPending(owner, Lifecycle.Event.ON_RESUME);

    }

    @Override
    public void onStart(LifecycleOwner owner) {
        flushPending(owner, Lifecycle.Event.ON_START);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (source != null) {
            source.removeObserver(this);
            source = null;
        }

        if (this.owner != null && this.owner.getLifecycle() != null) {
            this.owner.getLifecycle().removeObserver(this);
            this.owner = null;
        }

        pendingValues.clear();
        observer = null;
    }


    public final void flushPending(LifecycleOwner owner, Lifecycle.Event event) {
        // Ignores events from any owner other than the registered one, including every event after
        // onDestroy has set it to null.
        if (owner != this.owner) {
            return;
        }

        if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
            if (dropWhenInactive) {
                return;
            }

            if (CommonUtil.isListNull(pendingValues)) {
                return;
            }

            // The queue is copied and emptied before replay, so each queued value is dispatched
            // once even though ON_START and ON_RESUME both call this.
            List<T> pendingValue = new ArrayList<>(pendingValues);
            pendingValues.clear();

            for (int i = 0; i < pendingValue.size(); i++) {
                dispatchChanged(pendingValue.get(i));
            }
        }
    }

    public void dispatchChanged(T t) {
        String changedClass = t == null ? "null class" : t.toString();
        Log.d(AtLeastDestroyObserver.class.getSimpleName(), "executeOnChangedEvent()，onChanged event：" + changedClass);

        // After onDestroy the observer is null, so late values are only logged.
        if (observer != null) {
            observer.onChanged(t);
        }
    }

    public static <T> void observeWhileAlive(LiveData<T> source,
                                             LifecycleOwner owner,
                                             Observer<? super T> observer,
                                             boolean dropWhenInactive) {
        // A destroyed owner sends no further onDestroy, so subscribing here would leave an
        // observeForever registration that nothing removes; this returns first instead.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        new AtLeastDestroyObserver<>(source, owner, observer, dropWhenInactive);
    }
}
