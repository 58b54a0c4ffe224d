package com.draratro.snei.np.nativeclient.api;

/**
 * ConsoleType enum class
 */
public enum ConsoleType {

    /**
     * PS3 console
     */
    PS3 ("0"),

    /**
     * PSP console
     */
    PSP ("1"),

    /**
     * PC application
     */
    PCAPP ("3"),

    /**
     * BIVL device
     */
    BIVL ("4"),

    /**
     * Xperia device
     */
    Xperia ("5");

    /**
     * constructor
     * @param type
     */
    private ConsoleType (String type) {
        // getType returns the code string, e.g. Xperia gives "5". The codes are not contiguous: no
        // constant uses "2".
        this.type = type;
    }

    /**
     * type
     */
    private String type = null;

    /**
     * @return type
     */
    public String getType() {
        return this.type;
    }
}
