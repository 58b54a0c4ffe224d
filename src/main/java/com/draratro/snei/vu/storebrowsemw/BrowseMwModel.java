/*
 * Holds a mutable id and a single string metadata map. The named getters and setters are thin
 * views over fixed MetaKeyName_* keys, so writing a value through set with one of those keys also
 * changes what getName, getType or getImageUrl return.
 */
package com.draratro.snei.vu.storebrowsemw;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the browse models (products, categories and listing entries): an id and one metadata map
 * of strings. Name, type and image URL live in that map under BrowseMwNativeConstants'
 * MetaKeyName_* keys, so getName() and get("name") read the same value.
 */
public class BrowseMwModel {

    /**
     * The id is not final, because models are filled in after construction through setId.
     */
    private String mId;
    private final Map<String, String> mMetadata = new HashMap<String, String>();

    public String getId() {
        return mId;
    }

    /**
     * Only subclasses and this package may set the id, so callers cannot re-key a model.
     */
    protected void setId(String id) {
        mId = id;
    }

    public String getName() {
        return get(BrowseMwNativeConstants.MetaKeyName_Name);
    }

    /**
     * Stores the name under the shared key, so get(MetaKeyName_Name) returns the same value as
     * getName().
     */
    protected void setName(String name) {
        set(BrowseMwNativeConstants.MetaKeyName_Name, name);
    }

    public String getType() {
        return get(BrowseMwNativeConstants.MetaKeyName_Type);
    }

    protected void setType(String type) {
        set(BrowseMwNativeConstants.MetaKeyName_Type, type);
    }

    public String getImageUrl() {
        return get(BrowseMwNativeConstants.MetaKeyName_ImageUrl);
    }

    protected void setImageUrl(String imageUrl) {
        set(BrowseMwNativeConstants.MetaKeyName_ImageUrl, imageUrl);
    }

    /**
     * Returns null for a key that was never set.
     */
    public String get(String key) {
        return mMetadata.get(key);
    }

    /**
     * Public because the store screens add their own keys to listing entries (price, runtime).
     */
    public void set(String key, String value) {
        // Overwrites any value already stored, including the name, type and image URL keys.
        mMetadata.put(key, value);
    }

    /**
     * A protected alias for set, used by code that fills in metadata.
     */
    protected void setMetadata(String key, String value) {
        set(key, value);
    }
}
