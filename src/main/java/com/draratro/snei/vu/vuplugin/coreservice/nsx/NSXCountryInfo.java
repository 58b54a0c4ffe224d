/*
 * Parses a country-info XML document into an immutable NSXCountryInfo that holds the start and end
 * of the video streaming window as strings and a lagan video flag. newInstance runs a private SAX
 * Parser. The listener on the root "cntryinfo" element copies attributes into a Builder. The
 * Builder creates the result only after the whole stream has parsed. A SAX or IO failure is logged
 * and yields null.
 */
package com.draratro.snei.vu.vuplugin.coreservice.nsx;

import android.sax.ElementListener;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Xml;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class NSXCountryInfo {
    private final boolean mLaganVideoAvailable;
    private final String mVideoAvailableFrom;
    private final String mVideoAvailableUntil;
    private final int mId;

    private NSXCountryInfo(int id, String videoAvailableUntil, String videoAvailableFrom,
            boolean laganVideoAvailable) {
        mId = id;
        mVideoAvailableUntil = videoAvailableUntil;
        mVideoAvailableFrom = videoAvailableFrom;
        mLaganVideoAvailable = laganVideoAvailable;
    }

    int getId() {
        return mId;
    }

    /*
     * Last time when video streaming is available.
     */
    String getVideoAvailableUntil() {
        return mVideoAvailableUntil;
    }

    /*
     * First time when video streaming is available.
     */
    String getVideoAvailableFrom() {
        return mVideoAvailableFrom;
    }

    /**
     * True unless the document gave a non-empty lagan_video_available attribute that does not
     * parse as true.
     */
    boolean getLaganVideoAvailable() {
        return mLaganVideoAvailable;
    }

    static NSXCountryInfo newInstance(InputStream in, int id) {
        return new Parser().parse(in, id);
    }

    private static class Parser {
        private static final String XML_FILE_ENCODING = "UTF-8";

        private NSXCountryInfo parse(InputStream in, int id) {
            NSXCountryInfo info = null;

            // The id comes from the caller, not from the XML.
            final Builder builder = new Builder().setId(id);
            final RootElement root = buildElementStructure(builder);

            try {
                // Bytes are decoded as UTF-8 by the reader, whatever the document itself declares.
                InputStreamReader isr = new InputStreamReader(in, XML_FILE_ENCODING);
                Xml.parse(isr, root.getContentHandler());
            } catch (SAXException e) {
                Logger.e("parse " + e.getMessage());
                return info;
            } catch (IOException e) {
                Logger.e("parse " + e.getMessage());
                return info;
            }

            // Reached only after a full parse. If the root element is not "cntryinfo", the
            // listener never fires and the result holds null strings and a true flag.
            info = builder.build();
            return info;
        }

        private RootElement buildElementStructure(final Builder builder) {
            final RootElement root = new RootElement("cntryinfo");
            root.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Absent attributes are stored as null; no format check is applied to the
                    // window strings.
                    builder.setVideoAvailableUntil(attributes.getValue("video_available_until"));
                    builder.setVideoAvailableFrom(attributes.getValue("video_available_from"));
                    // Boolean.parseBoolean yields true only for "true" in any case, so a value
                    // such as "1" or "yes" sets false; an empty or missing value keeps the Builder
                    // default.
                    String value = attributes.getValue("lagan_video_available");
                    if (!TextUtils.isEmpty(value)) {
                        builder.setLaganVideoAvailable(Boolean.parseBoolean(value));
                    }
                    String rating = attributes.getValue("video_rating");
                    if (!TextUtils.isEmpty(rating)) {
                        // TODO:parse the rating.
                    }
                }

                @Override
                public void end() {
                }
            });

            return root;
        }
    }

    private static class Builder {

        private int mId;
        private String mVideoAvailableUntil;
        private String mVideoAvailableFrom;
        /**
         * Defaults to true, so a document without the attribute counts as available.
         */
        private boolean mLaganVideoAvailable = true;

        private Builder setId(int id) {
            mId = id;
            return this;
        }

        private Builder setVideoAvailableUntil(String videoAvailableUntil) {
            mVideoAvailableUntil = videoAvailableUntil;
            return this;
        }

        private Builder setVideoAvailableFrom(String videoAvailableFrom) {
            mVideoAvailableFrom = videoAvailableFrom;
            return this;
        }

        private Builder setLaganVideoAvailable(boolean laganVideoAvailable) {
            mLaganVideoAvailable = laganVideoAvailable;
            return this;
        }

        private NSXCountryInfo build() {
            return new NSXCountryInfo(mId, mVideoAvailableUntil,
                    mVideoAvailableFrom, mLaganVideoAvailable);
        }
    }
}
