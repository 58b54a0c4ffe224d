/*
 * Stand-in for the maker's ticket library: a ticket of a format version it does not read.
 */
package net.playstation.np.tcm;

public class UnsupportedVersionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedVersionException(String message) {
        super(message);
    }
}
