/*
 * Stand-in for the device's Marlin DRM (MediaDrm with the Marlin scheme), which Robolectric has
 * no model of: a Robolectric shadow that answers the device properties the app reads, for one
 * device with a live key, and the licence service's requests in the JSON forms of InitDataCreater
 * and RequestParser. The device is registered with no service and holds no licence: a property
 * query answers "Not Registered"; an action token's key request is an HTTP POST to the first URL
 * written in the token; every server response is taken as a refusal (DeniedByServerException with
 * the server's reason), since no stand-in server grants; stored keys are never found.
 */
package standin.device;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(MediaDrm.class)
public class ShadowMarlinMediaDrm {

    /** The device's unique id, as the Marlin agent reports it. */
    public static final String DUID = "4d4e4643000100020003000400050006";

    private static final AtomicInteger NEXT_SESSION = new AtomicInteger(1);
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"']+");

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

    @Implementation
    protected byte[] openSessionNative(int level) {
        return ("session-" + NEXT_SESSION.getAndIncrement()).getBytes(StandardCharsets.US_ASCII);
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) {
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType,
            int keyType, HashMap<String, String> optionalParameters) {
        try {
            JSONObject in = new JSONObject(new String(init, StandardCharsets.UTF_8));
            JSONObject out = new JSONObject();
            String url = null;
            if ("application/vnd.marlin.drm.metadata.property".equals(mimeType)) {
                out.put("type", "property").put("property", "Not Registered");
            } else if (mimeType.startsWith("application/vnd.marlin.drm.actiontoken+xml+")) {
                byte[] token = Base64.decode(in.getString("actionToken"), Base64.DEFAULT);
                Matcher m = URL.matcher(new String(token, StandardCharsets.UTF_8));
                if (!m.find()) {
                    throw new IllegalArgumentException("action token names no server");
                }
                url = m.group();
                JSONObject body = new JSONObject()
                        .put("operation", mimeType.substring(mimeType.lastIndexOf('+') + 1))
                        .put("duid", DUID)
                        .put("accountId", optionalParameters.get("account.id"))
                        .put("serviceId", optionalParameters.get("service.id"))
                        .put("actionToken", in.getString("actionToken"));
                out.put("type", "httpRequest").put("remaining_step", 1).put("url", url)
                        .put("method", "POST")
                        .put("request", Base64.encodeToString(
                                body.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                        .put("header_list", new JSONObject().put("Content-Type", "application/json"));
            } else {
                throw new IllegalArgumentException("unknown mime type " + mimeType);
            }
            MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
            ReflectionHelpers.setField(request, "mData", out.toString().getBytes(StandardCharsets.UTF_8));
            ReflectionHelpers.setField(request, "mDefaultUrl", url);
            return request;
        } catch (JSONException e) {
            throw new IllegalArgumentException("init data is not JSON", e);
        }
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response)
            throws DeniedByServerException {
        String reason = "no response";
        try {
            JSONObject in = new JSONObject(new String(response, StandardCharsets.UTF_8));
            if (in.has("response")) {
                String body = new String(Base64.decode(in.getString("response"), Base64.DEFAULT),
                        StandardCharsets.UTF_8).trim().replace("\u0000", "");
                reason = new JSONObject(body).optString("reason", "refused");
            } else {
                reason = "no response (HTTP " + in.optInt("status") + ")";
            }
        } catch (JSONException e) {
            reason = "unreadable response";
        }
        throw new DeniedByServerException(reason);
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        throw new IllegalArgumentException("no licence stored for this key set");
    }
}
