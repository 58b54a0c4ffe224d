/*
 * Builds an NSXManifestData tree from manifest XML by registering android.sax listeners for <nsx>,
 * its <spc> children, their <mtrl> children and the material's child tags, then running a UTF-8
 * SAX parse. The listeners share cursor fields. The <nsx> start creates mManifestData, a <spc>
 * start fills mCurrentSpace, and a <mtrl> start fills mCurrentMaterial. Each child tag fills
 * mCurrentMaterial or, when a required attribute is absent, sets it to null to drop the material.
 * End callbacks attach the finished space or material to its parent and clear the cursor. After
 * parsing, checkValidity can reject the result, and doParse then returns null, as it does on SAX
 * or I/O errors.
 */
package com.draratro.snei.vu.nsx;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.draratro.snei.vu.common.SolsLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Manifest data parser.
 *
 */
public class NSXManifestParser extends NSXXmlParser<NSXManifestData> {

    /**
     * Only manifests whose ver attribute parses to exactly this value pass checkValidity; "1",
     * "1.0" and "1.00" all parse to 1.0f.
     */
    public static final float NSX_VERSION = 1.0f;

    private static final String XML_FILE_ENCODING = "UTF-8";

    /**
     * Marker for an absent or empty numeric attribute, stored as -1 in int fields and as -1.0f in
     * minSysVer.
     */
    private static final int NOT_FOUND = -1;

    /**
     * Replaced by a new object at each <nsx> start and returned by a successful doParse; it stays
     * null until a <nsx> element is seen.
     */
    private NSXManifestData mManifestData;
    /**
     * Space being filled between <spc> start and end; it is null when the current <spc> lacked a
     * required attribute, which makes the material listener skip that space's <mtrl> children.
     */
    private NSXManifestSpace mCurrentSpace;
    /**
     * Material being filled; child listeners set it to null to drop the material, after which the
     * remaining children and the <mtrl> end do nothing with it.
     */
    private NSXManifestMaterial mCurrentMaterial;
    /**
     * Set by a <cntry> start and added to the material by the <cntry> text callback, which then
     * clears it.
     */
    private NSXManifestMaterial.Cntry mCurrentCntry;

    // <nsx> parser
    private ElementListener mNsxElementListener = new ElementListener() {

        // Missing or empty numeric attributes fall back to defaults: ver becomes 0.0f, which then
        // fails checkValidity, and rev, lt-id, st-id and min-sys-ver become NOT_FOUND. Non-numeric
        // text makes parseFloat or parseInt throw NumberFormatException.
        @Override
        public void start(Attributes attributes) {
            mManifestData = new NSXManifestData();
            String value;

            value = attributes.getValue("ver");
            if ((value != null) && (value.length() > 0)) {
                mManifestData.ver = Float.parseFloat(value);
            } else {
                mManifestData.ver = 0.0f;
            }
            value = attributes.getValue("rev");
            if ((value != null) && (value.length() > 0)) {
                mManifestData.rev = Integer.parseInt(value);
            } else {
                mManifestData.rev = NOT_FOUND;
            }
            value = attributes.getValue("lt-id");
            if ((value != null) && (value.length() > 0)) {
                mManifestData.ltId = Integer.parseInt(value);
            } else {
                mManifestData.ltId = NOT_FOUND;
            }
            value = attributes.getValue("st-id");
            if ((value != null) && (value.length() > 0)) {
                mManifestData.stId = Integer.parseInt(value);
            } else {
                mManifestData.stId = NOT_FOUND;
            }
            value = attributes.getValue("min-sys-ver");
            if ((value != null) && (value.length() > 0)) {
                mManifestData.minSysVer = Float.parseFloat(value);
            } else {
                mManifestData.minSysVer = NOT_FOUND;
            }
            // anno is stored as given and is null when the attribute is absent.
            mManifestData.anno = attributes.getValue("anno");
        }

        @Override
        public void end() {
            ;
        }
    };

