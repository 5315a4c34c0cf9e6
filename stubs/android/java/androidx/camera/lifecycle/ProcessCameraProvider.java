package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraX's process camera provider (CameraX is not served here): one per process,
 * ready at once, binding use cases to a lifecycle owner and unbinding them when that owner is
 * destroyed. No camera hardware is opened. Only the members the app calls.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind to a destroyed lifecycle");
        }
        for (UseCase useCase : useCases) {
            if (!bound.contains(useCase)) {
                bound.add(useCase);
                notifyBound(useCase, true);
            }
        }
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner source) {
                for (UseCase useCase : useCases) {
                    if (bound.remove(useCase)) {
                        notifyBound(useCase, false);
                    }
                }
            }
        });
    }

    public void unbindAll() {
        List<UseCase> was = new ArrayList<>(bound);
        bound.clear();
        for (UseCase useCase : was) {
            notifyBound(useCase, false);
        }
    }

    private static void notifyBound(UseCase useCase, boolean isBound) {
        if (useCase instanceof androidx.camera.core.Preview) {
            ((androidx.camera.core.Preview) useCase).onBound(isBound);
        }
    }
}
