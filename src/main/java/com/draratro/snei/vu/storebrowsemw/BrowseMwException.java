/*
 * A checked exception for failures inside the browse middleware. It wraps either a message or a
 * cause.
 */
package com.draratro.snei.vu.storebrowsemw;

/**
 * A fault of the browse middleware itself: no account info in the native session, an unsupported
 * call, or a cached listing that could not be mended. Errors the store answers with reach the
 * caller as NativeServerException instead, with their code.
 */
public class BrowseMwException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The protected constructors mean only this package and its subclasses can raise it; callers
     * only catch it.
     */
    protected BrowseMwException(String message) {
        super(message);
    }

    protected BrowseMwException(Exception cause) {
        super(cause);
    }
}
