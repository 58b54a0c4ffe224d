package com.draratro.snei.vu.vuplugin.coreservice.nsx;

import android.content.Context;
import android.util.Base64;

import com.draratro.snei.vu.common.SolsTimeUtils;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.config.TrustedTime;
import com.draratro.snei.vu.vuplugin.coreservice.VUMetadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class, NSXMgr, handles the NSX manifest and its materials.<br>
 * Main responsibilities are as follows:<br>
 * - Download the Manifest and the materials it refers to.<br>
 * - Access to the country info and presentation settings materials.<br>
 * - Determine the validity of the information.<br>
 * - Build the metadata of the promotional banners.<br>
 */
//Public
public class NSXMgr {
	/**
	 * Indicates the validity of the service level.<br>
	 */
	//Public
	public enum ServiceValidity{
		/**
		 * Indicates that the service is valid.
		 */
		VALID,
		/**
		 * Indicates that the service is invalid.
		 */
		INVALID,
		/**
		 * Indicates that the service is not set.
		 */
		NOT_FOUND;
	}

	private static final String TYPE_CATEGORY = "c";

	//PresentationSettings
	private static final String TOP = "top-categories";
	private static final String EXCLUDE = "exclude-categories";
	private static final String ALL = "all";

	//Timestamp format
	private static final String RFC3339 = "yyyy-MM-dd'T'HH:mm:ssZ";
	private static final String RFC3339_ENDS_WITH_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final String RFC3339_FRACTIONAL = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";
	private static final String RFC3339_FRACTIONAL_ENDS_WITH_Z = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";

	private static final String ENCODING_UTF_8 = "UTF-8";

	private final Context mContext;
	private final NSXConfig mConfig;
	private final NSXManifestDownloader mDownloader;

	private final int mAge;
	private final String mCountry;
	private final String mLanguage;

	private NSXManifest mManifest;
	private List<NSXCountryInfo> mCntryInfos;
	private List<NSXPresentationSettings> mPresentations;

	/**
	 * Constructor.
	 * @param context Input the application Context.
	 * @param config Input the NSX configuration dependent on the platform.
	 * @param age Input the user age.
	 * @param country Input the region (Country code) of the user.
	 * @param language Input the Language of the user device.
	 */
	//Public
	public NSXMgr(Context context, NSXConfig config, int age, String country, String language) {
		// Only context and config are required. A null country never matches a country-specific
		// entry in the material checks.
		if (context == null || config == null) {
			throw new IllegalArgumentException("args cannot be null");
		}

		mContext = context;
		mConfig = config;
		mAge = age;
		mCountry = country;
		mLanguage = language;

		mDownloader = new NSXManifestDownloader();
	}

	/**
	 * Communicating with a Manifest, get the document data.<br>
	 * Please wrap by AsyncTask and run, If called by the main thread.
	 * @param url URL of the Manifest.
	 * @return Results of whether you were able to get the Manifest.
	 */
	//Public
	public boolean downloadManifest(String url) {
		// When nothing is downloaded, the previous manifest and lists are kept. When the download
		// parses to null, mManifest becomes null and the null checks in the getters hide the old
		// lists.
		boolean ret = false;
		InputStream in = mDownloader.download(mContext, url);
		if (in != null) {
			mManifest = NSXManifest.fromXml(in);
			// The stream is closed before the parse result is checked, so it is released on parse
			// failure too.
			closeStream(in);
			if (mManifest != null) {
                // Both methods read mManifest, so they must run after it is assigned. Whenever
                // mManifest is non-null, both lists are non-null, which the getters rely on.
                mCntryInfos = getCountryInfos();
                mPresentations = getPresentationSettings();
                ret = true;
            }
		}
		return ret;
	}

