/*
 * Parses an NSX XML manifest into a tree. The manifest holds a version, revision, layout id and a
 * list of Spaces; each Space holds Materials, and each Material holds an optional Url, Data and
 * Target plus lists of Cntry entries and language strings. fromXml creates a fresh Parser whose
 * android.sax listeners share three cursor fields: the current space, material and country. Each
 * cursor is filled when its element starts and attached to its parent when it ends. An element
 * missing required attributes leaves its cursor null, so its children are ignored. After parsing,
 * checkValidity rejects a bad version or a missing rev or lt-id, and any failure yields null.
 */
package com.draratro.snei.vu.vuplugin.coreservice.nsx;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class NSXManifest {
    /**
     * Marks ints the XML did not supply; checkValidity tests rev and lt-id against it.
     */
    private static final int UNDEFINED = -1;
    /**
     * Only a ver that parses to exactly 1.0f passes, so "1", "1.0" and "1.00" are accepted and
     * "1.1" is rejected.
     */
    private static final float NSX_VERSION = 1.0f;

    private float mVer;
    private int mRev;
    private int mLtId;
    private final List<Space> mSpaces;

    NSXManifest() {
        // Starting at 0.0 means a manifest without a ver attribute fails checkValidity.
        mVer = 0.0F;
        mRev = UNDEFINED;
        mLtId = UNDEFINED;
        mSpaces = new ArrayList<Space>();
    }

    static class Cntry {
        private int mAgelmt;
        private int mUagelmt;
        private String mCountryCode;

        Cntry() {
            mAgelmt = UNDEFINED;
            // Stays Integer.MAX_VALUE when the uagelmt attribute is absent, while agelmt stays -1
            // only if its attribute is present but empty.
            mUagelmt = Integer.MAX_VALUE;
        }

        int getAgelmt() {
            return mAgelmt;
        }

        int getUagelmt() {
            return mUagelmt;
        }

        String getCountryCode() {
            return mCountryCode;
        }
    }

    static class Target {
        private String mValue;
        private String mType;

        String getType() {
            return mType;
        }

        String getValue() {
            return mValue;
        }
    }

    static class Data {
        private int mType;
        private String mValue;

        Data() {
            mType = UNDEFINED;
        }

        int getType() {
            return mType;
        }

        String getValue() {
            return mValue;
        }
    }

    static class Url {
        private int mType;
        private String mValue;

        Url() {
            mType = UNDEFINED;
        }

        int getType() {
            return mType;
        }

        String getValue() {
            return mValue;
        }
    }

    static class Material {
        private int mId;
        private String mFrom;
        private String mUntil;
        /**
         * Url, Data and Target stay null unless the matching child element appeared with its
         * required attributes.
         */
        private Url mUrl;
        private Data mData;
        private Target mTarget;
        private final List<Cntry> mCntries;
        private final List<String> mLangs;

        Material() {
            mId = UNDEFINED;
            mCntries = new ArrayList<Cntry>();
            mLangs = new ArrayList<String>();
        }

        int getId() {
            return mId;
        }

        String getFrom() {
            return mFrom;
        }

        String getUntil() {
            return mUntil;
        }

        Url getUrl() {
            return mUrl;
        }

        Data getData() {
            return mData;
        }

        Target getTarget() {
            return mTarget;
        }

        List<Cntry> getCntries() {
            return mCntries;
        }

        List<String> getLangs() {
            return mLangs;
        }
    }

    static class Space {
        static final String ORDER_RANDOM = "r";

        private int mId;
        private final List<Material> mMaterials;
        private String mMulti;

        Space() {
            mId = UNDEFINED;
            mMaterials = new ArrayList<Material>();
        }

        int getId() {
            return mId;
        }

        String getMulti() {
            return mMulti;
        }

        List<Material> getMaterials() {
            return mMaterials;
        }
    }

    float getVer() {
        return mVer;
    }

    int getRev() {
        return mRev;
    }

    int getLtId() {
        return mLtId;
    }

    List<Space> getSpaces() {
        return mSpaces;
    }

    static NSXManifest fromXml(InputStream in) {
        return new Parser().parse(in);
    }

    /**
     * The cursor fields make a Parser single-use state; fromXml creates a new one for each call,
     * so parses never share cursors.
     */
    private static class Parser {
        private static final String XML_FILE_ENCODING = "UTF-8";
        private Space mCurrentSpace;
        private Material mCurrentMaterial;
        private Cntry mCurrentCntry;

        private NSXManifest parse(InputStream in) {
            NSXManifest manifest = new NSXManifest();
            RootElement root = buildElementStructure(manifest);

            try {
                InputStreamReader isr = new InputStreamReader(in, XML_FILE_ENCODING);
                Xml.parse(isr, root.getContentHandler());
                // Runs only after the SAX parse succeeds; its SAXException goes to the same catch,
                // so an invalid manifest also yields null.
                checkValidity(manifest);
            } catch (SAXException e) {
                Logger.e("parse " + e.getMessage());
                manifest = null;
            } catch (IOException e) {
                Logger.e("parse " + e.getMessage());
                manifest = null;
            }

            return manifest;
        }

        private RootElement buildElementStructure(final NSXManifest manifest) {
            final RootElement root = new RootElement("nsx");
            root.setElementListener(new ElementListener() {
                public void start(Attributes attributes) {
                    String value = attributes.getValue("ver");
                    if (value != null && value.length() > 0) {
                        manifest.mVer = Float.parseFloat(value);
                    }
                    value = attributes.getValue("rev");
                    if (value != null && value.length() > 0) {
                        manifest.mRev = Integer.parseInt(value);
                    }
                    value = attributes.getValue("lt-id");
                    if (value != null && value.length() > 0) {
                        manifest.mLtId = Integer.parseInt(value);
                    }
                    value = attributes.getValue("st-id");
                    if (value != null && value.length() > 0) {
                    }
                    value = attributes.getValue("min-sys-ver");
                    if (value != null && value.length() > 0) {
                    }
                }

                public void end() {
                }
            });

            Element space = root.getChild("spc");
            space.setElementListener(new ElementListener() {
                public void start(Attributes attributes) {
                    // A spc element must carry id, rep and multi. Otherwise no Space is created,
                    // the cursor stays null from the previous end, and this space and all its
                    // materials are dropped. rep is checked but not stored.
                    if ((attributes.getValue("id") == null) ||
                        (attributes.getValue("rep") == null) ||
                        (attributes.getValue("multi") == null))
                        return;
                    mCurrentSpace = new Space();

                    String value = attributes.getValue("id");
                    if (value != null && value.length() > 0) {
                        mCurrentSpace.mId = Integer.parseInt(value);
                    }
                    mCurrentSpace.mMulti = attributes.getValue("multi");
                    value = attributes.getValue("autoflip");
                    if (value != null && value.length() > 0) {
                    }
                }

                public void end() {
                    // The null check keeps dropped spaces out of the list; clearing the cursor
                    // makes any following mtrl outside a valid spc ignored.
                    if (mCurrentSpace != null) {
                        manifest.mSpaces.add(mCurrentSpace);
                        mCurrentSpace = null;
                    }
                }
            });
            buildSpaceElementStructure(space);

            return root;
        }

        private void buildSpaceElementStructure(Element space) {
            Element material = space.getChild("mtrl");
            material.setElementListener(new ElementListener() {
                public void start(Attributes attributes) {
                    // A material needs an enclosing accepted space and the id, from, until and
                    // lastm attributes; lastm is required but not stored.
                    if (mCurrentSpace == null ||
                        (attributes.getValue("id") == null ) ||
                        (attributes.getValue("from") == null) ||
                        (attributes.getValue("until") == null) ||
                        (attributes.getValue("lastm") == null)) {
                        return;
                    }
                    mCurrentMaterial = new Material();
                    String value = attributes.getValue("id");
                    if (value != null && value.length() > 0) {
                        mCurrentMaterial.mId = Integer.parseInt(value);
                    }
                    mCurrentMaterial.mFrom = attributes.getValue("from");
                    mCurrentMaterial.mUntil = attributes.getValue("until");
                }

                public void end() {
                    // A material is kept only if it got a Url or Data; a Target alone is not
                    // enough. The cursor is always cleared so the next mtrl starts fresh.
                    if (mCurrentMaterial != null && (mCurrentMaterial.mUrl != null ||
                            mCurrentMaterial.mData != null)) {
                        mCurrentSpace.mMaterials.add(mCurrentMaterial);
                    }
                    mCurrentMaterial = null;
                }
            });
            buildMatarialElementStructure(material);
        }

        private void buildMatarialElementStructure(Element material) {
            Element name = material.getChild("name");
            name.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if (mCurrentMaterial != null) {
                    }
                }
            });
            Element owner = material.getChild("owner");
            owner.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if (mCurrentMaterial != null) {
                    }
                }
            });
            Element desc = material.getChild("desc");
            desc.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if (mCurrentMaterial != null) {
                    }
                }
            });
            Element url = material.getChild("url");
            url.setElementListener(new ElementListener() {
                public void start(Attributes attributes) {
                    // Only the first url of a material is used; later ones are skipped.
                    if (mCurrentMaterial == null || mCurrentMaterial.mUrl != null ) {
                        return;
                    }
                    if (attributes.getValue("type") == null) {
                        // A url without type discards the whole material. Its later children and
                        // its end see a null cursor.
                        mCurrentMaterial = null; return;
                    }
                    mCurrentMaterial.mUrl = new Url();
                    String value = attributes.getValue("type");
                    if (value != null && value.length() > 0) {
                        mCurrentMaterial.mUrl.mType = Integer.parseInt(value);
                    }
                }

                public void end() {
                }
            });
            url.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // Text is stored once, for the url whose start created the Url object.
                    if (mCurrentMaterial == null || mCurrentMaterial.mUrl == null ||
                        mCurrentMaterial.mUrl.mValue != null ) {
                        return;
                    }
                    mCurrentMaterial.mUrl.mValue = body;
                }
            });
            Element data = material.getChild("data");
            data.setElementListener(new ElementListener() {
                public void start(Attributes attributes) {
                    if (mCurrentMaterial == null || mCurrentMaterial.mData != null) {
                        return;
                    }
                    // A data element needs both name and type or the material is discarded; name
                    // is checked but not stored.
                    if ((attributes.getValue("name") == null) ||
                       (attributes.getValue("type") == null)) {
                        mCurrentMaterial = null; return;
                    }
                    mCurrentMaterial.mData = new Data();
                    String value = attributes.getValue("type");
                    if (value != null && value.length() > 0) {
                        mCurrentMaterial.mData.mType = Integer.parseInt(value);
                    }
                }

                public void end() {
                }
            });
            data.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // As with url, only the first data element's text is kept.
                    if (mCurrentMaterial == null || mCurrentMaterial.mData == null ||
                        mCurrentMaterial.mData.mValue != null) {
                        return;
                    }
                    mCurrentMaterial.mData.mValue = body;
                }
            });
            Element target = material.getChild("target");
            target.setElementListener(new ElementListener() {
                public void start(Attributes attributes) {
                    if (mCurrentMaterial == null || mCurrentMaterial.mTarget != null) {
                        return;
                    }
                    if (attributes.getValue("type") == null) {
                        mCurrentMaterial = null; return;
                    }

                    mCurrentMaterial.mTarget = new Target();
                    mCurrentMaterial.mTarget.mType = attributes.getValue("type");
                }

                public void end() {
                }
            });
            target.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // Unlike url and data, text from a later target element replaces the stored
                    // value, while the type stays from the first one.
                    if (mCurrentMaterial == null || mCurrentMaterial.mTarget == null) {
                        return;
                    }
                    mCurrentMaterial.mTarget.mValue = body;
                }
            });
            Element cntry = material.getChild("cntry");
            cntry.setElementListener(new ElementListener() {
                public void start(Attributes attributes) {
                    if (mCurrentMaterial == null) {
                        return;
                    }
                    // A cntry without agelmt discards the whole material, not just this entry.
                    if (attributes.getValue("agelmt") == null) {
                        mCurrentMaterial = null; return;
                    }
                    mCurrentCntry = new Cntry();
                    String value = attributes.getValue("agelmt");
                    if (value != null && value.length() > 0) {
                        mCurrentCntry.mAgelmt = Integer.parseInt(value);
                    }
                    value = attributes.getValue("uagelmt");
                    if (value != null && value.length() > 0) {
                        mCurrentCntry.mUagelmt = Integer.parseInt(value);
                    }
                }

                public void end() {
                }
            });
            cntry.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if (mCurrentMaterial == null || mCurrentCntry == null) {
                        return;
                    }
                    // The element text becomes the country code, and the entry is added only here,
                    // once the element's text is complete.
                    mCurrentCntry.mCountryCode = body;
                    mCurrentMaterial.mCntries.add(mCurrentCntry);
                    mCurrentCntry = null;
                }
            });
            Element lang = material.getChild("lang");
            lang.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if (mCurrentMaterial == null) {
                        return;
                    }
                    // Every lang element is appended in document order; duplicates are kept.
                    mCurrentMaterial.mLangs.add(body);
                }
            });
        }

        private void checkValidity(NSXManifest manifest)
                throws SAXException {
            // Revision and layout id must both be present and the version must equal NSX_VERSION;
            // spaces may be empty.
            if ((manifest.mVer != NSX_VERSION) ||
                (manifest.mRev == UNDEFINED) ||
                (manifest.mLtId == UNDEFINED)) {
                throw new SAXException();
            }
        }
    }
}
