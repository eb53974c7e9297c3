/*
 * One no-argument hook for callers told that some work has completed.
 */
package com.gl.music.callbacks;

public interface SimpleCallback {
    void onComplete();
}
