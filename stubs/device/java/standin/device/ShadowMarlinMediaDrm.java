/*
 * Stand-in for the device's Marlin DRM (MediaDrm with the Marlin scheme), which Robolectric has
 * no model of: a Robolectric shadow that answers the device properties the app reads, for one
 * device with a live key.
 */
package standin.device;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaDrm.class)
public class ShadowMarlinMediaDrm {

    /** The device's unique id, as the Marlin agent reports it. */
    public static final String DUID = "4d4e4643000100020003000400050006";

    @Implementation
    protected String getPropertyString(String propertyName) {
        switch (propertyName) {
        case "duid":
            return DUID;
        case "keytype":
            return "LIVE";
        case "pacs":
            return "urn:marlin:organization:semc:stand-in";
        default:
            return "";
        }
    }
}
