/*
 * Fixed set of three activation kinds, each carrying the string code "1", "2" or "3" that getType
 * returns.
 */
package com.draratro.snei.np.nativeclient.api;

public enum ActivationType {
    PSN_GAME ("1"),
    MARLIN_VIDEO_COMIC ("2"),
    MUSIC ("3");

    private ActivationType (String type) {
        this.type = type;
    }

    /**
     * type
     */
    private String type = null;

    /**
     * getter
     */
    public String getType() {
        return this.type;
    }
}
