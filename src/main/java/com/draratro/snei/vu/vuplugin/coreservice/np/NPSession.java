/*
 * Wraps one authenticated store session. create checks its arguments, builds a NativeClient and
 * opens a guest or user session through AuthGateway and NativeClientAPI. It then reads account,
 * currency and flow-control data from the session response and checks the service against a
 * downloaded global settings manifest, releasing the connection if any step fails. A created
 * instance answers catalogue queries (DRM content, category pages, product ids, product details,
 * recommendations, search) with the shared client, mapping library exceptions to VUError codes. It
 * also caches an encrypted password and a Base64 ticket with expiry checks, builds one NSXMgr per
 * NSXType on demand, and assembles ActionTokenDownloader instances for license tokens.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.APIBase;
import com.draratro.snei.np.nativeclient.api.GetCategoryContents;
import com.draratro.snei.np.nativeclient.api.GetDrmContentInfo;
import com.draratro.snei.np.nativeclient.api.GetEncryptedPassword;
import com.draratro.snei.np.nativeclient.api.GetProductIds;
import com.draratro.snei.np.nativeclient.api.GetProductInfo;
import com.draratro.snei.np.nativeclient.api.GetRecommendedProducts;
import com.draratro.snei.np.nativeclient.api.SearchProducts;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CategoryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.DrmContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.VideoProductInfoTLV;
import com.draratro.snei.vu.common.GeoFilterHandler;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.coreservice.CategoryContents;
import com.draratro.snei.vu.vuplugin.coreservice.LicenseDownloadResultInfo;
import com.draratro.snei.vu.vuplugin.coreservice.SceKeyStore;
import com.draratro.snei.vu.vuplugin.coreservice.VUContentMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductThinInfo;
import com.draratro.snei.vu.vuplugin.coreservice.nsx.NSXConfig;
import com.draratro.snei.vu.vuplugin.coreservice.nsx.NSXMgr;
import com.draratro.snei.vu.vuplugin.drm.DrmInfoRetriever;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.playstation.np.ticket.Ticket;

/**
 * Instances come only from create, which constructs one only when accountMgr is non-null, so
 * mAccountMgr is non-null in every instance. Methods other than create rely on mSession and the
 * account fields set while create ran successfully.
 */
public class NPSession {
	/**
	 * Store type string sent with every DRM, category, product, recommendation and search request
	 * in this class.
	 */
	private static final String STORE_TYPE_VIDEO = "2";

	/**
	 * Margin in milliseconds that must still remain before the cached ticket's expiry for
	 * isValidTicket to accept it: 1000*60*60 = 3,600,000.
	 */
	private static final long TICKET_TIME_SHOULD_BE_LEFT_FOR_SAFETY = 1000 * 60 * 60; // 1hour
	/**
	 * Recommendation requests always ask for a fixed window starting at position 0 with at most
	 * RECOMMENDATION_MAX_COUNT items of the type below.
	 */
	private static final int RECOMMENDATION_START_POSITION = 0;
	private static final int RECOMMENDATION_MAX_COUNT = 20;
	private static final String RECOMMENDATION_TYPE_C2CCF = "1";
	public static final String SEARCH_SORT = "ReleaseDateNew";

	/**
	 * Selects which manifest URL createNSXMgr downloads; each value keys at most one cached NSXMgr
	 * in mNSXMap.
	 */
	public enum NSXType {
		GLOBAL, PRESENTATION, BANNER,
	}

	/**
	 * Page size for the paginated DRM and category loops; the request offset grows by this amount
	 * each round.
	 */
	private static final int MAX_COUNT_OF_RESULTS = 15;

	/**
	 * Status of the most recent create call, shared by all instances; getErrorCode returns it, so
	 * a later create overwrites the status left by an earlier one.
	 */
	private static VUError sErrorCode = VUError.SUCCESS;

	private final Context mContext;

	private final AccountMgr mAccountMgr;

	private final NSXConfig mNSXConfig;
	/**
	 * Cache of manifest managers filled on demand and guarded by synchronizing on the map itself
	 * in getNSXMgr.
	 */
	private final Map<NSXType, NSXMgr> mNSXMap;

	/**
	 * Single connection used by every request of this instance; release closes it.
	 */
	private final NativeClient mClient;
	/**
	 * Guest or user session object. Its parser is read again after create by
	 * parseStoreSupportFromSession and getRegion.
	 */
	private APIBase mSession;
	/**
	 * Comma-separated language list built once from the JVM locales and passed to every
	 * AuthGateway call.
	 */
	private final String mAvailableLang;

	/**
	 * Filled by parseInfoFromSession from the session's account info; age, country and language
	 * also configure every NSXMgr built later.
	 */
	private String mAccountId;
	private int mAge;
	private String mCountry;
	private String mLanguage;
	/**
	 * Encrypted password cache and the elapsedRealtime stamp of its last successful fetch, both
	 * maintained by getEncryptedPassword.
	 */
	private String mEncryptedPassword;
	private long mEncryptedPasswordGottenTime;
	/**
	 * Base64 ticket cache and the expiry value read from that ticket, compared with
	 * System.currentTimeMillis by isValidTicket.
	 */
	private String mCachedAbsTicketBase64;
	private long mAbsTicketExpiredTime;
	private final long mPlatformId;

	/**
	 * First entry of the session's currency list, or null when the session carried none; passed to
	 * ProductInfoParser for every product lookup.
	 */
	private CurrencyInfoTLV mCurrencyInfo;

	/**
	 * Lifetime of the cached encrypted password: 1000*60*60*11 = 39,600,000 ms, compared against
	 * elapsedRealtime differences.
	 */
	private static final long ENCRYPTED_PASSWORD_VALID_TERM = ((1000 * 60 * 60) * 11);

