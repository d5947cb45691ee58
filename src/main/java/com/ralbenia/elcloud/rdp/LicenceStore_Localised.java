package com.ralbenia.elcloud.rdp;

import java.util.prefs.Preferences;

public class LicenceStore_Localised extends LicenceStore {

    /**
     * Load licence
     *
     * @return Licence data, or null if no licence was found
     */
    @Override
    public byte[] load_licence() {
        // Keeps the licence in java.util.prefs under this class's package node, keyed per host
        // like the file version. An absent key returns null.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        return prefs.getByteArray("licence." + Options.hostname, null);
    }

    /**
     * Save licence
     *
     * @param databytes Licence data
     */
    @Override
    public void save_licence(byte databytes[]) {
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        prefs.putByteArray("licence." + Options.hostname, databytes);
    }
}
