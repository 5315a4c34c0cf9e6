package androidx.camera.core;

/**
 * Stand-in for CameraX's use case base (CameraX is not served here): what a lifecycle camera
 * provider binds to a camera.
 */
public abstract class UseCase {
}