	/**
	 * Builds the client and per-instance configuration but opens no session. Throws
	 * IllegalArgumentException when getNativeClient returns null, which create catches and reports
	 * as ERROR_UNKNOWN.
	 */
	private NPSession(final Context context, final VUConfig config, final AccountMgr accountMgr) {
		mContext = context;

		final String npEnv = config.getNpEnv();
		mPlatformId = config.getPlatformId();

		mAccountMgr = accountMgr;

		mNSXConfig = new NSXConfig(config);
		mNSXMap = new HashMap<NSXType, NSXMgr>();

		mAvailableLang = getAvailableLanguages();

		mClient = getNativeClient(mContext, npEnv);
		if( mClient == null ) {
			throw new IllegalArgumentException("NativeClient cannot be created");
		}

		// Platform type and HTTP credentials must be on the client before createSession sends its
		// first request through it.
		mClient.setPlatformType(config.getXMediaInfo());

		// The credential pair depends on the environment name: only the exact string mgmt selects
		// the first pair, and a null npEnv would throw here.
		if (npEnv.equals("mgmt")) {
			mClient.setHttpAuthCredential("auth", "<MGMT_HTTP_AUTH_USER>", "<MGMT_HTTP_AUTH_PASSWORD>");
		} else {
			mClient.setHttpAuthCredential("auth", "<HTTP_AUTH_USER>", "<HTTP_AUTH_PASSWORD>");
		}
	}

	/**
	 * Dispatches on the manager's sign-in type: 1 and 3 open a guest session, 2 a user session,
	 * and any other value yields ERROR_UNKNOWN. Exceptions from either path are mapped here:
	 * server errors by native code, HTTP errors by reason code, client errors to
	 * ERROR_NETWORK_CONNECTION, and undefined-server or argument errors to ERROR_UNKNOWN.
	 */
	private VUError createSession(final VUConfig config, final String deviceId) {
		VUError ret;
		if( mAccountMgr == null ) {
			ret = AccountMgr.getErrorCode();
		} else {
			ret = VUError.ERROR_UNKNOWN;
			try {

				switch (mAccountMgr.getSigninType()) {
				case 1:
				case 3:
					ret = createGuestSession(config, deviceId);
					break;
				case 2:
					ret = createUserSession(config, deviceId);
					break;
				default:
					Logger.w("Bad signin type");
					ret = VUError.ERROR_UNKNOWN;
					break;
				}

			} catch (final NativeServerException e) {
				Logger.e("createSession", e);
				ret = NPExceptionConverter.fromNativeExceptionCode(e.getCode());
			} catch (final HttpResponseException e) {
				Logger.e("createSession", e);
				ret = NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
			} catch (final NativeClientException e) {
				Logger.e("createSession", e);
				ret = VUError.ERROR_NETWORK_CONNECTION;
			} catch (final UndefinedServerException e) {
				Logger.e("createSession", e);
				ret = VUError.ERROR_UNKNOWN;
			} catch (final IllegalArgumentException e) {
				Logger.e("createSession", e);
				ret = VUError.ERROR_UNKNOWN;
			}
		}

		return ret;
	}

	/**
	 * Authenticates the stored sign-in id and password through AuthGateway first and opens the
	 * native session only when that succeeds. A UID-incomplete failure switches the account to
	 * guest and opens a guest session instead, so SUCCESS here may describe a guest session. Any
	 * other failure returns the gateway error without opening a session, leaving mSession unset.
	 */
	private VUError createUserSession(final VUConfig config, final String deviceId)
			throws NativeInputException, NativeClientException,
			NativeServerException, UndefinedServerException, HttpResponseException {
		VUError ret;

		// Without user info there is nothing to authenticate, so ERROR_UNKNOWN is returned before
		// any network call.
		final AccountMgr.UserInfo userInfo = mAccountMgr.getUserInfo();
		if (userInfo == null) {
			Logger.w("userInfo is null");
			return VUError.ERROR_UNKNOWN;
		}

		final AuthGateway auth = new AuthGateway(config.getNpEnv(), mAvailableLang, userInfo.getSigninId(),
				userInfo.getPassword(), deviceId, config.getServiceId(),
				NPConstants.SERVICE_ENTITY);
		ret = auth.executeApi();
		if (!VUError.SUCCESS.equals(ret)) {
			Logger.e("Cannot process AuthGatewayApi: " + ret);
			if( NPExceptionConverter.isUIDIncompleteError(auth.getErrorCode()) ) {
				// downgrade to guest
				mAccountMgr.forceChangeToGuest(new ServiceCoverage());
				ret = createGuestSession(config, deviceId);
			}
		} else {
			// The session call reuses the sign-in id, password and device id given to the gateway;
			// its response is parsed at once so the account fields exist before create goes on.
			mSession = NativeClientAPI.createSession(mClient,
					"16", userInfo.getSigninId(),
					userInfo.getPassword(), deviceId,
					NPConstants.SERVICE_ENTITY);
			ret = parseInfoFromSession(config);
		}

		return ret;
	}

	/**
	 * Calls AuthGateway without credentials and only logs a failure. The guest session is then
	 * opened from the guest country, language and birth date whatever the gateway returned, and
	 * parseInfoFromSession decides the final status.
	 */
	private VUError createGuestSession(final VUConfig config, final String deviceId)
			throws NativeInputException, NativeClientException,
			NativeServerException, UndefinedServerException, HttpResponseException {
		VUError ret;
		final AccountMgr.GuestInfo gInfo = mAccountMgr.getGuestInfo();
		if (gInfo == null) {
			Logger.w("gInfo is null");
			return VUError.ERROR_UNKNOWN;
		}

		final AuthGateway auth = new AuthGateway(config.getNpEnv(), mAvailableLang, null, null, deviceId,
				config.getServiceId(), NPConstants.SERVICE_ENTITY);
		ret = auth.executeApi();
		if (!VUError.SUCCESS.equals(ret)) {
			Logger.w("AuthGatewayApi for clock sync: " + ret);
		}
		mSession = NativeClientAPI.createGuestSession(mClient,
				"16", gInfo.getCountry(),
				gInfo.getLanguage(),
				String.valueOf(gInfo.getYearOfBirth()),
				String.valueOf(gInfo.getMonthOfBirth()),
				String.valueOf(gInfo.getDayOfBirth()), deviceId);
		ret = parseInfoFromSession(config);
		return ret;
	}