    // <spc> parser
    private ElementListener mSpaceElementListener = new ElementListener() {

        // A <spc> missing id, rep or multi is skipped by leaving mCurrentSpace null, so none of
        // its materials are kept. An empty id becomes NOT_FOUND, and a missing or empty autoflip
        // becomes 0.
        @Override
        public void start(Attributes attributes) {
            String value;

            if (attributes.getValue(NSXManifestSpace.ID) == null || attributes.getValue(NSXManifestSpace.REP) == null
                    || attributes.getValue(NSXManifestSpace.MULTI) == null) {
                return;
            }
            mCurrentSpace = new NSXManifestSpace();
            value = attributes.getValue(NSXManifestSpace.ID);
            if ((value != null) && (value.length() > 0)) {
                mCurrentSpace.id = Integer.parseInt(value);
            } else {
                mCurrentSpace.id = NOT_FOUND;
            }
            mCurrentSpace.rep = attributes.getValue(NSXManifestSpace.REP);
            mCurrentSpace.multi = attributes.getValue(NSXManifestSpace.MULTI);
            value = attributes.getValue(NSXManifestSpace.AUTOFLIP);
            if ((value != null) && (value.length() > 0)) {
                mCurrentSpace.autoflip = Long.parseLong(value);
            } else {
                mCurrentSpace.autoflip = 0;
            }
            mCurrentSpace.anno = attributes.getValue(NSXManifestSpace.ANNO);
        }

        @Override
        public void end() {
            // Only a space that passed the attribute check is added; clearing the cursor lets the
            // next <spc> start fresh.
            if (mCurrentSpace != null) {
                mManifestData.spaces.add(mCurrentSpace);
                mCurrentSpace = null;
            }
        }
    };

    // <mtrl> parser
    private ElementListener mMaterialElementListener = new ElementListener() {

        @Override
        public void start(Attributes attributes) {
            String value;

            // A material needs an accepted enclosing space plus id, from, until and lastm
            // attributes; otherwise mCurrentMaterial stays null and its children are ignored. For
            // example, a <mtrl> lacking lastm yields no material. The from, until and lastm values
            // are kept as raw strings.
            if (mCurrentSpace == null || attributes.getValue("id") == null
                    || attributes.getValue("from") == null
                    || attributes.getValue("until") == null
                    || attributes.getValue("lastm") == null) {
                return;
            }

            mCurrentMaterial = new NSXManifestMaterial();
            value = attributes.getValue("id");
            if ((value != null) && (value.length() > 0)) {
                mCurrentMaterial.id = Integer.parseInt(value);
            } else {
                mCurrentMaterial.id = NOT_FOUND;
            }
            mCurrentMaterial.from = attributes.getValue("from");
            mCurrentMaterial.until = attributes.getValue("until");
            mCurrentMaterial.lastm = attributes.getValue("lastm");
            mCurrentMaterial.anno = attributes.getValue("anno");
        }

        @Override
        public void end() {
            // A material is kept only if it survived its child checks and received a <url> or
            // <data>; one with only name, owner or desc is discarded. The cursor is cleared in
            // every case.
            if (mCurrentMaterial != null && (mCurrentMaterial.url != null || mCurrentMaterial.data != null)) {
                mCurrentSpace.materials.add(mCurrentMaterial);
            }
            mCurrentMaterial = null;
        }
    };

    /**
     * As with the <owner> and <desc> listeners below, each <name> body overwrites the field, so
     * the last one in a material wins. Nothing is stored once the material has been dropped.
     */
    private EndTextElementListener mNameEndTextElementListener = new EndTextElementListener() {

        @Override
        public void end(String body) {
            if (mCurrentMaterial != null) {
                mCurrentMaterial.name = body;
            }
        }
    };

    private EndTextElementListener mOwnerEndTextElementListener = new EndTextElementListener() {

        @Override
        public void end(String body) {
            if (mCurrentMaterial != null) {
                mCurrentMaterial.owner = body;
            }
        }
    };

    private EndTextElementListener mDescEndTextElementListener = new EndTextElementListener() {

        @Override
        public void end(String body) {
            if (mCurrentMaterial != null) {
                mCurrentMaterial.desc = body;
            }
        }
    };

    private ElementListener mUrlElementListener = new ElementListener() {

        // A <url> without type drops the whole material. Only the first <url> creates the Url
        // object and later ones return early; an empty type becomes NOT_FOUND.
        @Override
        public void start(Attributes attributes) {
            String value;

            if (mCurrentMaterial == null) {
                return;
            }

            if (attributes.getValue("type") == null) {
                // Skip this material.
                mCurrentMaterial = null;
                return;
            }

            if (mCurrentMaterial.url == null) {
                mCurrentMaterial.url = new NSXManifestMaterial.Url();
            } else {
                // Ignore the 2nd <url> tag.
                return;
            }

            value = attributes.getValue("type");
            if ((value != null) && (value.length() > 0)) {
                mCurrentMaterial.url.type = Integer.parseInt(value);
            } else {
                mCurrentMaterial.url.type = NOT_FOUND;
            }
        }

        @Override
        public void end() {
            ;
        }
    };

