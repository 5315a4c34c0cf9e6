package androidx.camera.core;

/**
 * Stand-in for CameraX's preview use case (CameraX is not served here). No camera frames exist:
 * once bound to a camera it asks its surface provider for a surface, and that is all.
 */
public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Called by the camera provider when this use case is bound to, or unbound from, a camera. */
    public void onBound(boolean bound) {
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(bound);
        }
    }

    /** Where the preview draws: the stand-in only says whether a camera streams into it. */
    public interface SurfaceProvider {
        void onSurfaceRequested(boolean streaming);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
