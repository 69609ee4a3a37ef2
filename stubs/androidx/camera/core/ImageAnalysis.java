// Stand-in for CameraX ImageAnalysis: keeps the analyzer that camera frames would be given to (none come here).
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        executor = null;
        analyzer = null;
    }

    // Hands one frame to the analyzer on its executor
    public void deliver(ImageProxy image) {
        if (analyzer != null && executor != null) {
            Analyzer a = analyzer;
            executor.execute(() -> a.analyze(image));
        }
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
