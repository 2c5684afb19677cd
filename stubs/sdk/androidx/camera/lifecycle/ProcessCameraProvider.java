// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The provider is ready at once; binding only records the use cases.
 */
public final class ProcessCameraProvider {
    /**
     * bindToLifecycle returns nothing and ignores the owner and selector, whereas CameraX returns
     * the bound Camera and ties the use cases to the owner's lifecycle; here use cases only pile
     * up in a list, twice if bound twice, until unbindAll.
     */
    private static final ProcessCameraProvider instance = new ProcessCameraProvider();

    private final List<UseCase> boundUseCases = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new CompletedFuture<>(instance);
    }

    public synchronized void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                             UseCase... useCases) {
        boundUseCases.addAll(Arrays.asList(useCases));
    }

    public synchronized void unbindAll() {
        boundUseCases.clear();
    }

    private static final class CompletedFuture<V> implements ListenableFuture<V> {
        private final V value;

        CompletedFuture(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
