/*
 * Serialises action tokens, property queries, server responses, IPMP data and content ids into the
 * JSON bytes that the DRM plugin reads. Each public method builds a JSONObject through object(),
 * adds its own fields and returns the result of toBytes. A JSONException during a put yields null.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Builds the init data and key responses handed to the Marlin MediaDrm plugin: one JSON object
 * (UTF-8) whose "type" names the form; binary fields are Base64 (no wrap).
 * <ul>
 * <li>actionToken: {"type":"actionToken","actionToken":b64}</li>
 * <li>property: {"type":"property","property":name,"accountId":..,"serviceId":..}</li>
 * <li>response: {"type":"response","status":httpStatus[,"response":b64]}</li>
 * <li>ipmp: {"type":"ipmp","ipmp":b64,"uri":..}</li>
 * <li>pssh: {"type":"pssh","contentId":..}</li>
 * </ul>
 */
public class InitDataCreater {

    public static byte[] getAktionTokenJsonFormat(byte[] actionToken) {
        // A null token yields null, not a JSON object without the field.
        if (actionToken == null) {
            return null;
        }
        return toBytes(object("actionToken", "actionToken", encode(actionToken)));
    }

    public static byte[] getPropertyJsonFormat(String property, String accountId, String serviceId) {
        JSONObject json = object("property", "property", property);
        try {
            // JSONObject.put with a null value removes the key, so a null accountId or serviceId
            // is simply absent from the output.
            json.put("accountId", accountId);
            json.put("serviceId", serviceId);
        } catch (JSONException e) {
            return null;
        }
        return toBytes(json);
    }

    /**
     * @param body the response body, or null; may carry trailing unused bytes of its buffer
     * @param httpStatus the HTTP status, 0 when no response came
     */
    public static byte[] getResponseJsonFormat(byte[] body, int httpStatus) {
        // The status is always written, so a missing response still produces
        // {"type":"response","status":0}. The whole body array is encoded, including its tail.
        JSONObject json = object("response", "status", httpStatus);
        if (body != null) {
            try {
                json.put("response", encode(body));
            } catch (JSONException e) {
                return null;
            }
        }
        return toBytes(json);
    }

    public static byte[] getIPMPJsonFormat(byte[] ipmp, Uri uri, Bundle param) {
        if (ipmp == null) {
            return null;
        }
        JSONObject json = object("ipmp", "ipmp", encode(ipmp));
        try {
            // A null uri removes the key, leaving only type and ipmp.
            json.put("uri", uri != null ? uri.toString() : null);
        } catch (JSONException e) {
            return null;
        }
        return toBytes(json);
    }

    public static byte[] getPSSHJsonFormat(String contentId, Bundle param) {
        // A null contentId leaves only the type field, since put drops null values.
        return toBytes(object("pssh", "contentId", contentId));
    }

    private static JSONObject object(String type, String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put(key, value);
        } catch (JSONException e) {
            // keys are never null here
        }
        return json;
    }

    private static String encode(byte[] data) {
        // NO_WRAP keeps the Base64 text on one line, with no newline inside the JSON string; 3
        // input bytes become 4 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] toBytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
