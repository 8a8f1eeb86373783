/* Stand-in for the Cocos2d-x engine's GL view: holds the renderer and its pause state (no GL here). */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /** The surface exists once the view is in a window: the renderer then starts the game's native side. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (!mRenderer.isNativeInitCompleted()) {
                mRenderer.handleNativeInit();
                ((Cocos2dxActivity) getContext()).onNativeInitComplete();
            }
        });
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mRenderer;
    }

    public void setPause(boolean pause) {
        mRenderer.setPaused(pause);
    }
}
