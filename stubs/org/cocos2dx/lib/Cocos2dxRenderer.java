/* Stand-in for the Cocos2d-x engine's renderer: tracks native init and pause (no GL here). */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    private volatile boolean mNativeInitCompleted;
    private volatile boolean mPaused;

    void handleNativeInit() {
        mNativeInitCompleted = true;
    }

    public boolean isNativeInitCompleted() {
        return mNativeInitCompleted;
    }

    void setPaused(boolean paused) {
        mPaused = paused;
    }

    public boolean isPaused() {
        return mPaused;
    }
}
