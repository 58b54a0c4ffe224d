/*
 * Parses a presentation-settings XML stream into a list of named elements, each holding panels
 * that carry a category string. newInstance hands the stream to a new Parser, which registers SAX
 * listeners for element tags under a store root and panel tags under each element. Start callbacks
 * open builders held in parser fields, and end callbacks attach the finished child to its parent
 * builder. Only after the whole document parses without error is the top-level builder built; a
 * SAX or I/O error yields null instead of partial settings.
 */
package com.draratro.snei.vu.vuplugin.coreservice.nsx;

import android.sax.Element;
import android.sax.ElementListener;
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

//Package-private
class NSXPresentationSettings {
	/**
	 * Id of the manifest material this document came from, so a caller can match these settings
	 * back to that material.
	 */
	private final int mId;
	private final List<PresentationElement> mElements;

	private NSXPresentationSettings(int id, List<PresentationElement> elements) {
		mId = id;
		mElements = elements;
	}
	
	//Package-private
	int getId() {
		return mId;
	}

	//Package-private
	List<PresentationElement> getElements() {
		return mElements;
	}

	//Package-private
	static NSXPresentationSettings newInstance(InputStream in, int id) {
		// A new Parser is made for each call because its current-builder fields hold per-parse
		// state that would otherwise carry over between streams.
		return new Parser().parse(in, id);
	}

	//Private
	private static class Parser {
		private static final String XML_FILE_ENCODING = "UTF-8";

		/**
		 * Set only between the start and end of an element tag that had both name and type
		 * attributes; the panel listener checks it so panels under a skipped element are dropped.
		 */
		private PresentationElement.Builder mCurrentElementBuilder;
		private Panel.Builder mCurrentPanelBuilder;

		//Private
		private NSXPresentationSettings parse(InputStream in, int id) {

			NSXPresentationSettings ret = null;

			Builder builder = new Builder().setId(id);
			RootElement root = buildElementStructure(builder);
			try {
				InputStreamReader isr = new InputStreamReader(in, XML_FILE_ENCODING);
				// The listeners run during this call and fill the builder; the stream is not
				// closed here, so the caller must close it.
				Xml.parse(isr, root.getContentHandler());
			} catch (SAXException e) {
				Logger.e("parse " + e.getMessage());
				return ret;//Error
			} catch (IOException e) {
				Logger.e("parse " + e.getMessage());
				return ret;//Error
			}

			// Reached only when parsing finished without an exception.
			ret = builder.build();

			return ret;
		}

		//Private
		private RootElement buildElementStructure(final Builder builder) {

			// Only element tags directly under store, and panel tags directly under element, are
			// recorded; any other tags are ignored.
			RootElement root = new RootElement("store");
			Element element = root.getChild("element");  //Child name tag
			element.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					// The type attribute must be present but is not stored; an element missing
					// either attribute is skipped along with its panels.
					if (attributes.getValue("name") != null && attributes.getValue("type") != null) {
						mCurrentElementBuilder = new PresentationElement.Builder().setName(attributes.getValue("name"));
					}
				}

				@Override
				public void end() {
					if (mCurrentElementBuilder != null) {
						builder.addElement(mCurrentElementBuilder.build());
						// Cleared so that a later element lacking the required attributes cannot
						// reuse this builder.
						mCurrentElementBuilder = null;
					}
				}
			});

			Element panel = element.getChild("panel");  //Child name tag
			panel.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					// A panel without a category attribute is dropped.
					if (mCurrentElementBuilder != null && attributes.getValue("category") != null) {
						mCurrentPanelBuilder = new Panel.Builder().setCategory(attributes.getValue("category"));

					}
				}

				@Override
				public void end() {
					if (mCurrentPanelBuilder != null) {
						mCurrentElementBuilder.addPanel(mCurrentPanelBuilder.build());
						mCurrentPanelBuilder = null;
					}
				}
			});

			return root;
		}
	}

	//Package-private
	static class PresentationElement {

		private final String mName;
		private final List<Panel> mPanels;

		private PresentationElement(String name, List<Panel> panels) {
			mName = name;
			mPanels = panels;
		}

		//Package-private
		String getName() {
			return mName;
		}

		//Package-private
		List<Panel> getPanels() {
			return mPanels;
		}

		//Private
		private static class Builder {
			private String mName;
			private final List<Panel> mPanels;

			//Private
			private Builder() {
				mPanels = new ArrayList<Panel>();
			}

			//Private
			private Builder setName(String name) {
				mName = name;
				return this;
			}

			//Private
			private Builder addPanel(Panel panel) {
				mPanels.add(panel);
				return this;
			}

			//Private
			private PresentationElement build() {
				// The builder's own list is handed over without being copied.
				return new PresentationElement(mName, mPanels);
			}
		}
	}

	//Package-private
	static class Panel {

		private final String mCategory;

		private Panel(String category) {
			mCategory = category;
		}

		//Package-private
		String getCategory() {
			return mCategory;
		}

		//Private
		private static class Builder {
			private String mCategory;

			//Private
			private Builder setCategory(String category) {
				mCategory = category;
				return this;
			}

			//Private
			private Panel build() {
				return new Panel(mCategory);
			}
		}
	}

	//Private
	private static class Builder {
		private int mId;
		private List<PresentationElement> mElements;

		//Private
		private Builder() {
			mElements = new ArrayList<PresentationElement>(2);
		}

		//Private
		private Builder setId(int id) {
			mId = id;
			return this;
		}

		//Private
		private Builder addElement(PresentationElement element) {
			mElements.add(element);
			return this;
		}

		//Private
		private NSXPresentationSettings build() {
			return new NSXPresentationSettings(mId, mElements);
		}
	}
}
