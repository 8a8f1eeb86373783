package com.evvenia.gup.api;

/**
 * Who started a login step; the screens pass UI.
 */
public enum GiantInvocation {
    UI
}
