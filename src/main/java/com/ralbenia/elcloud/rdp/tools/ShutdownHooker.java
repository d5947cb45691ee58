/*
 * Shutdown-hook thread base: start() calls shutdown() on the calling thread, then starts a thread
 * whose run is empty.
 */
package com.ralbenia.elcloud.rdp.tools;

public abstract class ShutdownHooker extends Thread {

    public ShutdownHooker(String name) {
        super(name);
    }

    public void run() {
    }

    public void start() {
        shutdown();
        super.start();
    }

    public abstract void shutdown();
}
