/*
 * Parses a UTF-8 XML stream whose root is cntryinfo into one NSXManifestCntryInfoData, using
 * Android's SAX element listeners. elementStructureBuilder attaches a start listener to the root,
 * which builds the data object from the root's attributes. It also attaches an end-text listener
 * to the questionnaire_url child, which fills in the URL. doParse runs the parse and returns
 * whatever the start listener built. The result is null after a parse or read error, or when the
 * root lacks any of the four game and video date attributes.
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

public class NSXManifestCntryInfoParser extends NSXXmlParser<NSXManifestCntryInfoData> {

	private static final String XML_FILE_ENCODING = "UTF-8";
	/**
	 * The root listener writes this object, and the child listener and doParse read it. It stays
	 * null unless the root carries all four required attributes.
	 */
	private NSXManifestCntryInfoData mCntryInfoData;
	private ElementListener mCntryInfoElementListener = new ElementListener() {

		@Override
		public void start(final Attributes attributes) {
			
			//"game_available_until", "game_available_from", "video_available_until", "video_available_from" should exist
			
			if (attributes.getValue(NSXManifestCntryInfoData.GAME_AVAILABLE_UNTIL) != null 
				&& attributes.getValue(NSXManifestCntryInfoData.GAME_AVAILABLE_FROM) != null 
				&& attributes.getValue(NSXManifestCntryInfoData.VIDEO_AVAILABLE_UNTIL) != null 
				&& attributes.getValue(NSXManifestCntryInfoData.VIDEO_AVAILABLE_FROM) != null)
			{
				// If any one of the four date attributes is missing, no object is created and the
				// questionnaire text is ignored as well.
				mCntryInfoData = new NSXManifestCntryInfoData();
				mCntryInfoData.gameAvailableUntil = attributes.getValue(NSXManifestCntryInfoData.GAME_AVAILABLE_UNTIL);
				mCntryInfoData.gameAvailableFrom = attributes.getValue(NSXManifestCntryInfoData.GAME_AVAILABLE_FROM);
				mCntryInfoData.videoAvailableUntil = attributes.getValue(NSXManifestCntryInfoData.VIDEO_AVAILABLE_UNTIL);
				mCntryInfoData.videoAvailableFrom = attributes.getValue(NSXManifestCntryInfoData.VIDEO_AVAILABLE_FROM);
				
				String strIntVal = attributes.getValue(NSXManifestCntryInfoData.SKIN_VERSION);
				if(strIntVal != null && strIntVal.length() > 0)
				{
					// Integer.parseInt throws NumberFormatException on text that is not numeric,
					// such as "2a".
					mCntryInfoData.skinVersion = Integer.parseInt(strIntVal);
				}
				else
					mCntryInfoData.skinVersion = 0;

				mCntryInfoData.comicAvailableUntil = attributes.getValue(NSXManifestCntryInfoData.COMIC_AVAILABLE_UNTIL);
				mCntryInfoData.comicAvailableFrom = attributes.getValue(NSXManifestCntryInfoData.COMIC_AVAILABLE_FROM);
				
				String boolVal = attributes.getValue(NSXManifestCntryInfoData.GAME_RATING);
				
				if(boolVal != null && boolVal.length() > 0)
				{
					// Boolean.parseBoolean ignores case and returns true only for "true", so "yes"
					// or "1" give false, while an absent or empty attribute gives true.
					mCntryInfoData.gameRating = Boolean.parseBoolean(boolVal);
				}
				else
					mCntryInfoData.gameRating = true;
				
				boolVal = attributes.getValue(NSXManifestCntryInfoData.VIDEO_RATING);
				
				if(boolVal != null && boolVal.length() > 0)
				{
					mCntryInfoData.videoRating = Boolean.parseBoolean(boolVal);
				}
				else
					mCntryInfoData.videoRating = true;
				
				boolVal = attributes.getValue(NSXManifestCntryInfoData.COMIC_RATING);
				if(boolVal != null && boolVal.length() > 0)
				{
					mCntryInfoData.comicRating = Boolean.parseBoolean(boolVal);
				}
				else
					mCntryInfoData.comicRating = true;
				
				boolVal = attributes.getValue(NSXManifestCntryInfoData.LAGAN_VIDEO_AVAILABLE);
				if(boolVal != null && boolVal.length() > 0)
				{
					mCntryInfoData.laganVideoAvailable = Boolean.parseBoolean(boolVal);
				}
				else
					mCntryInfoData.laganVideoAvailable = true;
			}
			
		}

		@Override
		public void end() {

		}
	};
	
	private EndTextElementListener mUrlEndTextElementListener = new EndTextElementListener() {

		@Override
		public void end(String body) {
			if (mCntryInfoData != null) {
				// This runs after the root's start listener, so the object exists only if the root
				// qualified; otherwise the URL is dropped.
				mCntryInfoData.questionnaireUrl = body;
			}
		}
	};

	@Override
	protected NSXManifestCntryInfoData doParse(final InputStream is) {
		
		NSXManifestCntryInfoData parsedObj = null;
		RootElement root = elementStructureBuilder();
		
		try {
			// A Reader is passed, so the stream is read as UTF-8 whatever encoding the XML
			// declaration names.
			InputStreamReader isr = new InputStreamReader(is, XML_FILE_ENCODING);
			Xml.parse(isr, root.getContentHandler());
		} catch (SAXException e) {
			SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parse SAXException" + e.getMessage());
			// On an error, doParse returns null even if the start listener had already built an
			// object.
			return parsedObj;
		} catch (IOException e1) {
			SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parse SIOException" + e1.getMessage());
			return parsedObj;
		}
		
		parsedObj = mCntryInfoData;
		return parsedObj;
	}

	private RootElement elementStructureBuilder() {
	
		// android.sax rejects a root with any name other than cntryinfo by throwing a
		// SAXException, which doParse turns into null.
		final RootElement root = new RootElement(NSXManifestCntryInfoData.CNTRYINFO);
		root.setElementListener(mCntryInfoElementListener);
		
		// Only a questionnaire_url that is a direct child of the root is matched. Deeper elements
		// with that name are ignored.
		Element space = root.getChild(NSXManifestCntryInfoData.QUESTIONNAIRE_URL);
		space.setEndTextElementListener(mUrlEndTextElementListener);		
		
		return root;
	}
}
