/*
 * Turns the plugin's byte reply into typed fields. The constructor only keeps the bytes, parse
 * decodes them once as UTF-8 JSON and fills every field, and the getters hand those fields back.
 * Call parse first, and read the getters only after it returns true; before that they hold null or
 * 0.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads what the Marlin MediaDrm plugin returns from getKeyRequest and provideKeyResponse: a
 * JSON object (UTF-8) with "type" ("httpRequest", "license" or "property") and
 * <ul>
 * <li>httpRequest: "remaining_step", "url", "method", "request" (Base64 body, optional),
 * "header_list" (object of header names to values, optional)</li>
 * <li>license: "remaining_step" (0), "license" (the licence text to store)</li>
 * <li>property: "property" (the value asked for)</li>
 * </ul>
 */
public class RequestParser {

    /**
     * Kept as given, not copied; parse reads it again each time it is called.
     */
    private final byte[] mData;
    private String mType;
    private int mRemainingStep;
    private String mUrl;
    private String mMethod;
    private byte[] mRequest;
    private Map<String, String> mHeaderList;
    private String mLicense;
    private String mProperty;

    public RequestParser(byte[] data) {
        mData = data;
    }

    /** @return false when the data is missing, not JSON, or has no type */
    public boolean parse() {
        if (mData == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(new String(mData, StandardCharsets.UTF_8));
            // A missing type ends parsing with false and leaves the later fields unset; every
            // other key is optional.
            mType = json.optString("type", null);
            if (mType == null) {
                return false;
            }
            mRemainingStep = json.optInt("remaining_step", 0);
            mUrl = json.optString("url", null);
            // Missing keys fall back to defaults: remaining_step is 0, url is null and method is
            // POST.
            mMethod = json.optString("method", "POST");
            String request = json.optString("request", null);
            // With no request key the body is an empty array, never null, so callers can send it
            // as is. Base64.decode throws IllegalArgumentException on bad input, which is caught
            // below.
            mRequest = request != null ? Base64.decode(request, Base64.DEFAULT) : new byte[0];
            // A fresh map on each call, so headers never carry over between calls; without
            // header_list it stays empty.
            mHeaderList = new HashMap<String, String>();
            JSONObject headers = json.optJSONObject("header_list");
            if (headers != null) {
                for (Iterator<String> keys = headers.keys(); keys.hasNext();) {
                    String key = keys.next();
                    mHeaderList.put(key, headers.getString(key));
                }
            }
            mLicense = json.optString("license", null);
            mProperty = json.optString("property", null);
            return true;
        } catch (JSONException e) {
            return false;
        } catch (IllegalArgumentException e) {
            // bad Base64
            return false;
        }
    }

    public String getType() {
        return mType;
    }

    public int getRemaining_step() {
        return mRemainingStep;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public byte[] getRequest() {
        return mRequest;
    }

    public Map<String, String> getHeader_list() {
        return mHeaderList;
    }

    public String getLicense() {
        return mLicense;
    }

    public String getProperty() {
        return mProperty;
    }
}
