/*
 * Stand-in for the maker's ticket library, which no registry serves. It reads the tickets that
 * the auth stand-in (stubs/server) writes, big-endian:
 *   "NPT" | version 1 (byte) | issued (int64 ms) | notOnOrAfter (int64 ms) | subject (u16 length + UTF-8)
 */
package net.playstation.np.tcm;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.playstation.np.ticket.BrokenTicketException;
import net.playstation.np.ticket.Ticket;

public class TCMLite {

    private static final int VERSION = 1;

    private TCMLite() {
    }

    /**
     * Reads a ticket's fields without checking its signature.
     */
    public static Ticket getInformationWithoutVerify(byte[] data)
            throws BrokenTicketException, UnsupportedVersionException {
        if (data == null || data.length < 4 || data[0] != 'N' || data[1] != 'P' || data[2] != 'T') {
            throw new BrokenTicketException("not a ticket");
        }
        if (data[3] != VERSION) {
            throw new UnsupportedVersionException("ticket version " + data[3]);
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data, 4, data.length - 4);
            long issued = buffer.getLong();
            long notOnOrAfter = buffer.getLong();
            int subjectLength = buffer.getShort() & 0xFFFF;
            buffer.position(buffer.position() + subjectLength);
            if (buffer.hasRemaining() || notOnOrAfter < issued) {
                throw new BrokenTicketException("inconsistent ticket");
            }
            return new Ticket(data, issued, notOnOrAfter);
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new BrokenTicketException("truncated ticket");
        }
    }
}