    private EndTextElementListener mUrlEndTextElementListener = new EndTextElementListener() {

        @Override
        public void end(String body) {
            // The value != null test keeps the first <url> body, so a second <url> cannot
            // overwrite it, even though that second tag's start returned early and left url
            // non-null.
            if (mCurrentMaterial == null || mCurrentMaterial.url == null
                    || mCurrentMaterial.url.value != null) {
                return;
            }
            mCurrentMaterial.url.value = body;
        }
    };

    private ElementListener mDataElementListener = new ElementListener() {

        // Mirrors the <url> handling: a <data> lacking name or type drops the material, and only
        // the first <data> is recorded.
        @Override
        public void start(Attributes attributes) {
            String value;

            if (mCurrentMaterial == null) {
                return;
            }

            if (attributes.getValue("name") == null
                    || attributes.getValue("type") == null) {
                // Skip this material.
                mCurrentMaterial = null;
                return;
            }

            if (mCurrentMaterial.data == null) {
                mCurrentMaterial.data = new NSXManifestMaterial.Data();
            } else {
                // Ignore the 2nd <data> tag.
                return;
            }

            mCurrentMaterial.data.name = attributes.getValue("name");
            value = attributes.getValue("type");
            if ((value != null) && (value.length() > 0)) {
                mCurrentMaterial.data.type = Integer.parseInt(value);
            } else {
                mCurrentMaterial.data.type = NOT_FOUND;
            }
        }

        @Override
        public void end() {
            ;
        }
    };

    private EndTextElementListener mDataEndTextElementListener = new EndTextElementListener() {

        @Override
        public void end(String body) {
            // Keeps only the first <data> body, matching the single Data object created by the
            // first <data> start.
            if (mCurrentMaterial == null || mCurrentMaterial.data == null
                    || mCurrentMaterial.data.value != null) {
                return;
            }
            mCurrentMaterial.data.value = body;
        }
    };

    private ElementListener mTargetElementListener = new ElementListener() {

        // A <target> without type drops the material; otherwise only the first <target> creates
        // the Target and sets its type.
        @Override
        public void start(Attributes attributes) {
            if (mCurrentMaterial == null) {
                return;
            }

            if (attributes.getValue("type") == null) {
                // Ignore this material.
                mCurrentMaterial = null;
                return;
            }

            String type = attributes.getValue("type");
            if (mCurrentMaterial.target == null && type != null) {
                mCurrentMaterial.target = new NSXManifestMaterial.Target();
                mCurrentMaterial.target.type = type;
            }

        }

        @Override
        public void end() {

        }
    };

    private EndTextElementListener mTargetEndTextElementListener = new EndTextElementListener() {

        // Unlike <url> and <data>, there is no first-wins test here, so each later <target> body
        // replaces value while type stays from the first <target>.
        @Override
        public void end(String body) {
            if (mCurrentMaterial == null || mCurrentMaterial.target == null) {
                return;
            }
            mCurrentMaterial.target.value = body;
        }
    };

    private ElementListener mCntryElementListener = new ElementListener() {

        // A <cntry> without agelmt drops the material. Otherwise a Cntry is prepared: an empty
        // agelmt becomes NOT_FOUND, and a missing or empty uagelmt becomes Integer.MAX_VALUE. For
        // example, agelmt="12" with no uagelmt gives the range 12 to 2147483647.
        @Override
        public void start(Attributes attributes) {
            String value;

            if (mCurrentMaterial == null) {
                return;
            }
            if (attributes.getValue("agelmt") == null) {
                // Skip this material.
                mCurrentMaterial = null;
                return;
            } else {
                mCurrentCntry = new NSXManifestMaterial.Cntry();

                value = attributes.getValue("agelmt");
                if ((value != null) && (value.length() > 0)) {
                    mCurrentCntry.agelmt = Integer.parseInt(value);
                } else {
                    mCurrentCntry.agelmt = NOT_FOUND;
                }
                value = attributes.getValue("uagelmt");
                if ((value != null) && (value.length() > 0)) {
                    mCurrentCntry.uagelmt = Integer.parseInt(value);
                } else {
                    mCurrentCntry.uagelmt = Integer.MAX_VALUE;
                }
            }
        }

        @Override
        public void end() {
            ;
        }
    };