	/**
	 * Checks the status byte at index 1 of the raw session response, then reads account id, age,
	 * country and language through the session parser. It stores the optional currency info and,
	 * last, runs the geo-filter country check when the config enables it.
	 */
	private VUError parseInfoFromSession(final VUConfig config) throws NativeClientException {
		VUError ret;
		final byte[] response = mSession.getResponse();

		// response[1] is a byte widened to int, so values above 0x7F reach
		// NativeServerSpec.fromCode as negative numbers.
		boolean isSuccess = checkResponse(response[1]);
		if (!isSuccess) {
			Logger.e("Bad response");
			ret = VUError.ERROR_UNKNOWN;
		} else {
			final TLVParser parser = mSession.getParser();
			if (parser == null) {
				Logger.e("parser is null");
				ret = VUError.ERROR_UNKNOWN;
			} else {
				final AccountInfoTLV accountInfo = (AccountInfoTLV) parser
						.getInstance(Tag.ACCOUNT_INFO_TLV);
				// The numeric account id is kept as its decimal string, and the age is narrowed to
				// int with a cast.
				mAccountId = String.valueOf(accountInfo.getAccountId());
				mAge = (int) accountInfo.getAge();
				mCountry = accountInfo.getCountryCode();
				mLanguage = accountInfo.getLanguageCode().toUpperCase(
						Locale.US);
				// LanguageCode of Session is lower-case, so
				// needs to be converted to upper-case here.

				// CurrencyInfoTLV could be null as JSON data.
				ListTLV tlv = (ListTLV) parser.getInstance(Tag.LIST, Tag.CURRENCY_INFO_TLV);
				// Only the first currency entry is kept; an absent or empty list leaves
				// mCurrencyInfo as it was, which is null on a fresh instance.
				if( tlv != null ) {
					final List<TLV> list = tlv.getTlvList();
					if( list != null && list.size() > 0 ) {
						mCurrencyInfo = (CurrencyInfoTLV) list.get(0);
					}
				}

				// With geo-filter enabled, a country mismatch or a failed check becomes the result
				// even though the session itself was opened, and create then releases the
				// instance.
				if (config.geoFilterEnabled() == true) {
					// Country check for Geo-Filter. It doesn't make sence if geo-filter is disabled
					ret = executeCountryCheck(mCountry);
					if (ret != VUError.SUCCESS) {
						Logger.e("Country check failed: " + ret);
					}
				} else {
					ret = VUError.SUCCESS;
				}
			}
		}

		return ret;
	}

	/**
	 * Counts a code as success only when NativeServerSpec recognises it and its spec code is zero
	 * or negative; an unknown code or a positive spec code counts as failure.
	 */
	private boolean checkResponse(final int responseCode) {

		final NativeServerSpec nativeSpec = NativeServerSpec.fromCode(responseCode);
		if (nativeSpec == null) {
			return false;
		} else if (nativeSpec.getCode() > 0) {
			// NOTE: Return value may be positive value (not specified error)
			return false;
		}

		return true;
	}


	/**
	 * Runs the synchronous geo-filter check for the given country: result 0 maps to
	 * ERROR_DIFFERENT_COUNTRY, 1 to SUCCESS, and any other value to ERROR_NETWORK_CONNECTION.
	 */
	private VUError executeCountryCheck(final String country) {
		VUError ret = VUError.SUCCESS;

		GeoFilterHandler geoHandler = new GeoFilterHandler(mContext);
		final int geoResult = geoHandler.checkGeoFilterSynchronous(country);
		switch (geoResult) {
		case 0:
			ret = VUError.ERROR_DIFFERENT_COUNTRY;
			break;
		case 1:
			// Nothing to do
			break;
		default:
			ret = VUError.ERROR_NETWORK_CONNECTION;
			break;
		}

		return ret;
	}

	/**
	 * Builds a NativeClient on port 443 for the host derived from npEnv, with the SceKeyStore key
	 * store, timeouts of 90000 each and the locale language list. Returns null when no key store
	 * instance exists or when any of the four key or TLS setup exceptions occurs; the constructor
	 * turns that null into IllegalArgumentException.
	 */
	static NativeClient getNativeClient(final Context context, final String npEnv) {
		NativeClient ret = null;

		SceKeyStore ks = SceKeyStore.getInstance(context);
		if (ks != null) {
			try {
				ret = new NativeClient(NPSession.getBaseUrl(npEnv), 443, NPConstants.API_TYPE,
						NativeClient.PlatformType.XPERIA, 90000, 90000,
						ks.getKeyStore(), NPSession.getAvailableLanguages());
			} catch (final KeyManagementException e) {
				Logger.e("NativeClient creation error :" + e.toString());
			} catch (UnrecoverableKeyException e) {
				Logger.e("NativeClient creation error :" + e.toString());
			} catch (NoSuchAlgorithmException e) {
				Logger.e("NativeClient creation error :" + e.toString());
			} catch (KeyStoreException e) {
				Logger.e("NativeClient creation error :" + e.toString());
			}
		}

		return ret;
	}

	/**
	 * Substitutes npEnv into a fixed host template under Locale.US formatting, so each environment
	 * name selects its own store host; no scheme or port is added here.
	 */
	private static String getBaseUrl(final String npEnv) {
		final String baseurl = String.format(Locale.US, "store.%s.ac.playstation.net", npEnv);
		return baseurl;
	}

	/**
	 * Collects each distinct language code from Locale.getAvailableLocales in first-seen order,
	 * each followed by a comma and a space, then appends ch. Example: locales en_US, en_GB and
	 * fr_FR give "en, fr, ch"; an empty locale list gives just "ch".
	 */
	private static String getAvailableLanguages() {
		final Locale[] localeList = Locale.getAvailableLocales();
		final List<String> stringList = new ArrayList<String>();
		StringBuffer availableLanguages = new StringBuffer();

		for (int i=0; i<localeList.length; i++) {
			String lang = localeList[i].getLanguage();
			if (!stringList.contains(lang)) {
				stringList.add(lang);
				availableLanguages.append(lang + ", ");
			}
		}
		availableLanguages.append("ch");

		return availableLanguages.toString();
	}

	/**
	 * Closes the client connection; create calls it whenever session creation or service
	 * validation fails, before dropping the instance.
	 */
	private void release() {
		mClient.connectionClose();
	}

