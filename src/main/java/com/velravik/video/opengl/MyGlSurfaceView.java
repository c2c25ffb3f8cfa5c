/*
 * Turns GLSurfaceView into an ordinary drawn view: the GL lifecycle hooks are emptied, and
 * requestRender only schedules onDraw, which stretches the renderer's latest frame over the view.
 */
package com.velravik.video.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Plain video view: starts no GL thread and paints its renderer's frame on the view's own canvas.
 */
public class MyGlSurfaceView extends GLSurfaceView {
    private GlRenderer renderer;

    public MyGlSurfaceView(Context context) {
        this(context, null);
    }

    public MyGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SurfaceView turns off its own drawing by default, and without this line onDraw is never
        // called.
        setWillNotDraw(false);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Only stores the renderer and does not call super, so no GL thread starts; a renderer
        // that is not a GlRenderer throws ClassCastException here.
        this.renderer = (GlRenderer) renderer;
    }

    @Override
    public void setRenderMode(int renderMode) {
    }

    @Override
    public void requestRender() {
        // postInvalidate may be called from any thread, so a repaint can be requested off the UI
        // thread.
        postInvalidate();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        // Reports drawing finished at once, so the window does not wait for a frame.
        finishDrawing.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = renderer == null ? null : renderer.getFrame();
        if (frame == null) {
            canvas.drawColor(Color.BLACK);
        } else {
            // A null source rect takes the whole bitmap and scales it to the view's size without
            // keeping its aspect ratio.
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
