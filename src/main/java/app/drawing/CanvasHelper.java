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
    public static int saveLayerAlpha(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }
}
