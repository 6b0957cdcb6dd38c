/* Stand-in for xUtils' HttpHandler (xUtils is not served by any registry): the handle of a running
 * request. pause() holds the transfer until resume(); cancel() stops it and no further callback is
 * made. */
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    private volatile boolean paused;
    private volatile boolean cancelled;

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
