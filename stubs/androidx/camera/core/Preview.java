// Stand-in for CameraX Preview: keeps the surface provider the preview would draw into.
package androidx.camera.core;

public final class Preview extends UseCase {

    public interface SurfaceProvider {
        void onSurfaceRequested(Object request);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
