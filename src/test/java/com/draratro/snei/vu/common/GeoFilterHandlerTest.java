/*
 * Builds the handler from the application and asks the synchronous check about two countries over
 * StandInServers: GB must give GEOFILTER_OK and JP must give GEOFILTER_NG.
 */
package com.draratro.snei.vu.common;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServers;

/** The geo filter over plain HTTP to the stand-in CDN, on a user (commercial) build. */
@RunWith(RobolectricTestRunner.class)
public class GeoFilterHandlerTest {

    @Test
    public void aCatalogueCountryPassesAndAnyOtherIsBlocked() throws Exception {
        // The servers must be running before the check, because it makes its request
        // synchronously.
        StandInServers.start();
        GeoFilterHandler handler = new GeoFilterHandler(RuntimeEnvironment.getApplication());

        assertEquals(GeoFilterInterface.GEOFILTER_OK, handler.checkGeoFilterSynchronous("GB"));
        assertEquals(GeoFilterInterface.GEOFILTER_NG, handler.checkGeoFilterSynchronous("JP"));
    }
}
