package com.velravik.video.opengl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.velravik.video.sdk.player.VelravikPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plain renderer: no GL drawing; the view paints the player's last frame. It hangs itself on the
 * view's tag, where the callers pick it up.
 */
public class GlRenderer implements GLSurfaceView.Renderer {
    private final VelravikPlayer player;

    public GlRenderer(MyGlSurfaceView view, VelravikPlayer player) {
        this.player = player;
        view.setTag(this);
    }

    Bitmap getFrame() {
        return player.getScreenshot();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