	//Private
	private List<NSXCountryInfo> getCountryInfos() {
		// Empty unless the layout id is the global settings one. Materials that fail to load or
		// parse are skipped. Each result keeps its material id so its validity can be rechecked at
		// query time.
		List<NSXCountryInfo> ret = new ArrayList<NSXCountryInfo>();
		if (mConfig.isLtIdGlobalSettings(mManifest.getLtId())) {
			for (NSXManifest.Space space : mManifest.getSpaces()) {
				if (mConfig.isSpcIdCountryInfo(space.getId())) {
					for (NSXManifest.Material material : space.getMaterials()) {
						InputStream in = loadCountryInfoXml(material, mConfig);
						if (in != null) {
							NSXCountryInfo cntryInfo = NSXCountryInfo.newInstance(in, material.getId());
							closeStream(in);
							if (cntryInfo != null) {
								ret.add(cntryInfo);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	//Private
	private List<NSXPresentationSettings> getPresentationSettings() {
		List<NSXPresentationSettings> ret = new ArrayList<NSXPresentationSettings>();
		if (mConfig.isLtIdStoreConfig(mManifest.getLtId())) {
			for (NSXManifest.Space space : mManifest.getSpaces()) {
				if (mConfig.isSpcIdPresentationSettings(space.getId())) {
					for (NSXManifest.Material material : space.getMaterials()) {
						InputStream in = loadPresentationSettingsXml(material, mConfig);
						if (in != null) {
							NSXPresentationSettings presentation = NSXPresentationSettings.newInstance(in, material.getId());
							closeStream(in);
							if (presentation != null) {
								ret.add(presentation);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	//Private
	private InputStream loadCountryInfoXml(NSXManifest.Material material, NSXConfig config) {
		// A URL of the country-info type is used first; inline base64 data only when there is no
		// such URL. Returns null when neither matches.
		InputStream ret = null;
		if (material.getUrl() != null && config.isMtrlTypeCountryInfo(material.getUrl().getType())) {
			ret = mDownloader.download(mContext, material.getUrl().getValue());
		} else if (material.getData() != null && config.isMtrlTypeCountryInfo(material.getData().getType())) {
			ret = decodeBase64(material.getData().getValue());
		}
		return ret;
	}

	//Private
	private InputStream loadPresentationSettingsXml(NSXManifest.Material material, NSXConfig config) {
		InputStream ret = null;
		if (material.getUrl() != null && config.isMtrlTypePresentationSettings(material.getUrl().getType())) {
			ret = mDownloader.download(mContext, material.getUrl().getValue());
		} else if (material.getData() != null && config.isMtrlTypePresentationSettings(material.getData().getType())) {
			ret = decodeBase64(material.getData().getValue());
		}
		return ret;
	}

	//Private
	private InputStream decodeBase64(String value) {
		// Returns null only when the encoding name is rejected, which is logged.
		InputStream ret = null;
		try {
			byte[] result = Base64.decode(value.getBytes(ENCODING_UTF_8), Base64.DEFAULT);
			ret = new ByteArrayInputStream(result);
		} catch (UnsupportedEncodingException e) {
			Logger.e("decodeBase64: " + e.getMessage());
		}
		return ret;
	}

	//Private
	private void closeStream(InputStream in) {
		// Null streams are ignored and close failures are only logged, so callers can call this
		// unconditionally.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				Logger.e("handleResponse: " + e.getMessage());
			}
		}
	}

	/**
	 * Get the service validity and time period.<br>
	 * @return The service validity.
	 */
	//Public
	public ServiceValidity getServiceValidity() {
		// NOT_FOUND when there is no manifest or country info, no trusted time, or no country-info
		// material passes the material checks.
		ServiceValidity ret = ServiceValidity.NOT_FOUND;

		if (mManifest == null || mCntryInfos.isEmpty()) {
			Logger.w("getServiceValidity: Global manifest have not been obtained.");
		} else {
			Date now = TrustedTime.getInstance().get();
			if (now != null) {
				for (NSXCountryInfo cntryInfo : mCntryInfos) {
					if (isMaterialValidated(findMaterialById(cntryInfo.getId()))) {
						//Meta data validation
						if (cntryInfo.getLaganVideoAvailable()) {
							// Entries are scanned in order and only VALID stops the scan. An entry
							// with video available but a missing date leaves the result unchanged.
							if (cntryInfo.getVideoAvailableFrom() != null && cntryInfo.getVideoAvailableUntil() != null) {
								// Set before parsing so an unparsable date counts as INVALID
								// rather than NOT_FOUND.
								ret = ServiceValidity.INVALID;
								try {
									Date from = parse3339(cntryInfo.getVideoAvailableFrom());
									Date until = parse3339(cntryInfo.getVideoAvailableUntil());
									// Both bounds are inclusive.
									if (now.compareTo(from) >= 0 && now.compareTo(until) <= 0) {
										ret = ServiceValidity.VALID;
										//Found
										break;
									}
								} catch (ParseException e) {
									Logger.e("getServiceValidity", e);
								}
							}
						} else {
							ret = ServiceValidity.INVALID;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * To retrieve a list of top category (panel) of the manifest, which are listed in PresentationSettings file.<br>
	 * @return A list of top category names is returned, If successful. Otherwise, null is returned.
	 */
	//Public
	public List<String> getTopCategories() {
		return getCategories(TOP);
	}

	/**
	 * To retrieve a list of exclude category (panel) of the manifest, which are listed in PresentationSettings file.<br>
	 * @return A list of exclude category names is returned, If successful. Otherwise, null is returned.
	 */
	//Public
	public List<String> getExcludeCategories() {
		return getCategories(EXCLUDE);
	}

	//Private
	private List<String> getCategories(String name) {
		List<String> ret;
		// Returns null, not empty, when there is no manifest or no settings. Returns an empty list
		// when no validated file has an element of this name.
		if (mManifest == null || mPresentations.isEmpty()) {
			Logger.w("getCategories: StoreConfig manifest have not been obtained.");
			ret = null;
		} else {
			//Extraction of the applicable categories
			ret = new ArrayList<String>();
			for (NSXPresentationSettings settings : mPresentations) {
				if (isMaterialValidated(findMaterialById(settings.getId()))) {
					for (NSXPresentationSettings.PresentationElement element : settings.getElements()) {
						// The name is never null, because the parser drops elements without a name
						// attribute.
						if (element.getName().equals(name)) {
							for (NSXPresentationSettings.Panel panel : element.getPanels()) {
								ret.add(panel.getCategory());
							}
							// Only the first element with this name in each file is used.
							// Categories from several validated files are appended in list order.
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * To retrieve a list of metadata of the promotional banners, which are listed in Manifest file.<br>
	 * @return A list of metadata is returned, If successful. Otherwise, null is returned.
	 */
	//Public
	public List<VUMetadata> getAdBanners() {
		List<VUMetadata> ret;
		// Returns null when there is no manifest or the layout id is not an image layout.
		// Otherwise returns a list, possibly empty.
		if (mManifest == null || !mConfig.isSupportedImageLayout(mManifest.getLtId())) {
			Logger.w("getAdBanners: Banners manifest have not been obtained.");
			ret = null;
		} else {
			ret = new ArrayList<VUMetadata>();
			for (NSXManifest.Space space : mManifest.getSpaces()) {
				if (mConfig.isSupportedImageSpace(space.getId())) {
					List<NSXManifest.Material> materials = getAdBannerMaterials(space);
					for (NSXManifest.Material material : materials) {
						//Check of material type
						if (material.getUrl() != null && mConfig.isSupportedImageMaterial(material.getUrl().getType())) {
							//Check available of material
							if (isMaterialValidated(material)) {
								ret.add(makeBannerMetadata(material));
							}
						}
					}
				}
			}
		}
		return ret;
	}

	//Private
	private List<NSXManifest.Material> getAdBannerMaterials(NSXManifest.Space space) {
		List<NSXManifest.Material> rawMaterials = space.getMaterials();
		List<NSXManifest.Material> materials;
		// For multi "r" a copy is shuffled, so the manifest's own list keeps its order. Each call
		// gives a new order.
		if ("r".equals(space.getMulti())) {
			materials = new ArrayList<NSXManifest.Material>(rawMaterials);
			Collections.shuffle(materials);
		} else {
			materials = rawMaterials;
		}
		return materials;
	}

	//Private
	private NSXManifest.Material findMaterialById(int id) {
		NSXManifest.Material ret = null;
		if (mManifest == null) {
			ret = null;
		} else {
			// The break leaves only the inner loop, so when an id occurs in several spaces, the
			// match in the last such space wins. Returns null when nothing matches.
			for (NSXManifest.Space space : mManifest.getSpaces()) {
				for (NSXManifest.Material material : space.getMaterials()) {
					if (material.getId() == id) {
						ret = material;
						break;
					}
				}
			}
		}
		return ret;
	}

	//Private
	private boolean isMaterialValidated(NSXManifest.Material material) {
		boolean ret = false;
		if (material == null) {
			ret = false;
		} else {
			if (!isExpired(material) && isCountryAndAgeValidated(material) && isLanguageValidated(material)) {
				ret = true;
			}
		}
		return ret;
	}

	//Private
	private boolean isExpired(NSXManifest.Material material) {
		// No trusted time, or a from or until that does not parse, counts as expired. Both bounds
		// are inclusive.
		Date now = TrustedTime.getInstance().get();
		boolean ret;
		if (now == null) {
			ret = true;
		} else {
			try {
				ret = now.compareTo(parse3339(material.getFrom())) < 0 || now.compareTo(parse3339(material.getUntil())) > 0;
			} catch (ParseException e) {
				Logger.e("isExpired", e);
				ret = true;
			}
		}
		return ret;
	}

	//Private
	private boolean isCountryAndAgeValidated(NSXManifest.Material material) {
		boolean ret = false;
		// An empty list allows everyone. Otherwise entries are read in order. An entry for the
		// user's country decides at once: true if the age is within its inclusive bounds, false if
		// not. An "all" entry with the age in range sets true but keeps scanning, so a later
		// country entry can override it. Entries for other countries change nothing. Example:
		// entries all 0-99 then US 18-99, user in US aged 15: "all" sets true, then US sets false.
		if (material.getCntries().size() != 0) {
			for (NSXManifest.Cntry cntry : material.getCntries()) {
				if (cntry.getAgelmt() <= mAge && mAge <= cntry.getUagelmt()) {
					if (cntry.getCountryCode().equals(ALL)) {
						ret = true;
						continue;
					} else if (cntry.getCountryCode().equalsIgnoreCase(mCountry)) {
						ret = true;
						break;
					}
				} else if (cntry.getCountryCode().equalsIgnoreCase(mCountry)) {
					ret = false;
					break;
				}
			}
		} else {
			ret = true;
		}
		return ret;
	}

	//Private
	private boolean isLanguageValidated(NSXManifest.Material material) {
		boolean ret = false;
		// Without a language id from the config, language is not checked. Otherwise the material
		// needs an empty list, the exact id, or "all".
		final String value = mConfig.getLanguageId(mLanguage, mCountry);
		if (value == null) {
			ret = true;
		} else if (material.getLangs().isEmpty() || material.getLangs().contains(value) || material.getLangs().contains(ALL)) {
			ret = true;
		}
		return ret;
	}

	//Private
	private VUMetadata makeBannerMetadata(NSXManifest.Material material) {
		// 1 for a category target, 2 otherwise
		int type = 2;
		// The caller guarantees a URL; the target must be present.
		if (TYPE_CATEGORY.equals(material.getTarget().getType())) {
			type = 1;
		}
		String id = material.getTarget().getValue();
		String title = "";
		String body = "";
		String thumbUrl = material.getUrl().getValue();
		return new VUMetadata.Builder(type, id, title, body, thumbUrl).build();
	}

	private Date parse3339(String string) throws ParseException {
		Date ret = new Date();
		// Whole seconds are tried first, then the six-digit fraction pattern.
		if (string.endsWith("Z")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(RFC3339_ENDS_WITH_Z, Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				ret = sdf.parse(string);
			} catch (ParseException e) {
				SimpleDateFormat sdf = new SimpleDateFormat(RFC3339_FRACTIONAL_ENDS_WITH_Z, Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				sdf.setLenient(true);
				ret = sdf.parse(SolsTimeUtils.toMillisFraction(string));
			}
		} else {
			// The offset starts at the last sign character, '-' or '+'
			int offsetIndex = Math.max(string.lastIndexOf('-'), string.lastIndexOf('+'));
			String timeFormat = string.substring(0, offsetIndex);
			String lastTimeZone = string.substring(offsetIndex);

			// The colon is removed because pattern Z expects +hhmm, e.g. "...T10:00:00+09:00"
			// becomes "...T10:00:00+0900". For a negative offset the last '-' is its sign, since
			// it follows all date hyphens.
			String firstTimeZoneWithoutColon = lastTimeZone.substring(0, lastTimeZone.indexOf(':'));
			String lastTimeZoneWithoutColon = lastTimeZone.substring(lastTimeZone.indexOf(':') + 1);

			String unifiedString = timeFormat + firstTimeZoneWithoutColon + lastTimeZoneWithoutColon;

			// Locale.US keeps parsing independent of the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat(RFC3339, Locale.US);

			try {
				ret = sdf.parse(unifiedString);
			} catch (ParseException e) {
				sdf = new SimpleDateFormat(RFC3339_FRACTIONAL, Locale.US);
				sdf.setLenient(true);
				ret = sdf.parse(SolsTimeUtils.toMillisFraction(unifiedString));
			}
		}
		return ret;
	}
}
