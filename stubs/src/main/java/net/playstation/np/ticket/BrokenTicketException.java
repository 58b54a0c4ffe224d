/*
 * Stand-in for the maker's ticket library: a ticket whose bytes cannot be read.
 */
package net.playstation.np.ticket;

public class BrokenTicketException extends Exception {

    private static final long serialVersionUID = 1L;

    public BrokenTicketException(String message) {
        super(message);
    }
}