	/**
	 * Null context or config, or an empty consoleId, throw IllegalArgumentException without
	 * touching sErrorCode. Every other outcome sets sErrorCode: the manager's error when
	 * accountMgr is null, ERROR_NOT_PERMITTED when isOwner is false, else the result of
	 * construction, createSession and checkServiceValidity in that order. At the first failure the
	 * instance is released and null returned.
	 */
	public static NPSession create(final Context context, final VUConfig config,
			final String consoleId, final AccountMgr accountMgr, final boolean isOwner) {
		NPSession ret = null;

		if ((context == null) || (config == null) || (TextUtils.isEmpty(consoleId))) {
			throw new IllegalArgumentException("args cannot be null");
		}

		if( accountMgr == null ) {
			sErrorCode = AccountMgr.getErrorCode();
		} else {
			sErrorCode = VUError.SUCCESS;

			if (!isOwner) {
				sErrorCode = VUError.ERROR_NOT_PERMITTED;
			} else {
				try {
					ret = new NPSession(context, config, accountMgr);
				} catch (IllegalArgumentException e) {
					sErrorCode = VUError.ERROR_UNKNOWN;
					Logger.e("NPSession cannot created. " + e.toString());
				}

				if (ret != null) {
					// consoleId serves as the device id for both the gateway call and the session
					// call.
					sErrorCode = ret.createSession(config, consoleId);
					if (sErrorCode != VUError.SUCCESS) {
						ret.release();
						ret = null;
					} else {
						// when session creation has succeeded, check validity as the service.
						sErrorCode = ret.checkServiceValidity();
						if (sErrorCode != VUError.SUCCESS) {
							ret.release();
							ret = null;
						}
					}
				}
			}
		}

		return ret;
	}

	public static VUError getErrorCode() {
		return sErrorCode;
	}

	/**
	 * Uses the GLOBAL manifest manager: a failed manifest download gives ERROR_NETWORK_CONNECTION,
	 * VALID gives SUCCESS, INVALID gives ERROR_UNKNOWN, and NOT_FOUND defers to the session's
	 * store-support flag. Any other validity value leaves SUCCESS.
	 */
	private VUError checkServiceValidity() {
		NSXMgr nsxMgr = getNSXMgr(NSXType.GLOBAL);

		VUError ret;

		if (nsxMgr == null) {
			ret = VUError.ERROR_NETWORK_CONNECTION;
		} else {
			ret = VUError.SUCCESS;
			final NSXMgr.ServiceValidity validity = nsxMgr.getServiceValidity();

			switch (validity) {
			case VALID:
				ret = VUError.SUCCESS;
				break;
			case INVALID:
				ret = VUError.ERROR_UNKNOWN;
				break;
			case NOT_FOUND:
				// Fall back to the store support flag of the session.
				ret = parseStoreSupportFromSession();
				break;
			default:
				// do nothing
				break;
			}

			// Only ERROR_UNKNOWN is logged as an unsupported-country case; a network error from
			// the fallback passes through unlogged.
			if (ret == VUError.ERROR_UNKNOWN) {
				Logger.e("checkServiceValidity: Video store is not supported in the country.");
			}
		}

		return ret;
	}

	/**
	 * Reads the store-support value from the session's flow-control info and tests the bit worth
	 * 2: 3 (binary 11) gives SUCCESS, 1 (binary 01) gives ERROR_UNKNOWN. A parser exception maps
	 * to ERROR_NETWORK_CONNECTION.
	 */
	private VUError parseStoreSupportFromSession() {
		VUError ret;
		try {
			final TLVParser parser = mSession.getParser();
			if (parser == null) {
				Logger.e("parseStoreSupportFromSession: Couldn't get parser.");
				ret = VUError.ERROR_UNKNOWN;
			} else {
				final FlowControlInfoTLV flowControlInfo = (FlowControlInfoTLV) parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
				final long storeSupport = flowControlInfo.getStoreSupport();
				ret = ((storeSupport & 2L) != 0) ? VUError.SUCCESS : VUError.ERROR_UNKNOWN;
			}
		} catch (NativeClientException e) {
			Logger.e("parseStoreSupportFromSession", e);
			ret = VUError.ERROR_NETWORK_CONNECTION;
		}

		return ret;
	}

	/**
	 * Returns the cached manager for the type or creates one while holding the map's lock, so
	 * concurrent callers never download manifests in parallel. A failed creation stores null, and
	 * because a null lookup leads to creation, the next call retries the download.
	 */
	public NSXMgr getNSXMgr(NSXType type) {
		synchronized (mNSXMap) {
			NSXMgr nsxMgr = mNSXMap.get(type);

			if( nsxMgr == null ) {
				nsxMgr = createNSXMgr(type);
				mNSXMap.put(type, nsxMgr);
			}

			return nsxMgr;
		}
	}

	/**
	 * Builds a manager from the session's age, country and language, then downloads the manifest
	 * whose URL NSXConfig derives from the country for the given type; returns null when the
	 * download reports failure. Must run after parseInfoFromSession, which sets those fields.
	 */
	private NSXMgr createNSXMgr(final NSXType type) {
		NSXMgr nsxMgr = new NSXMgr(mContext, mNSXConfig, mAge, mCountry,
				mLanguage);

		boolean succeeded = false;
		switch (type) {
		case GLOBAL:
			succeeded = nsxMgr.downloadManifest(mNSXConfig.getGlobalSettingsUrl(mCountry));
			break;
		case PRESENTATION:
			succeeded = nsxMgr.downloadManifest(mNSXConfig.getStoreConfigUrl(mCountry));
			break;
		case BANNER:
			succeeded = nsxMgr.downloadManifest(mNSXConfig.getAdBannersUrl(mCountry));
			break;
		}

		if( !succeeded ) {
			Logger.e("Create NSXMgr failed");
			nsxMgr = null;
		}

		return nsxMgr;
	}

	/**
	 * Age, country and language are copied from the session's account info during create; the
	 * language is upper-cased with Locale.US.
	 */
	public int getAge() {
		return mAge;
	}

	public String getCountryCode() {
		return mCountry;
	}

	public String getLanguageCode() {
		return mLanguage;
	}

	/**
	 * Writes the sign-in type into ret[0] (0 when no manager exists) and returns AccountMgr's
	 * static error code as the status; ret needs at least one element.
	 */
	public VUError getSigninType(int[] ret) {
		if( mAccountMgr == null ) {
			ret[0] = 0;
		} else {
			ret[0] = mAccountMgr.getSigninType();
		}

		return AccountMgr.getErrorCode();
	}

