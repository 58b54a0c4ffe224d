/*
 * Base for the NSX document parsers. parse is the public entry point and forwards to the doParse
 * that each subclass supplies.
 */
package com.draratro.snei.vu.nsx;

import java.io.InputStream;

/**
 * Parses one kind of NSX XML document into its data object.
 *
 * @param <T> the data object.
 */
public abstract class NSXXmlParser<T> {

    /**
     * @return the parsed object, or null when the document cannot be read.
     */
    public T parse(InputStream in) {
        // The stream is left open; the caller that opened it must close it.
        return doParse(in);
    }

    protected abstract T doParse(InputStream in);
}
