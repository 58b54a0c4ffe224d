/*
 * Parses a <store> document into one NSXManifestPresentationSettings. Each <element> directly
 * under <store> that has both name and type becomes an Element, and each <panel> inside it that
 * has a category becomes a Panel on that element. Start listeners create the object into the
 * mElement or mPanel cursor, and end listeners attach it to its parent and clear the cursor. Parse
 * errors are logged and give null.
 */
package com.draratro.snei.vu.nsx;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.draratro.snei.vu.common.SolsLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NSXManifestPresentationSettingsParser extends NSXXmlParser<NSXManifestPresentationSettings> {

    private static final String XML_FILE_ENCODING = "UTF-8";

    /**
     * Created once per parser instance and returned by every successful doParse, so a second parse
     * on the same instance appends to the elements list left by the first.
     */
    private NSXManifestPresentationSettings mPresentationSettingsData = new NSXManifestPresentationSettings();
    private NSXManifestPresentationSettings.Element mElement;
    private NSXManifestPresentationSettings.Panel mPanel;

    private ElementListener mElementElementListener = new ElementListener() {

        @Override
        public void start(Attributes attributes) {

            // An <element> missing name or type leaves mElement null, so its panels are skipped
            // and nothing is added at its end.
            if (attributes.getValue(NSXManifestPresentationSettings.NAME) == null
                    || attributes.getValue(NSXManifestPresentationSettings.TYPE) == null) {
                return;
            }

            mElement = new NSXManifestPresentationSettings.Element();
            mElement.name = attributes.getValue(NSXManifestPresentationSettings.NAME);
            mElement.type = attributes.getValue(NSXManifestPresentationSettings.TYPE);
        }

        @Override
        public void end() {
            if (mElement != null) {
                mPresentationSettingsData.elements.add(mElement);
                mElement = null;
            }
        }
    };

    private ElementListener mPanelStartElementListener = new ElementListener() {

        @Override
        public void start(Attributes attributes) {
            // A <panel> is kept only inside an accepted <element> and only when it has a category
            // attribute.
            if (mElement == null || attributes.getValue(NSXManifestPresentationSettings.CATEGORY) == null) {
                return;
            }
            mPanel = new NSXManifestPresentationSettings.Panel();
            mPanel.category = attributes.getValue(NSXManifestPresentationSettings.CATEGORY);
        }

        @Override
        public void end() {
            if (mPanel != null) {
                mElement.panels.add(mPanel);
                mPanel = null;
            }
        }
    };

    @Override
    protected NSXManifestPresentationSettings doParse(InputStream in) {
        RootElement root = elementStructureBuilder();
        NSXManifestPresentationSettings returnValue = null;

        try {
            // The stream is decoded as UTF-8, and no validity check follows the parse.
            InputStreamReader isr = new InputStreamReader(in, XML_FILE_ENCODING);
            Xml.parse(isr, root.getContentHandler());
        } catch (SAXException e) {
            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parse SAXException" + e.getMessage());
            return returnValue;
        } catch (IOException e) {
            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parse SIOException" + e.getMessage());
            return returnValue;
        }

        returnValue = mPresentationSettingsData;
        return returnValue;
    }

    private RootElement elementStructureBuilder() {
        RootElement storeRoot = new RootElement(NSXManifestPresentationSettings.STORE);
        Element elementRoot = storeRoot.getChild(NSXManifestPresentationSettings.ELEMENT);
        elementRoot.setElementListener(mElementElementListener);
        Element panelRoot = elementRoot.getChild(NSXManifestPresentationSettings.PANEL);
        panelRoot.setElementListener(mPanelStartElementListener);

        return storeRoot;
    }
}