	/**
	 * Clears target, then pages through the DRM content list, letting DrmContentInfoParser append
	 * to target with this instance's platform id. Only sign-in type 2 or a missing manager
	 * fetches; other types return SUCCESS with target empty. Any exception returns at once, so
	 * target keeps the pages already parsed.
	 */
	public VUError getDrmContentInfo(final List<VUContentMetadata> target) {
		if (target == null) {
			throw new IllegalArgumentException("target is null.");
		}

        VUError ret;
        target.clear();

        //If a SigninType is not User, no operation.
        if (mAccountMgr == null
            || mAccountMgr.getSigninType() == 2) {

            ret = VUError.SUCCESS;

            int offset = 0;
            boolean needToRetrieveNext = true;
            while (needToRetrieveNext) {
                try {

                    final GetDrmContentInfo info = NativeClientAPI.getDrmContentInfo(mClient,
                            null,
                            null,
                            null,
                            String.valueOf(offset),
                            String.valueOf(MAX_COUNT_OF_RESULTS),
                            STORE_TYPE_VIDEO,
                            null);
                    // Every page reports the total number of results, which decides whether
                    // another request is needed.
                    final RangeTLV range = (RangeTLV) info.getParser().getInstance(Tag.RANGE);
                    final int totalCount = range.getTotalCountOfResult();
                    final List<TLV> tlvList = range.getTlvList();

                    int resultCount = 0;
                    if (tlvList != null) {
                    	resultCount = tlvList.size();
                        for (int i = 0; i < resultCount; i++) {
                            final DrmContentInfoTLV drmContenInfo = (DrmContentInfoTLV) tlvList.get(i);
                            DrmContentInfoParser.parse(drmContenInfo, target, mPlatformId);
                        }
                    }
                    // Trace with total 40: offset 0 returns 15 (15 < 40, go on), offset 15 returns
                    // 15 (30 < 40, go on), offset 30 returns 10 (40 < 40 is false, stop). A page
                    // with a null list counts as zero results.
                    if ((offset + resultCount) < totalCount) {
                        needToRetrieveNext = true;
                    } else {
                        needToRetrieveNext = false;
                    }
                    // The offset grows by the page size, not by resultCount, so a short page still
                    // moves the next request forward by 15.
                    offset += MAX_COUNT_OF_RESULTS;
                } catch (NativeServerException e) {
                    Logger.e("getDrmContentInfo", e);
                    return NPExceptionConverter.fromNativeExceptionCode(e.getCode());
                } catch (HttpResponseException e) {
                    Logger.e("getDrmContentInfo", e);
                    return NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
                } catch (NativeClientException e) {
                    Logger.e("getDrmContentInfo", e);
                    return VUError.ERROR_NETWORK_CONNECTION;
                } catch (Exception e) {
                    Logger.e("getDrmContentInfo", e);
                    ret = VUError.ERROR_UNKNOWN;
                    return ret;
                }
            }
        } else {
            // do nothing
            Logger.w("getDrmContentInfo: Non-user account cannot do this operation.");
            ret = VUError.SUCCESS;
        }

        return ret;
	}

    /**
     * Pages through a category like getDrmContentInfo, but collects into a local list and hands it
     * to the builder only after every page succeeds. On error the builder gets no metadata, though
     * the name from the first page may already be set. Exceptions map as in getDrmContentInfo,
     * with anything else becoming ERROR_UNKNOWN.
     */
    public VUError getCategoryContents(final CategoryContents.Builder builder, final String categoryId) {
        if ((builder == null) || TextUtils.isEmpty(categoryId)) {
            throw new IllegalArgumentException("target or categoryId is null");
        }

        final List<VUMetadata> target = new ArrayList<VUMetadata>();
        VUError ret = VUError.SUCCESS;
        int offset = 0;
        boolean needToRetrieveNext = true;
        boolean isGetCategoryName = false;

        try {
            while (needToRetrieveNext) {
                final GetCategoryContents category = NativeClientAPI.getCategoryContents(mClient,
                        categoryId,
                        String.valueOf(offset),
                        String.valueOf(MAX_COUNT_OF_RESULTS),
                        STORE_TYPE_VIDEO,
                        null);
                // isGetCategoryName makes later pages skip the name lookup; a page without
                // category info leaves the name unset.
                if (!isGetCategoryName) {
                    parseCategoryName(category, builder);
                    isGetCategoryName = true;
                }
                final RangeTLV range = (RangeTLV) category.getParser().getInstance(Tag.RANGE);
                final int totalCount = range.getTotalCountOfResult();
                final List<TLV> tlvList = range.getTlvList();

                int resultCount = 0;
                if (tlvList != null) {
                    resultCount = tlvList.size();
                    for (int i = 0; i < resultCount; i++) {
                        final ContentInfoTLV contentInfo = (ContentInfoTLV) tlvList.get(i);
                        CategoryContentsParser.parse(contentInfo, target);
                    }
                }

                if ((offset + resultCount) < totalCount) {
                    needToRetrieveNext = true;
                } else {
                    needToRetrieveNext = false;
                }
                offset += MAX_COUNT_OF_RESULTS;
            }
            builder.setVUMetadata(target);

        } catch (NativeServerException e) {
            Logger.e("getCategoryContents", e);
            ret = NPExceptionConverter.fromNativeExceptionCode(e.getCode());
        } catch (HttpResponseException e) {
            Logger.e("getCategoryContents", e);
            ret = NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
        } catch (NativeClientException e) {
            Logger.e("getCategoryContents", e);
            ret = VUError.ERROR_NETWORK_CONNECTION;
        } catch (Exception e) {
            Logger.e("getCategoryContents", e);
            ret = VUError.ERROR_UNKNOWN;
        }

        return ret;
    }

	/**
	 * Looks up product ids for a content id and file id and appends each non-empty id to target
	 * without clearing it. Ids are taken only when the response list's inner tag is
	 * PRODUCT_ID_TLV; any other list type adds nothing and still returns SUCCESS.
	 */
	public VUError findProductIds(final String contentId, final String fileId, final List<String> target) {
		VUError ret = VUError.SUCCESS;

		try {
			final GetProductIds api = NativeClientAPI.getProductIds(mClient, contentId, fileId);

			List<TLV> tlvList = null;

			final ListTLV list = (ListTLV) api.getParser().getInstance(
					Tag.LIST);
			if (list.getInnerTag() == Tag.PRODUCT_ID_TLV) {
				tlvList = list.getTlvList();
			}

			if (tlvList != null && tlvList.size() > 0) {
				final int max = tlvList.size();
				for (int index = 0; index < max; ++index) {
					final StringTLV tlvId = (StringTLV) tlvList.get(index);
					final String id = tlvId.getValue();
					if (!TextUtils.isEmpty(id)) {
						target.add(id);
					}
				}
			}
		} catch (NativeServerException e) {
            Logger.e("getCategoryContents", e);
            ret = NPExceptionConverter.fromNativeExceptionCode(e.getCode());
		} catch (HttpResponseException e) {
            Logger.e("getCategoryContents", e);
            ret = NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
		} catch (NativeClientException e) {
            Logger.e("getCategoryContents", e);
            ret = VUError.ERROR_NETWORK_CONNECTION;
		} catch (Exception e) {
            Logger.e("getCategoryContents", e);
            ret = VUError.ERROR_UNKNOWN;
		}

		return ret;
	}

