/*
 * Stand-in for the maker's ticket library, which no registry serves: only the members the app
 * calls. A ticket is the auth stand-in's binary form (see TCMLite).
 */
package net.playstation.np.ticket;

public class Ticket {

    private final byte[] binary;
    private final long issuedDate;
    private final long notOnOrAfterDate;

    public Ticket(byte[] binary, long issuedDate, long notOnOrAfterDate) {
        this.binary = binary.clone();
        this.issuedDate = issuedDate;
        this.notOnOrAfterDate = notOnOrAfterDate;
    }

    /** @return the whole ticket as it was received. */
    public byte[] getBinary() {
        return binary.clone();
    }

    /** @return when the ticket was issued, in epoch milliseconds. */
    public long getIssuedDate() {
        return issuedDate;
    }

    /** @return the first instant the ticket is no longer valid, in epoch milliseconds. */
    public long getNotOnOrAfterDate() {
        return notOnOrAfterDate;
    }
}
