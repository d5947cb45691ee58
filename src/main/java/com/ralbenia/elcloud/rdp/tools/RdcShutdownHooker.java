/*
 * Shutdown hook for the client whose shutdown step does nothing.
 */
package com.ralbenia.elcloud.rdp.tools;

/**
 * RDP Client Shutdown Hooker
 */
public class RdcShutdownHooker extends ShutdownHooker {

    public RdcShutdownHooker(String name) {
        super(name);
    }

    public void shutdown() {

    }

}