	/**
	 * Returns the user's sign-in id, or null when there is no manager or no user info;
	 * ActionTokenDownloaderFactory treats null or empty as no valid account.
	 */
	public String getSigninId() {
		String ret = null;
		if( mAccountMgr != null ) {
			AccountMgr.UserInfo userInfo = mAccountMgr.getUserInfo();
			if (userInfo != null) {
				ret = userInfo.getSigninId();
			}
		}

		return ret;
	}

	public String getAccountId() {
		return mAccountId;
	}

	/**
	 * Returns through passwordArray[0], which must be a one-element array or
	 * IllegalArgumentException is thrown. The cached value is reused while non-null and younger
	 * than ENCRYPTED_PASSWORD_VALID_TERM; otherwise GetEncryptedPassword runs. On failure neither
	 * the array nor the cache changes and the mapped error is returned.
	 */
	private VUError getEncryptedPassword(final String[] passwordArray) {
		if(passwordArray == null || passwordArray.length != 1) {
			throw new IllegalArgumentException("illegal passwordArray");
		}

		VUError ret = VUError.SUCCESS;
		String passwd = mEncryptedPassword;

		// On a fresh instance mEncryptedPasswordGottenTime is 0, so the age test alone can pass
		// soon after boot; the null check on the cached value is what forces the first fetch.
		boolean isValid = isValidEncryptedPassword();
		if (isValid == false || passwd == null) {
			try {
				GetEncryptedPassword api = new GetEncryptedPassword(mClient);
				api.execute();
				TLVParser parser = api.getParser();
				StringTLV epw = (StringTLV) parser
						.getInstance(Tag.ENCRYPED_PASSWORD_TLV);
				passwd = epw.getValue();
			} catch (NativeServerException e) {
				Logger.e("getEncryptedPassword", e);
				ret = NPExceptionConverter.fromNativeExceptionCode(e.getCode());
			} catch (HttpResponseException e) {
				Logger.e("getEncryptedPassword", e);
				ret = NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
			} catch (NativeClientException e) {
				Logger.e("getEncryptedPassword", e);
				ret = VUError.ERROR_NETWORK_CONNECTION;
			} catch (UndefinedServerException e) {
				Logger.e("getEncryptedPassword", e);
				ret = VUError.ERROR_UNKNOWN;
			}

			if (VUError.SUCCESS.equals(ret)) {
				// The stamp moves only after a successful fetch, so after a failure the old stamp
				// stands and the next call fetches again.
				mEncryptedPasswordGottenTime = SystemClock.elapsedRealtime();
			}
		}

		if (VUError.SUCCESS.equals(ret)) {
			mEncryptedPassword = passwd;
			passwordArray[0] = passwd;
		}

		return ret;
	}

	/**
	 * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes. Example:
	 * fetched at 1,000 ms and checked at 39,601,000 ms gives an age of 39,600,000, which is not
	 * below the term, so the value is stale.
	 */
	private boolean isValidEncryptedPassword() {
		long elapsed = SystemClock.elapsedRealtime()
				- mEncryptedPasswordGottenTime;
		return (elapsed < ENCRYPTED_PASSWORD_VALID_TERM) ? true : false;
	}

	/**
	 * Returns a Base64 ticket, encoded with NO_WRAP so it has no line breaks, for sign-in type 2
	 * and a non-empty serviceId; otherwise, or when AuthGateway yields no ticket, it returns null.
	 * A cached ticket is reused while non-empty and isValidTicket holds, and then the npEnv and
	 * consoleId arguments go unused.
	 */
	public String getAbsTicket(final String npEnv, final String consoleId, final String serviceId) {
		String absTicketBase64 = null;

		if( mAccountMgr == null || mAccountMgr.getSigninType() != 2
				|| TextUtils.isEmpty(serviceId)) {
			Logger.e("Account or ServiceId is illegal.");
		} else {
			if (TextUtils.isEmpty(mCachedAbsTicketBase64) || !isValidTicket()) {
				AccountMgr.UserInfo info = mAccountMgr.getUserInfo();
				final AuthGateway auth = new AuthGateway(npEnv, mAvailableLang, info.getSigninId(),
						info.getPassword(), consoleId, serviceId,
						NPConstants.SERVICE_ENTITY);
				final Ticket ticket = auth.getTicket();
				if (ticket == null) {
					// Encryption error may have occurred.
					Logger.e("Fail to get Ticket");
					return null;
				}
				mAbsTicketExpiredTime = ticket.getNotOnOrAfterDate();

				mCachedAbsTicketBase64 = Base64.encodeToString(ticket.getBinary(), Base64.NO_WRAP);
				// An empty cache string is returned to this caller, and because it is empty the
				// next call requests a new ticket.
				if (mCachedAbsTicketBase64 == null) {
					// Base64 encode is failed, but ticket is obtained.
					mCachedAbsTicketBase64 = "";
				}
			}

			absTicketBase64 = mCachedAbsTicketBase64;
		}

		return absTicketBase64;
	}

	/**
	 * Requests product info for a non-empty id and fills the builder only when the response
	 * carries video product info; a missing product or video section returns SUCCESS with the
	 * builder untouched. mCurrencyInfo may be null when the session had no currency list.
	 */
	public VUError getProductInfo(final String productId, final VUProductInfo.Builder target) {
		if (TextUtils.isEmpty(productId)) {
			throw new IllegalArgumentException("Product ID must not be null or empty");
		}
		VUError ret = VUError.SUCCESS;

		try {
			final GetProductInfo getProductInfo = NativeClientAPI.getProductInfo(mClient, productId,
					STORE_TYPE_VIDEO, null);
			ProductInfoTLV productInfo = null;
			VideoProductInfoTLV videoProductInfo = null;
			if (getProductInfo != null) {
				productInfo = (ProductInfoTLV) getProductInfo.getParser().getInstance(Tag.PRODUCT_INFO_TLV);
			}
			if (productInfo != null) {
				videoProductInfo = productInfo.getVideoProductInfo();
			}
			if( videoProductInfo != null ) {
				ProductInfoParser.parseProductInfo(videoProductInfo, target, mCurrencyInfo);
			}
		} catch (final NativeInputException e) {
			Logger.e("getProductInfo", e);
			ret = VUError.ERROR_UNKNOWN;
		} catch (final NativeClientException e) {
			Logger.e("getProductInfo", e);
			ret = VUError.ERROR_NETWORK_CONNECTION;
		} catch (final NativeServerException e) {
			Logger.e("getProductInfo", e);
			ret = NPExceptionConverter.fromNativeExceptionCode(e.getCode());
		} catch (final UndefinedServerException e) {
			Logger.e("getProductInfo", e);
			ret = VUError.ERROR_UNKNOWN;
		} catch (final HttpResponseException e) {
			Logger.e("getProductInfo", e);
			ret = NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
		} catch (final Exception e) {
			Logger.e("getProductInfo", e);
			ret = VUError.ERROR_UNKNOWN;
		}

		return ret;
	}

