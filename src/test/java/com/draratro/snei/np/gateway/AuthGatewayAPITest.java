/*
 * Signs in through AuthGatewayAPI against the servers that StandInServers starts before each test.
 * One test signs in with the right password and checks the ticket's dates. The other uses a wrong
 * password and checks the reason code that the gateway returns.
 */
package com.draratro.snei.np.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.playstation.np.ticket.Ticket;

import org.junit.Before;
import org.junit.Test;

import standin.server.StandInServers;

/** The sign-in gateway over HTTPS to the stand-in. */
public class AuthGatewayAPITest {

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
    }

    @Test
    public void signInGetsATicketThatIsValidForAWhile() throws Exception {
        // The clock is read before execute, so the issued date can be checked against it; the 1000
        // ms slack below allows a small gap between the two readings.
        long before = System.currentTimeMillis();
        AuthGatewayAPI api = new AuthGatewayAPI("np", 90000, 90000, "en", "4.0");
        api.setParams("ada@example.com", "harbour-2012", "console-1", "service-1", "urn:service-entity:mobilevideo");
        api.execute();
        Ticket ticket = api.getTicket();
        assertTrue(ticket.getIssuedDate() >= before - 1000);
        // The ticket must end strictly after it was issued, so it has a validity period of more
        // than zero.
        assertTrue(ticket.getNotOnOrAfterDate() > ticket.getIssuedDate());
        // getIssueDate is the same instant as the ticket's issued date, in milliseconds.
        assertEquals(ticket.getIssuedDate(), api.getIssueDate().getTime());
    }

    @Test
    public void wrongPasswordIsRefusedWithItsReasonCode() throws Exception {
        AuthGatewayAPI api = new AuthGatewayAPI("np", 90000, 90000, "en", "4.0");
        api.setParams("ada@example.com", "wrong", "console-1", "service-1", "urn:service-entity:mobilevideo");
        try {
            api.execute();
            fail();
        } catch (GatewayServerException e) {
            // A refused sign-in arrives as a GatewayServerException carrying the gateway's reason
            // code, not as a ticket.
            assertEquals(ReasonCode.REASON_CODE_21, e.getReasonCode());
        }
    }
}