    private EndTextElementListener mCntryEndTextElementListener = new EndTextElementListener() {

        @Override
        public void end(String body) {
            // The body becomes the country code and the entry is added, so each accepted <cntry>
            // yields one Cntry and duplicates are kept. Clearing mCurrentCntry keeps a finished
            // entry from being added again.
            if (mCurrentMaterial == null || mCurrentCntry == null) {
                return;
            }

            mCurrentCntry.countryCode = body;
            mCurrentMaterial.cntries.add(mCurrentCntry);
            mCurrentCntry = null;
        }
    };

    private EndTextElementListener mLangEndTextElementListener = new EndTextElementListener() {

        @Override
        public void end(String body) {
            // Each <lang> body is appended in document order, duplicates included.
            if (mCurrentMaterial == null) {
                return;
            }

            mCurrentMaterial.lang.add(body);
        }
    };


    /*
     * (non-Javadoc)
     *
     * @see com.draratro.snei.vu.nsx.NSXXmlParser#doParse(java.io.InputStream)
     */
    @Override
    public NSXManifestData doParse(InputStream in) {
        // A fresh element tree is built for each call, but it reuses the same listener objects and
        // the cursor fields they share on this instance.
        RootElement root = nsxElementStructureBuilder();
        NSXManifestData returnValue = null;

        try {
            // The stream is decoded as UTF-8 whatever encoding the XML declares, because parsing
            // reads through a Reader.
            InputStreamReader isr = new InputStreamReader(in, XML_FILE_ENCODING);
            Xml.parse(isr, root.getContentHandler());
            // Validation runs inside the try so that its SAXException takes the same
            // null-returning path as a parse error.
            checkValidity();
        } catch (SAXException e) {
            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parse SAXException" + e.getMessage());
            return returnValue;
        } catch (IOException e) {
            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parse IOException" + e.getMessage());
            return returnValue;
        }

        returnValue = mManifestData;
        return returnValue;
    }

    /**
     * Check if Manifest Data is valid NSX.
     *
     * @throws SAXException
     */
    private void checkValidity() throws SAXException {
        // Requires ver to equal NSX_VERSION and both rev and lt-id to be present; st-id and
        // min-sys-ver are not checked. For example, ver="1.0" rev="3" with lt-id absent gives ltId
        // -1, so a SAXException is thrown and doParse returns null.
        if (mManifestData.ver != NSX_VERSION || mManifestData.rev == NOT_FOUND
                || mManifestData.ltId == NOT_FOUND) {
            throw new SAXException();
        }
    }

    private RootElement nsxElementStructureBuilder() {
        // Only <nsx> as the document root and <spc> as its direct child are wired here; other tags
        // at these levels get no listener.
        RootElement nsxRoot = new RootElement("nsx");
        nsxRoot.setElementListener(mNsxElementListener);
        Element spcRoot = nsxRoot.getChild("spc");
        spcRoot.setElementListener(mSpaceElementListener);
        spaceElementStructureBuilder(spcRoot);
        return nsxRoot;
    }

    private void spaceElementStructureBuilder(Element root) {
        // <mtrl> is matched only as a direct child of <spc>.
        Element mtrlRoot = root.getChild(NSXManifestSpace.MTRL);
        mtrlRoot.setElementListener(mMaterialElementListener);
        matarialElementStructureBuilder(mtrlRoot);
    }

    private void matarialElementStructureBuilder(Element root) {
        Element child;

        // Each material child is matched only directly under <mtrl>. The url, data, target and
        // cntry tags get both a start listener for attributes and a text listener for the body.
        child = root.getChild("name");
        child.setEndTextElementListener(mNameEndTextElementListener);
        child = root.getChild("owner");
        child.setEndTextElementListener(mOwnerEndTextElementListener);
        child = root.getChild("desc");
        child.setEndTextElementListener(mDescEndTextElementListener);
        child = root.getChild("url");
        child.setElementListener(mUrlElementListener);
        child.setEndTextElementListener(mUrlEndTextElementListener);
        child = root.getChild("data");
        child.setElementListener(mDataElementListener);
        child.setEndTextElementListener(mDataEndTextElementListener);
        child = root.getChild("target");
        child.setElementListener(mTargetElementListener);
        child.setEndTextElementListener(mTargetEndTextElementListener);
        child = root.getChild("cntry");
        child.setElementListener(mCntryElementListener);
        child.setEndTextElementListener(mCntryEndTextElementListener);

        child = root.getChild("lang");
        child.setEndTextElementListener(mLangEndTextElementListener);
    }
}