	/**
	 * Appends up to RECOMMENDATION_MAX_COUNT thin product entries to target through
	 * parseProductThinInfo; a null API result or missing range adds nothing and returns SUCCESS.
	 */
	public VUError getRecommendedProducts(final String productId, final List<VUProductThinInfo> target) {
		VUError ret = VUError.SUCCESS;

		try {
			final GetRecommendedProducts getRecommendedProducts = NativeClientAPI.getRecommendedProducts(mClient,
					productId, STORE_TYPE_VIDEO, String.valueOf(RECOMMENDATION_START_POSITION),
					String.valueOf(RECOMMENDATION_MAX_COUNT), RECOMMENDATION_TYPE_C2CCF);
			RangeTLV rangeTLV = null;
			if (getRecommendedProducts != null) {
				rangeTLV = (RangeTLV) getRecommendedProducts.getParser().getInstance(Tag.RANGE);
			}
			if (rangeTLV != null) {
				parseProductThinInfo(rangeTLV, target);
			}
		} catch (final NativeInputException e) {
			Logger.e("getRecommendedProducts", e);
			ret = VUError.ERROR_UNKNOWN;
		} catch (final NativeClientException e) {
			Logger.e("getRecommendedProducts", e);
			ret = VUError.ERROR_NETWORK_CONNECTION;
		} catch (final NativeServerException e) {
			Logger.e("getRecommendedProducts", e);
			ret = NPExceptionConverter.fromNativeExceptionCode(e.getCode());
		} catch (final UndefinedServerException e) {
			Logger.e("getRecommendedProducts", e);
			ret = VUError.ERROR_UNKNOWN;
		} catch (final HttpResponseException e) {
			Logger.e("getRecommendedProducts", e);
			ret = NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
		} catch (final Exception e) {
			Logger.e("getRecommendedProducts", e);
			ret = VUError.ERROR_UNKNOWN;
		}

		return ret;
	}

	/**
	 * Reads the region from the session's flow-control info; -1 is returned when the parser throws
	 * NativeClientException.
	 */
	public long getRegion() {
		long ret = -1; // invalid region is less than 0

		try {
			final TLVParser parser = mSession.getParser();
			final FlowControlInfoTLV flowControlInfo = (FlowControlInfoTLV) parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
			ret = flowControlInfo.getRegion();
		} catch (final NativeClientException e) {
			Logger.e("getRegion", e);
		}

		return ret;
	}

	/**
	 * Builds a downloader through the factory with usage 1 and either returns the factory's error
	 * or delegates to the downloader; getAcquisitionActionToken does the same with usage 2 plus a
	 * content id.
	 */
	public VUError getRegistrationActionToken(final Context context, final String fileName,
			final LicenseDownloadResultInfo downloadResultInfo) {
		ActionTokenDownloaderFactory factory = new ActionTokenDownloaderFactory(1, context);
		ActionTokenDownloaderHolder holder = factory.create();
		return (!VUError.SUCCESS.equals(holder.mVUError)) ? holder.mVUError :
				holder.mActionTokenDownloader.getRegistrationActionToken(fileName, downloadResultInfo);
	}

	public VUError getAcquisitionActionToken(final Context context, final String fileName, final String contentId,
			final LicenseDownloadResultInfo downloadResultInfo) {
		ActionTokenDownloaderFactory factory = new ActionTokenDownloaderFactory(2, context);
		ActionTokenDownloaderHolder holder = factory.create();
		return (!VUError.SUCCESS.equals(holder.mVUError)) ? holder.mVUError :
				holder.mActionTokenDownloader.getAcquisitionActionToken(fileName, contentId, downloadResultInfo);
	}

	/**
	 * Fetches a single search page, whose window is set by startPosition and maxCount, always
	 * sorted by SEARCH_SORT, and appends the results to target without paging further.
	 */
	public VUError getSearchProducts(final int startPosition, final int maxCount, final String queryKey,
			final String queryValue, final List<VUProductThinInfo> target) {
		VUError ret = VUError.SUCCESS;

		try {
			final SearchProducts searchProducts = NativeClientAPI.searchProducts(mClient,
					STORE_TYPE_VIDEO, String.valueOf(startPosition), String.valueOf(maxCount),
					queryKey, queryValue, SEARCH_SORT);
			RangeTLV rangeTLV = null;
			if (searchProducts != null) {
				rangeTLV = (RangeTLV) searchProducts.getParser().getInstance(Tag.RANGE);
			}
			if (rangeTLV != null) {
				parseProductThinInfo(rangeTLV, target);
			}
		} catch (final NativeInputException e) {
			Logger.e("getSearchProducts", e);
			ret = VUError.ERROR_UNKNOWN;
		} catch (final NativeClientException e) {
			Logger.e("getSearchProducts", e);
			ret = VUError.ERROR_NETWORK_CONNECTION;
		} catch (final NativeServerException e) {
			Logger.e("getSearchProducts", e);
			ret = NPExceptionConverter.fromNativeExceptionCode(e.getCode());
		} catch (final UndefinedServerException e) {
			Logger.e("getSearchProducts", e);
			ret = VUError.ERROR_UNKNOWN;
		} catch (final HttpResponseException e) {
			Logger.e("getSearchProducts", e);
			ret = NPExceptionConverter.fromHttpResponse(e.getReasonCode().getCode());
		} catch (final Exception e) {
			Logger.e("getSearchProducts", e);
			ret = VUError.ERROR_UNKNOWN;
		}
		return ret;
	}

