// Stand-in for CameraX ProcessCameraProvider: binds use cases to a camera the system's CameraManager lists for
// the wanted lens (none: IllegalArgumentException, as CameraX does); unbinds on ON_DESTROY.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider sInstance;

    private final Context context;
    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The returned future is already complete here. In CameraX it completes only after the
     * asynchronous camera initialization.
     */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProcessCameraProvider(context);
        }
        SettableFuture<ProcessCameraProvider> future = SettableFuture.create();
        future.set(sInstance);
        return future;
    }

    public boolean isBound(UseCase useCase) {
        return bound.contains(useCase);
    }

    public void unbind(UseCase... useCases) {
        for (UseCase u : useCases) {
            bound.remove(u);
            u.setBound(false);
        }
    }

    public void unbindAll() {
        unbind(bound.toArray(new UseCase[0]));
    }

    /**
     * In this stub there is no main-thread check, and a use case already bound to another
     * lifecycle is simply bound again. CameraX throws IllegalStateException in both cases.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        final String id = findCamera(selector);
        if (id == null) {
            throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case");
        }
        for (UseCase u : useCases) {
            if (!bound.contains(u)) {
                bound.add(u);
            }
            u.setBound(true);
        }
        final List<UseCase> mine = Arrays.asList(useCases);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(mine.toArray(new UseCase[0]));
            }
        });
        final int facing = selector.getLensFacing() == null ? CameraSelector.LENS_FACING_BACK : selector.getLensFacing();
        return new Camera() {
            @Override
            public String getCameraId() {
                return id;
            }

            @Override
            public int getLensFacing() {
                return facing;
            }
        };
    }

    private String findCamera(CameraSelector selector) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (selector.getLensFacing() == null || facing == null) {
                    return id;
                }
                int wanted = selector.getLensFacing() == CameraSelector.LENS_FACING_FRONT
                        ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
                if (facing == wanted) {
                    return id;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
        return null;
    }
}
