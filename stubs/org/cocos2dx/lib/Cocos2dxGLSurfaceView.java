/* Stand-in for the Cocos2d-x engine's GL view: holds the renderer and its pause state (no GL here). */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mRenderer;
    }

    public void setPause(boolean pause) {
        mRenderer.setPaused(pause);
    }
}
