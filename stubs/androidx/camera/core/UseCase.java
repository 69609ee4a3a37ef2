// Stand-in for CameraX UseCase: something bound to a camera (preview, capture, analysis).
package androidx.camera.core;

public abstract class UseCase {
    private boolean bound;

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