	/**
	 * Re-runs AuthGateway with the stored user credentials and returns true only when it fails
	 * with a UID-incomplete error, the condition that makes createUserSession downgrade to guest.
	 * Unlike that method it does not switch the account; missing user info and every other outcome
	 * return false.
	 */
	public boolean isForceGuestMode(final VUConfig config, final String consoleId) {
		final AccountMgr.UserInfo userInfo = mAccountMgr.getUserInfo();
		if (userInfo == null) {
			return false;
		} else {
			final AuthGateway auth = new AuthGateway(config.getNpEnv(), mAvailableLang, userInfo.getSigninId(),
					userInfo.getPassword(), consoleId, config.getServiceId(),
					NPConstants.SERVICE_ENTITY);
			final VUError error = auth.executeApi();
			if (!VUError.SUCCESS.equals(error)) {
				Logger.e("Cannot process AuthGatewayApi: " + error);
				if( NPExceptionConverter.isUIDIncompleteError(auth.getErrorCode()) ) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Example: with expiry T and now T minus 90 minutes the margin is 5,400,000 ms, above
	 * 3,600,000, so the ticket is valid; at T minus 30 minutes it is not. An unset expiry of 0
	 * never passes.
	 */
	private boolean isValidTicket() {
		return mAbsTicketExpiredTime - System.currentTimeMillis() > TICKET_TIME_SHOULD_BE_LEFT_FOR_SAFETY;
	}

	/**
	 * Casts each range entry to ProductThinInfoTLV and appends its parsed form to target, then
	 * dumps every entry in target, including any the caller added before. A null entry list throws
	 * NullPointerException, which callers turn into ERROR_UNKNOWN through their generic catch.
	 */
	private void parseProductThinInfo(final RangeTLV rangeTLV, final List<VUProductThinInfo> target) {
		if( rangeTLV != null ) {
			final List<TLV> infoList = rangeTLV.getTlvList();
			for (final TLV tlv : infoList) {
				final ProductThinInfoTLV productInfo = (ProductThinInfoTLV)tlv;
				if (productInfo != null) {
					final VUProductThinInfo productThinInfo = ProductThinInfoParser.parseProductThinInfo(productInfo);
					target.add(productThinInfo);
				}
			}
			for (final VUProductThinInfo info : target) {
				info.dump();
			}
		}
	}

    /**
     * Sets the builder's category name from the category info of the given page; a page without
     * that info leaves the name unset.
     */
    private void parseCategoryName(final GetCategoryContents category, final CategoryContents.Builder builder) throws NativeClientException {

        final CategoryInfoTLV infoTLV = (CategoryInfoTLV) category.getParser().getInstance(Tag.CATEGORY_INFO_TLV);
        if (infoTLV != null) {
            builder.setCategoryName(infoTLV.getCategoryNameTLV().getValue());
        }
    }

	/**
	 * Inner class so it can call the enclosing session's getSigninId and getEncryptedPassword;
	 * mUsage is passed into the DUID container.
	 */
	private class ActionTokenDownloaderFactory {
		private final int mUsage;
		private final Context mContext;

		public ActionTokenDownloaderFactory(final int usage, final Context context) {
			mUsage = usage;
			mContext = context;
		}

		/**
		 * Checks prerequisites in order and stops at the first failure: a sign-in id, an encrypted
		 * password, a non-empty PACS model from the Marlin DRM retriever, and container bytes.
		 * Missing id, password or model give ERROR_INVALID_ACCOUNT, null container bytes give
		 * ERROR_NETWORK_CONNECTION, and a password fetch error passes through; only full success
		 * sets the downloader.
		 */
		public ActionTokenDownloaderHolder create() {
			final ActionTokenDownloaderHolder holder = new ActionTokenDownloaderHolder();

			final String signinId = getSigninId();
			if (TextUtils.isEmpty(signinId)) {
				// There is no valid account.
				holder.mVUError = VUError.ERROR_INVALID_ACCOUNT;
			} else {
				final String[] passwordArray = new String[1];
				final VUError result = getEncryptedPassword(passwordArray);
				if (!VUError.SUCCESS.equals(result)) {
					holder.mVUError = result;
				} else {
					final String encryptedPassword = passwordArray[0];
					if (TextUtils.isEmpty(encryptedPassword)) {
						// There is no valid account.
						holder.mVUError = VUError.ERROR_INVALID_ACCOUNT;
					} else {
						final String pacsModel = DrmInfoRetriever.getInstanceForMarlin().getPacsModel();
						if (TextUtils.isEmpty(pacsModel)) {
							// There is no valid account.
							holder.mVUError = VUError.ERROR_INVALID_ACCOUNT;
						} else {
							final ActionTokenDuidContainer container = new ActionTokenDuidContainer(mUsage, pacsModel);
							final byte[] containerArray = container.toByteArray();
							if (containerArray == null) {
								// Unexpected error may have occurred.
								holder.mVUError = VUError.ERROR_NETWORK_CONNECTION;
							} else {
								// The environment comes from the VUConfig singleton for this
								// context, and the container bytes reach the downloader as a hex
								// string built by asHex.
								final String env = VUConfig.getInstance(mContext).getNpEnv();
								final ActionTokenDownloader tokenDownloader = new ActionTokenDownloader(mContext,
										env, signinId, encryptedPassword, asHex(containerArray));
								holder.mActionTokenDownloader = tokenDownloader;
								holder.mVUError = VUError.SUCCESS;
							}
						}
					}
				}
			}

			return holder;
		}
	}

	/**
	 * Pairs a status with a downloader that is set only when mVUError is SUCCESS, so callers check
	 * the status first.
	 */
	private static class ActionTokenDownloaderHolder {
		ActionTokenDownloader mActionTokenDownloader;
		VUError mVUError;
	}

	/**
	 * Encodes bytes as lowercase hex, two digits each, padding values below 0x10 with a leading
	 * zero; {0x0A, 0xFF} gives "0aff". Masking with 0xFF turns a negative byte such as -1 into 255
	 * first. Null input returns null.
	 */
	private static String asHex(final byte[] aBytes) {
		String hexStr = null;
		if (aBytes != null) {
			final StringBuffer strBuf = new StringBuffer(aBytes.length * 2);
			for (int i = 0; i < aBytes.length; ++i) {
				final int bt = aBytes[i] & 0xFF;
				if (bt < 0x10) {
					strBuf.append("0");
				}
				strBuf.append(Integer.toHexString(bt));
			}
			hexStr = strBuf.toString();
		}

		return hexStr;
	}
}
