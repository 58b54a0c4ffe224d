package com.draratro.snei.vu.nsx;

import java.util.ArrayList;

/**
 * The Class of NSXManifestData.
 *
 * <p>This class is work as a data structure for manifest.
 *
 */
public class NSXManifestData {

	/**
	 * Key names of fields in the manifest.
	 */
	public static final String LT_ID = "lt-id";
	public static final String ST_ID = "st-id";
	public static final String NSX = "nsx";
	public static final String VER = "ver";
	public static final String REV = "rev";
	public static final String ANNO = "anno";
	public static final String MIN_SYS_VER = "min-sys-ver";
	public static final String SPC = "spc";

	/** The lt id. */
	public int ltId;

	/** The st id. */
	public int stId;

	/** The ver. */
	public float ver;

	/** The rev. */
	public int rev;

	/** The anno. */
	public String anno;

	/** The min sys ver. */
	public float minSysVer;

	/** The spaces. */
	public ArrayList<NSXManifestSpace> spaces;

	/** The country info */
	public ArrayList<NSXManifestCntryInfoData> cntryInfo;

    /** The presentation settings */
    public ArrayList<NSXManifestPresentationSettings> presentationSettings;

	public NSXManifestData() {
		// Only spaces is created here. cntryInfo and presentationSettings stay null until
		// assigned.
		spaces = new ArrayList<NSXManifestSpace>();
	}
}
