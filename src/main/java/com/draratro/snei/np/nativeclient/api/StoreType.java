/*
 * Maps each store kind to the fixed string id returned by getId.
 */
package com.draratro.snei.np.nativeclient.api;

public enum StoreType {
    GAME("1"), VIDEO("2"), IN_GAME("3"), COMIC("4");
    private String id = null;

    private StoreType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
