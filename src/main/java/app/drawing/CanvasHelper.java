package app.drawing;

import android.graphics.Canvas;

public abstract class CanvasHelper {
    public interface DrawCallback {
        void draw(Canvas canvas);
    }

    /**
     * Passes the bounds and alpha straight to Canvas.saveLayerAlpha and returns its save count for
     * a later restoreToCount.
     */
    public static int saveLayerAlpha(Canvas canvas, float f, float f2, float f3, float f4, int i) {
        return canvas.saveLayerAlpha(f, f2, f3, f4, i);
    }
}
