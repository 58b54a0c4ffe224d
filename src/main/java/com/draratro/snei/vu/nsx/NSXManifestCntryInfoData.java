/*
 * Holds the values NSXManifestCntryInfoParser reads from a cntryinfo XML element, along with the
 * attribute and element names as string constants. The date fields and the URL keep their raw
 * text. The parser converts skinVersion and the four flags, defaulting a missing or empty skin
 * version to 0 and each missing or empty flag to true.
 */
package com.draratro.snei.vu.nsx;

public class NSXManifestCntryInfoData {

	public int id;
	public String gameAvailableUntil;
	public String gameAvailableFrom;
	public String videoAvailableUntil;
	public String videoAvailableFrom;
	public String questionnaireUrl;
	public int skinVersion;
	public String comicAvailableUntil;
	public String comicAvailableFrom;
	public boolean gameRating;
	public boolean videoRating;
	public boolean comicRating;
	public boolean laganVideoAvailable;

	public static final String CNTRYINFO =  "cntryinfo";

	public static final String GAME_AVAILABLE_UNTIL = "game_available_until";
	public static final String GAME_AVAILABLE_FROM = "game_available_from";
	public static final String VIDEO_AVAILABLE_UNTIL = "video_available_until";
	public static final String VIDEO_AVAILABLE_FROM = "video_available_from";
	/**
	 * Unlike the other keys, this names a child element, and its text content rather than an
	 * attribute fills questionnaireUrl.
	 */
	public static final String QUESTIONNAIRE_URL = "questionnaire_url";
	public static final String SKIN_VERSION = "skin_version";
	public static final String COMIC_AVAILABLE_UNTIL = "comic_available_until";
	public static final String COMIC_AVAILABLE_FROM = "comic_available_from";
	public static final String GAME_RATING = "game_rating";
	public static final String VIDEO_RATING = "video_rating";
	public static final String COMIC_RATING = "comic_rating";
	public static final String LAGAN_VIDEO_AVAILABLE = "lagan_video_available";
}
