/*
 * Runs store browse requests one at a time on background threads and reports each outcome to a
 * caller-supplied Handler. Request methods validate their arguments and then either start a
 * low-priority thread or queue the request. The thread's dispatch calls a worker that queries
 * BrowseMwClient or NativeClientAPI and maps exceptions to ERR_BR codes. A request that arrives
 * while another is running is stored in mPending, and the running one is flagged. Workers end in
 * finishProcess, which resets the shared flags under the object lock and posts a result, an error,
 * or an interrupt plus a retry message carrying the queued request. Cache lookups run on the
 * caller's thread.
 */
package com.draratro.snei.vu.storeclient.browseretriever;

import android.os.Handler;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetProductIds;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.CountryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.DrmAssetInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.DrmContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.VideoDrmContentSubInfoTLV;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storebrowsemw.BrowseMwClient;
import com.draratro.snei.vu.storebrowsemw.BrowseMwException;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class for BrowseMiddleware
 */
public class StoreClientBrowseRetriever {
	// --------------------------------------
	// error codes
	// --------------------------------------
	public static final int ERR_BR_NONE = 101;
	/**
	 * Produced by determineServerException for SESSION_EXPIRED. The codes start at 101, and
	 * ERR_BR_NONE (101) is what workers compare against for success, so an errCode of zero does
	 * not mean success.
	 */
	public static final int ERR_BR_SESSION_EXPIRED = 102;
	public static final int ERR_BR_BAD_REQUEST = 103;
	// response parsing error
	public static final int ERR_BR_INVALID_RESPONSE = 104;
	// Access permission was denied
	public static final int ERR_BR_INVALID_ACCESS = 105;
	/**
	 * Only the root listing worker sets this, when BrowseMwClient throws BrowseMwException; the
	 * other workers that catch that exception map it to ERR_BR_BAD_REQUEST.
	 */
	public static final int ERR_BR_INVALID_ACCOUNT_INFO = 106;
	// Result data was not found
	public static final int ERR_BR_NOT_FOUND = 107;
	// server error
	public static final int ERR_BR_WEB_BK_TIMEOUT = 108;
	/**
	 * Produced for the server's VERSION_NOT_SUPPORTED code.
	 */
	public static final int ERR_BR_NOT_SUPPORTED = 109;
	/**
	 * Set whenever a worker catches UndefinedServerException.
	 */
	public static final int ERR_BR_UNKNOWN_SERVER_EXCP = 110;
	/**
	 * Set by each worker's catch-all branch and for any server code that determineServerException
	 * does not recognise.
	 */
	public static final int ERR_BR_UNKNOWN = 111;
	/**
	 * Produced for EXCEEDS_AGE_LIMIT_IN_BROWSING; getCategoryDetailDirect treats it as success for
	 * an id when asked to ignore errors.
	 */
	public static final int ERR_BR_UNDER_AGE = 112;
	/**
	 * Set whenever a worker catches HttpResponseException.
	 */
	public static final int ERR_BR_HTTP_RESPONSE = 113;

	// --------------------------------------
	// message codes
	// --------------------------------------
	public static final int MSG_BR_PROCESS_INTERRUPT = 1;
	/**
	 * MSG_BR_PROCESS_INTERRUPT goes to the handler of a request that finished after being
	 * superseded, carrying its data. MSG_BR_PROCESS_RETRY goes to the handler of the queued
	 * request, carrying that request's message code followed by its arguments.
	 */
	public static final int MSG_BR_PROCESS_RETRY = 2;
	/**
	 * Because BR_ROOT_CAT_N is true, requests use the _N variants. Dispatch has cases for the
	 * root, category, recommend and objective-category _N codes but none for their plain
	 * counterparts.
	 */
	public static final int MSG_BR_GET_ROOT = 10;
	public static final int MSG_BR_GET_ROOT_N = 11;
	public static final int MSG_BR_GET_CATEGORY = 12;
	public static final int MSG_BR_GET_CATEGORY_N = 13;
	public static final int MSG_BR_GET_PRODUCT = 15;
	public static final int MSG_BR_GET_INFINITY = 16;
	public static final int MSG_BR_GET_SEARCH_RESULT = 17;
	public static final int MSG_BR_GET_SUPPORTTEDCOUNTRY = 18;
	public static final int MSG_BR_GET_RECOMMEND = 19;
	public static final int MSG_BR_GET_RECOMMEND_N = 20;
	public static final int MSG_BR_FIND_PRODUCTID = 21;
	public static final int MSG_BR_GET_OBJECTIVE_CATEGORY_CHILD = 22;
	public static final int MSG_BR_GET_OBJECTIVE_CATEGORY_CHILD_N = 23;
	/**
	 * On success, and immediately for guest sessions, this is sent with the Integer 1 as the
	 * message object.
	 */
	public static final int MSG_BR_POST_DONWNLOAD_INFO = 24;
	public static final int MSG_BR_GET_CATEGORY_DETAIL = 26;
	/**
	 * Sent in place of a result message; its object is the Integer ERR_BR code.
	 */
	public static final int MSG_BR_ERROR = 100;

	/**
	 * Message code for purchased-content retrieval, sitting in the gap between 13 and 15; it is
	 * also the what value of that request's result message.
	 */
	public static final int MSG_BR_GET_DRMCONTENT = 14;

	/**
	 * cache clear flag
	 *
	 */
	public enum ClearType {
		/**
		 * ALL empties every cache and ignores the parameter; each of the other three clears one
		 * id's entry in the matching middleware cache and needs a non-empty parameter.
		 */
		ALL, CATEGORY, PRODUCT, SEARCH
	}

	/**
	 * Search filter types.
	 *
	 */
	public enum SearchFilterType {
		/**
		 * Each constant holds the query key string that search and searchCached receive in place
		 * of the enum itself.
		 */
		ALL("videoAll"),
		TITLE("videoTitle"),
		ACTOR("videoActor"),
		WRITER("videoWriter"),
		CREW("videoDirectorProducer"),
		DESCRIPTION("videoDescription");

		private final String mQueryKey;

		private SearchFilterType(String queryKey) {
			this.mQueryKey = queryKey;
		}
	}

	/**
	 * Compile-time switch between the _N and plain message codes; with true, every root and
	 * recommend request, queued or started, uses the _N code.
	 */
	public static final boolean BR_ROOT_CAT_N = true;

	// --------------------------------------
	// members
	// --------------------------------------
	private BrowseMwClient mBrowseMw = null;

	/**
	 * True from the moment a request starts its thread until finishProcess runs; while true, new
	 * requests are queued in mPending instead of starting. Every write happens inside a
	 * synchronized method.
	 */
	private volatile boolean mProcessStart = false;
	/**
	 * Set when a request arrives while another runs; finishProcess reads it to choose between a
	 * normal result message and the interrupt-plus-retry pair.
	 */
	private volatile boolean mProcessIntr = false;

	/**
	 * Holds at most one queued request as [Handler, message code, arguments...]. Each new queued
	 * request clears it first, so only the latest survives. Arguments follow the order written in
	 * that method's pending branch.
	 */
	private ArrayList<Object> mPending = new ArrayList<Object>();

	/**
	 * Store type string added to the parameters of purchased-content, product-id lookup and
	 * download-info requests; fixed at construction.
	 */
	private String mStoreType = null;

	// ========================================================================
	// Public
	// ========================================================================

	/**
	 * Constructor
	 */
	public StoreClientBrowseRetriever() {
		// Middleware client whose caches back both the cached getters and the listing workers; it
		// lives as long as this object.
		mBrowseMw = new BrowseMwClient();
		// store type passed to the native APIs
		mStoreType = String.valueOf(2);
	}

	/**
	 * Clear cache.
	 *
	 * @return 0 on success, -1 on invalid parameter
	 */
	public synchronized int clearCache(ClearType flag, String param) {
		// Returns -1 only when a non-ALL flag comes with a null or empty parameter; otherwise 0.
		int ret = 0;

		if (flag == ClearType.ALL) {
			mBrowseMw.clearAllCache();
		} else {
			if (param == null || param.length() == 0) {
				ret = -1;
			} else {
				// The middleware clear calls take an array, so the single id is wrapped.
				String[] params = { param };

				switch (flag) {
				case CATEGORY:
					mBrowseMw.clearCategoryListingsCache(params);
					break;

				case PRODUCT:
					mBrowseMw.clearProductCache(params);
					break;

				case SEARCH:
					mBrowseMw.clearSearchListingsCache(params);
					break;

				default:
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Retrieve root categories.
	 *
	 * @param countryCode
	 * @param excludeIds
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getRootChild(String countryCode, ArrayList<String> excludeIds, Handler post) {
		int ret = 0;

		// excludeIds must be non-null here, unlike getCategoryChild, which substitutes an empty
		// list.
		if (countryCode == null || countryCode.length() == 0 || excludeIds == null || post == null) {
			ret = -2;
		} else {
			// A running request is not cancelled. It is only flagged, and this request waits in
			// mPending until finishProcess hands it back through MSG_BR_PROCESS_RETRY.
			if (mProcessStart) {
				mProcessIntr = true;

				// Clearing first means a later queued request replaces an earlier one that has not
				// been retried yet.
				mPending.clear();
				mPending.add(post);
				mPending.add(BR_ROOT_CAT_N ? MSG_BR_GET_ROOT_N : MSG_BR_GET_ROOT);
				mPending.add(countryCode);
				mPending.add(excludeIds);

				ret = -1;
			} else {
				// Both flags are set inside this synchronized method, so a finishProcess on
				// another thread cannot interleave between the check and the start.
				mProcessStart = true;
				mProcessIntr = false;

				ArrayList<Object> params = new ArrayList<Object>();
				// The worker reads index 0 as the Handler and index 2 as the exclusion list.
				params.add(post);
				params.add(countryCode);
				params.add(excludeIds);

				startMainThread(BR_ROOT_CAT_N ? MSG_BR_GET_ROOT_N : MSG_BR_GET_ROOT, params);
			}
		}

		return ret;
	}

	/**
	 * Retrieve category items.
	 *
	 * @param catid
	 * @param start
	 *            range start position
	 * @param count
	 *            number of items
	 * @param excludeIds
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getCategoryChild(String catid, int start, int count, ArrayList<String> excludeIds,
			Handler post) {
		int ret = 0;

		// Rejects a null or empty id, a negative start, or a count below 1; excludeIds may be
		// null.
		if ((catid == null || catid.length() == 0) || start < 0 || count <= 0 || post == null) {
			ret = -2;
		} else {
			if (excludeIds == null) {
				excludeIds = new ArrayList<String>();
			}

			if (mProcessStart) {
				mProcessIntr = true;

				// The queued arguments are catid, start, count, excludeIds. The started list below
				// is start, count, catid, excludeIds, which is the order
				// getCategoryChildDirectNative reads.
				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_GET_CATEGORY_N);
				mPending.add(catid);
				mPending.add(start);
				mPending.add(count);
				mPending.add(excludeIds);

				ret = -1;
			} else {
				mProcessStart = true;
				mProcessIntr = false;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(start);
				params.add(count);
				params.add(catid);
				params.add(excludeIds);

				startMainThread(MSG_BR_GET_CATEGORY_N, params);
			}
		}

		return ret;
	}

	/**
	 * Retrieve purchased item.
	 *
	 * @param skuId
	 * @param start
	 *            range start position
	 * @param count
	 *            number of items
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getPurchasedContents(String skuId, int start, int count, Handler post) {
		int ret = 0;

		// skuId is not checked here; getDrmContentDirect turns an empty skuId into null before the
		// native call.
		if (start < 0 || count <= 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_GET_DRMCONTENT);
				mPending.add(skuId);
				mPending.add(start);
				mPending.add(count);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(skuId);
				params.add(start);
				params.add(count);
				// Index 4 carries the store type read by getDrmContentDirect.
				params.add(mStoreType);

				startMainThread(MSG_BR_GET_DRMCONTENT, params);
			}
		}

		return ret;
	}

	/**
	 * Retrieve product information.
	 *
	 * @param pId
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getProductInfo(String pId, Handler post) {
		int ret = 0;

		if (pId == null || pId.length() == 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				// The queued form is [code, pId], the same arguments as the started form.
				mPending.add(MSG_BR_GET_PRODUCT);
				mPending.add(pId);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(pId);

				startMainThread(MSG_BR_GET_PRODUCT, params);
			}
		}

		return ret;
	}

	/**
	 * Retrieve related product information.
	 *
	 * @param productId
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getProductInfinity(String productId, Handler post) {
		int ret = 0;

		if (productId == null || productId.length() == 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_GET_INFINITY);
				mPending.add(productId);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(productId);

				startMainThread(MSG_BR_GET_INFINITY, params);
			}
		}

		return ret;
	}

	/**
	 * Retrieve search result.
	 *
	 * @param searchText
	 * @param searchType
	 * @param start
	 * @param count
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getSearchResult(String searchText, SearchFilterType searchType, int start, int count,
			Handler post) {
		int ret = 0;

		// Only a null searchText is rejected, so an empty string reaches the middleware, whereas
		// getCachedSearchItem returns null for it. A null searchType passes here, and reading its
		// key in the worker then ends as ERR_BR_UNKNOWN.
		if (searchText == null || start < 0 || count <= 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_GET_SEARCH_RESULT);
				mPending.add(start);
				mPending.add(count);
				mPending.add(searchText);
				mPending.add(searchType);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(start);
				params.add(count);
				params.add(searchText);
				params.add(searchType);

				startMainThread(MSG_BR_GET_SEARCH_RESULT, params);
			}
		}

		return ret;

	}

	/**
	 * Retrieve supported countries.
	 *
	 * @param version
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getSupportedCountries(String version, Handler post) {
		int ret = 0;

		// version must be non-empty; it is sent unchanged to
		// NativeClientAPI.getSupportedCountries.
		if (version == null || version.length() == 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_GET_SUPPORTTEDCOUNTRY);
				mPending.add(version);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(version);

				startMainThread(MSG_BR_GET_SUPPORTTEDCOUNTRY, params);
			}
		}

		return ret;

	}

	/**
	 * Retrieve related products.
	 *
	 * @param productId
	 * @param start
	 * @param count
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getRecommend(String productId, int start, int count, Handler post) {
		int ret = 0;

		if (productId == null || productId.length() == 0 || start < 0 || count <= 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				// Uses the same _N switch as the started branch, so queued and started codes
				// agree.
				mPending.add(BR_ROOT_CAT_N ? MSG_BR_GET_RECOMMEND_N : MSG_BR_GET_RECOMMEND);
				mPending.add(productId);
				mPending.add(start);
				mPending.add(count);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(productId);
				params.add(start);
				params.add(count);

				startMainThread(BR_ROOT_CAT_N ? MSG_BR_GET_RECOMMEND_N : MSG_BR_GET_RECOMMEND, params);
			}
		}

		return ret;

	}

	/**
	 * Retrieve product id by contentId and fileId.
	 *
	 * @param contentId
	 * @param fileId
	 * @param isClearCache
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int findProductId(String contentId, String fileId, boolean isClearCache, Handler post) {
		int ret = 0;

		// && binds tighter than ||, so -2 results when both ids are null or empty, or when post is
		// null. One usable id is enough.
		if ((contentId == null || contentId.length() == 0) && (fileId == null || fileId.length() == 0)
				|| post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_FIND_PRODUCTID);
				mPending.add(contentId);
				mPending.add(fileId);
				mPending.add(isClearCache);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(contentId);
				params.add(fileId);
				params.add(isClearCache);
				// Index 4 carries the store type alongside the boolean cache flag at index 3.
				params.add(mStoreType);

				startMainThread(MSG_BR_FIND_PRODUCTID, params);
			}
		}

		return ret;

	}

	/**
	 * Retrieve objective category with specific range.
	 *
	 * @param objectiveCategory
	 * @param start
	 * @param count
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getObjectiveCategoryChild(BrowseMwCategory objectiveCategory, int start, int count,
			Handler post) {
		int ret = 0;

		// The category object itself is passed, so the worker lists it without first fetching
		// details by id.
		if (objectiveCategory == null || start < 0 || count <= 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_GET_OBJECTIVE_CATEGORY_CHILD_N);
				mPending.add(objectiveCategory);
				mPending.add(start);
				mPending.add(count);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(start);
				params.add(count);
				params.add(objectiveCategory);

				startMainThread(MSG_BR_GET_OBJECTIVE_CATEGORY_CHILD_N, params);
			}
		}

		return ret;

	}

	/**
	 * Post download information to server.
	 *
	 * @param contentId
	 * @param downloadStatus
	 * @param post
	 * @return 0 on start, -2 on invalid arguments
	 */
	public synchronized int postDownloadInfo(String contentId, int downloadStatus, Handler post) {
		int ret = 0;

		// This method never touches mProcessStart or mPending. It neither queues nor blocks other
		// requests, and its worker posts directly without finishProcess.
		if (contentId == null || contentId.length() == 0 || post == null) {
			ret = -2;
		} else {

			NativeSession ns = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
			// guest sessions do not post, report completion directly
			if (ns != null && (ns.getSessionType() == NativeSession.SessionType.GUEST
					|| ns.getSessionType() == NativeSession.SessionType.AUTO_GUEST)) {
				// The completion message is sent from the caller's thread before this method
				// returns 0, and no network call is made.
				post.sendMessage(post.obtainMessage(MSG_BR_POST_DONWNLOAD_INFO, 1));
			} else {

				// Indices are 1 content id, 2 status as Integer and 3 store type, as
				// postDownloadInfoDirect reads them.
				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(contentId);
				params.add(downloadStatus);
				params.add(mStoreType);

				startMainThread(MSG_BR_POST_DONWNLOAD_INFO, params);
			}
		}
		return ret;
	}

	/**
	 * Retrieve category details.
	 *
	 * @param categoryId
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getCategoryDetail(String categoryId, Handler post) {
		// The single id goes into a one-element list and errors are not ignored. A null categoryId
		// still passes validation, because getCategoryDetails checks only the list size.
		ArrayList<String> idList = new ArrayList<String>();
		idList.add(categoryId);

		return getCategoryDetails(idList, false, post);
	}

	/**
	 * Retrieve details of several categories.
	 *
	 * @param categoryIds
	 * @param isIgnoreError
	 * @param post
	 * @return 0 on start, -1 if queued as pending, -2 on invalid arguments
	 */
	public synchronized int getCategoryDetails(List<String> categoryIds, boolean isIgnoreError, Handler post) {
		int ret = 0;

		// A null or empty list is rejected; individual ids inside it are not checked.
		if (categoryIds == null || categoryIds.size() == 0 || post == null) {
			ret = -2;
		} else {
			if (mProcessStart) {
				mProcessIntr = true;

				mPending.clear();
				mPending.add(post);
				mPending.add(MSG_BR_GET_CATEGORY_DETAIL);
				mPending.add(categoryIds);
				mPending.add(isIgnoreError);

				ret = -1;
			} else {
				mProcessStart = true;

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(post);
				params.add(categoryIds);
				params.add(isIgnoreError);

				startMainThread(MSG_BR_GET_CATEGORY_DETAIL, params);
			}
		}

		return ret;
	}

	/**
	 * Retrieve category listing item.
	 *
	 * @param categoryId
	 * @param start
	 * @return cached item, or null
	 */
	public synchronized BrowseMwListingResult getCachedCategoryItem(String categoryId, int start) {
		BrowseMwListingResult ret = null;

		// Invalid arguments skip the middleware lookup and return null. The lookup runs on the
		// caller's thread and starts no request.
		if (categoryId == null || categoryId.length() == 0 || start < 0) {
		} else {
			// Only the id and start position select the cached page; the other arguments are
			// passed as null.
			ret = mBrowseMw.categoriesRawListingCached(categoryId, null, null, start, null);
		}

		return ret;
	}

	/**
	 * Retrieve category listing item.
	 *
	 * @param objectiveCategory
	 * @param start
	 * @return cached item, or null
	 */
	public synchronized BrowseMwListingResult getCachedCategoryItem(BrowseMwCategory objectiveCategory, int start) {
		BrowseMwListingResult ret = null;

		if (objectiveCategory == null || start < 0) {
		} else {
			ret = mBrowseMw.categoriesRawListingCached(objectiveCategory, null, null, start, null);
		}

		return ret;
	}

	/**
	 * Retrieve search listing item.
	 *
	 * @param searchText
	 * @param searchType
	 * @param start
	 * @return cached item, or null
	 */
	public synchronized BrowseMwListingResult getCachedSearchItem(String searchText, SearchFilterType searchType,
			int start) {
		BrowseMwListingResult ret = null;

		// Empty text returns null here even though getSearchResult accepts it.
		if (searchText == null || searchText.length() == 0 || start < 0) {
		} else {
			// A null searchType throws here when its key is read.
			ret = mBrowseMw.searchCached(searchText, searchType.mQueryKey, start);
		}

		return ret;
	}

	/**
	 * Retrieve recommend listing item.
	 *
	 * @param productId
	 * @param start
	 * @return cached item, or null
	 */
	public synchronized BrowseMwListingResult getCachedRecommendItem(String productId, int start) {
		BrowseMwListingResult ret = null;

		if (productId == null || productId.length() == 0 || start < 0) {
		} else {
			// Returns the cached recommendation page for the product at start; nothing is fetched
			// from the server.
			ret = mBrowseMw.productsRecommendedCached(productId, start);
		}

		return ret;
	}

	// ========================================================================
	// Private
	// ========================================================================

	/**
	 * Thread start method.
	 *
	 * @param msg
	 * @param obj
	 * @return void
	 */
	private synchronized void startMainThread(int msg, ArrayList<Object> obj) {
		// Runs while the caller already holds this object's lock, which a Java monitor lets the
		// same thread take again.
		createThread(msg, obj).start();
	}

	/**
	 * Thread create method.
	 *
	 * @param msg
	 * @param obj
	 * @return thread
	 */
	private synchronized Thread createThread(final int msg, final ArrayList<Object> obj) {
		// The thread name includes the message code, for example StoreClient BR Thread(15) for a
		// product request.
		Thread th = new Thread("StoreClient BR Thread(" + msg + ")") {

			@Override
			public void run() {
				dispatch(msg, obj);
			}
		};
		// The thread runs at Thread.MIN_PRIORITY, and nothing here joins or interrupts it, so a
		// flagged request still runs to completion.
		th.setPriority(Thread.MIN_PRIORITY);

		return th;

	}

	/**
	 * thread start order implement
	 *
	 * @param msg
	 * @param obj
	 * @return void
	 */
	private void dispatch(int msg, ArrayList<Object> obj) {
		// Every code started through startMainThread needs a case here, because the workers are
		// what call finishProcess to clear mProcessStart.
		switch (msg) {
		case MSG_BR_GET_ROOT_N: {
			getRootChildDirectNative(obj);
			break;
		}

		case MSG_BR_GET_CATEGORY_N: {
			getCategoryChildDirectNative(obj);
			break;
		}

		case MSG_BR_GET_PRODUCT: {
			getProductInfoDirect(obj);
			break;
		}

		case MSG_BR_GET_INFINITY: {
			getInfinityDirect(obj);
			break;
		}

		case MSG_BR_GET_SEARCH_RESULT: {
			getSearchResultDirect(obj);
			break;
		}

		case MSG_BR_GET_SUPPORTTEDCOUNTRY: {
			getSupportedCountriesDirect(obj);
			break;
		}

		case MSG_BR_GET_RECOMMEND_N: {
			getRecommendDirectNative(obj);
			break;
		}

		case MSG_BR_FIND_PRODUCTID: {
			findProductIds(obj);
			break;
		}

		case MSG_BR_GET_OBJECTIVE_CATEGORY_CHILD_N: {
			getObjectiveCategoryDirectNative(obj);
			break;
		}

		case MSG_BR_POST_DONWNLOAD_INFO: {
			postDownloadInfoDirect(obj);
			break;
		}

		case MSG_BR_GET_DRMCONTENT: {
			getDrmContentDirect(obj);
			break;
		}

		case MSG_BR_GET_CATEGORY_DETAIL: {
			getCategoryDetailDirect(obj);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Retrieve root category list in native.
	 *
	 * @param params
	 * @return void
	 */
	private void getRootChildDirectNative(ArrayList<Object> params) {
		// Unchecked casts follow getRootChild's started layout: the Handler at index 0 and the
		// exclusion list at index 2.
		Handler postMsg = (Handler) params.get(0);
		ArrayList<String> excludeIds = (ArrayList<String>) params.get(2);

		ArrayList<BrowseMwListingResult> resultList = null;
		int errCode = ERR_BR_NONE;

		try {
			// Created before any call that can throw, so the not-found branch below can still post
			// the pages collected so far.
			resultList = new ArrayList<BrowseMwListingResult>();

			// A null root or a zero child count posts an empty list with ERR_BR_NONE.
			BrowseMwCategory root = mBrowseMw.categoriesRoot();

			if (root != null) {
				int count = mBrowseMw.categoriesRawCount(root);

				if (count != 0) {
					/* get root category list with loop */
					int maxLoop = count / 15 + ((count % 15 > 0) ? 1 : 0);
					// itemPerLoop is 15, or count itself when fewer. For count 7 this gives one
					// page of 7 at position 0. For count 37 it gives three pages (2 full plus 1
					// for the remainder 7) starting at 0, 15 and 30.
					int itemPerLoop = (count >= 15) ? 15 : count;
					int startPos = 0;

					for (int loop = 0; loop < maxLoop; loop++) {
						// Pauses 50 ms before each page request; an interrupt here ends in the
						// catch-all as ERR_BR_UNKNOWN.
						Thread.sleep(50);
						startPos = loop * itemPerLoop;
						BrowseMwListingResult[] rs = mBrowseMw.categoriesRawListing(root, null, null, itemPerLoop,
								startPos, null);

						// Copied into an ArrayList because the list from Arrays.asList cannot
						// remove elements, and the iterator below removes them.
						ArrayList<BrowseMwListingResult> temp = new ArrayList<BrowseMwListingResult>(Arrays.asList(rs));
						// Every item whose id equals an excluded id is dropped from this page
						// only, so the final list can be shorter than count. Unlike category
						// listings, no extra items are fetched to make up the gap.
						for (int i = 0; i < excludeIds.size(); i++) {
							String excludeString = excludeIds.get(i);

							Iterator<BrowseMwListingResult> it = temp.iterator();
							while (it.hasNext()) {
								BrowseMwListingResult item = it.next();

								// item.getId() is the receiver, so a null excluded id matches
								// nothing instead of throwing.
								if (item.getId().equals(excludeString)) {
									it.remove();
								}
							}
						}
						resultList.addAll(temp);
					}

				}
			}

		} catch (NativeInputException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);
			// A not-found server error counts as success: whatever pages were collected before it,
			// or an empty list, is posted as the result.
			if (errCode == ERR_BR_NOT_FOUND) {
				errCode = ERR_BR_NONE;
				resultList = resultList != null ? resultList : new ArrayList<BrowseMwListingResult>();
			}

			outputLog(e.toString(), e);
		} catch (BrowseMwException e) {
			errCode = ERR_BR_INVALID_ACCOUNT_INFO;

			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;

			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;

			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;

			outputLog(e.toString(), e);
		} finally {
			// Runs on every exit from the try and its catches, so the shared flags are reset even
			// when an Error escapes.
			finishProcess(MSG_BR_GET_ROOT_N, (Object) resultList, postMsg, errCode);
		}

	}

	/**
	 * Retrieve child category list in native.
	 *
	 * @param params
	 * @return void
	 */
	private void getCategoryChildDirectNative(ArrayList<Object> params) {
		// Reads indices in getCategoryChild's started layout: Handler, start, count, id,
		// exclusions.
		Handler postMsg = (Handler) params.get(0);
		int start = (Integer) params.get(1);
		int count = (Integer) params.get(2);
		String catId = (String) params.get(3);
		ArrayList<String> excludeIds = (ArrayList<String>) params.get(4);
		StoreClientBrowseRetrieverListItems result = null;
		int errCode = ERR_BR_NONE;

		try {
			// API call!
			ArrayList<BrowseMwListingResult> resultAll = new ArrayList<BrowseMwListingResult>();

			String[] ids = new String[1];
			ids[0] = catId;
			// The id is first resolved to a category object, because the listing call takes a
			// category rather than an id.
			Map<String, BrowseMwCategory> categoryAll = mBrowseMw.categoriesDetails(ids);

			Iterator<Map.Entry<String, BrowseMwCategory>> entries = categoryAll.entrySet().iterator();

			// Only the first map entry is used. An empty map makes next() throw
			// NoSuchElementException, reported as ERR_BR_UNKNOWN.
			BrowseMwCategory cat = entries.next().getValue();

			/*
			 * get sub category list with loop, fetching more items to replace
			 * the excluded ones.
			 */
			int startPos = start;
			// startPos and getCount describe the next page to fetch. They begin at the caller's
			// range and move on only to top up excluded items.
			int getCount = count;
			while (true) {
				BrowseMwListingResult[] rs = mBrowseMw.categoriesRawListing(cat, null, null, getCount, startPos, null);

				// Marks where this page begins, so exclusion scans only newly added items.
				int beforeArrayCount = resultAll.size();
				resultAll.addAll(Arrays.asList(rs));

				int excludeHasCount = 0;
				for (int i = 0; i < excludeIds.size(); i++) {
					String excludeString = excludeIds.get(i);
					// Scans only the new page; j-- after a removal revisits the index that the
					// next item shifted into.
					for (int j = beforeArrayCount; j < resultAll.size(); j++) {
						if (excludeString.equals(resultAll.get(j).getId())) {
							StoreClientConstants.debugLog(getClass().getSimpleName(),
									resultAll.get(j).getId() + "is excluded.");
							resultAll.remove(j);
							excludeHasCount += 1;
							// stay on the same index after removal
							j--;
						}
					}
				}

				/*
				 * If there are contents which should be excluded and the list's
				 * count excluded including contents is equals or more than
				 * requesting count, get next count's list.
				 */
				if (excludeHasCount != 0 && resultAll.size() + excludeHasCount >= count) {
					// With start 0, count 10 and two excluded ids in the first page, 8 items
					// remain and 8 + 2 >= 10, so the next request fetches 2 items from position
					// 10. If that page has no excluded items, the loop stops with 10 items.
					startPos = startPos + getCount;
					getCount = excludeHasCount;
				} else {
					// The sum falls below count only when the page just fetched held fewer items
					// than requested. For example, a first page of 5 with 1 excluded gives 4 + 1 <
					// 10, so the loop stops there.
					break;
				}
			}
			// The result keeps the caller's start, not the advanced startPos, and may hold fewer
			// than count items.
			result = new StoreClientBrowseRetrieverListItems(catId, start, resultAll);

		} catch (NativeInputException e) {

			outputLog(e.toString(), e);

			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {

			outputLog(e.toString(), e);

			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {

			errCode = determineServerException(e);

			outputLog(e.toString(), e);

		} catch (BrowseMwException e) {

			errCode = ERR_BR_BAD_REQUEST;

			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {

			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;

			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {

			errCode = ERR_BR_HTTP_RESPONSE;

			outputLog(e.toString(), e);
		} catch (Exception e) {

			errCode = ERR_BR_UNKNOWN;

			outputLog(e.toString(), e);
		} finally {

			finishProcess(MSG_BR_GET_CATEGORY_N, (Object) result, postMsg, errCode);
		}

	}

	/**
	 * Retrieve DRM content.
	 *
	 * @param params
	 * @return void
	 */
	private void getDrmContentDirect(ArrayList<Object> params) {
		// Layout from getPurchasedContents: Handler, skuId, start, count, store type.
		Handler postMsg = (Handler) params.get(0);
		String sId = (String) params.get(1);
		int start = (Integer) params.get(2);
		int count = (Integer) params.get(3);
		String storeType = (String) params.get(4);
		ArrayList<StoreClientPurchasedItem> result = null;
		int errCode = ERR_BR_NONE;

		try {
			NativeClient nc = getNativeClient();
			RangeTLV rangeTLv;
			List<TLV> contentInfoList;

			// Only an empty skuId becomes null; a null one stays null.
			String skuId = (sId != null && sId.length() == 0) ? null : sId;
			// start and count travel as decimal strings. The response's RANGE element holds the
			// list that is cast item by item to DrmContentInfoTLV.
			rangeTLv = (RangeTLV) NativeClientAPI.getDrmContentInfo(nc, skuId, null, null, String.valueOf((start)),
					String.valueOf((count)), storeType, null).getParser().getInstance(Tag.RANGE);

			contentInfoList = rangeTLv.getTlvList();
			// A null or empty list leaves result null, which is then posted as a successful result
			// with null data.
			if (contentInfoList != null && contentInfoList.size() > 0) {
				int num = contentInfoList.size();
				result = new ArrayList<StoreClientPurchasedItem>(num);

				for( int i = 0 ; i < num ; i++ ){
					ArrayList<StoreClientPurchasedItem.AssetInfo> assetInfoList = new ArrayList<StoreClientPurchasedItem.AssetInfo>();

					DrmContentInfoTLV drmContentInfoTlv = (DrmContentInfoTLV)contentInfoList.get(i);
					// These empty-string and zero defaults stand when the item has no video
					// sub-info, or when a field is missing or empty.
					String fileId = "";
					String productName = "";
					long absPlayExpiration = 0;
					boolean startedStreamingFlag = false;
					VideoDrmContentSubInfoTLV videoDrmContentSubInfoTlv = drmContentInfoTlv.getVideoSubInfo();

					if(videoDrmContentSubInfoTlv != null){
						if(videoDrmContentSubInfoTlv.getFileIdTLV() != null){
							String localFileId = videoDrmContentSubInfoTlv.getFileIdTLV().getValue();
							if(localFileId != null	&& localFileId.length() > 0 ){
								fileId = localFileId;
							}
						}
						if(videoDrmContentSubInfoTlv.getProductName() != null){
							String localProductName = videoDrmContentSubInfoTlv.getProductName().getValue();
							if(localProductName != null && localProductName.length() > 0	){
								productName = localProductName;
							}
						}
						absPlayExpiration = videoDrmContentSubInfoTlv.getFirstPlayExpiration();
						// Only the value 1 counts as started; any other value gives false.
						if(videoDrmContentSubInfoTlv.getStartedStreamingFlag() == 1L){
							startedStreamingFlag = true;
						}else{
							startedStreamingFlag = false;
						}

						// DrmAssetInfo
						List<TLV> drmAssetInfoList = videoDrmContentSubInfoTlv.getDrmAssetInfo().getTlvList();
						if( drmAssetInfoList != null ){
							for( int j = 0 ; j < drmAssetInfoList.size() ; j ++ ){
								DrmAssetInfoTLV drmAssetTlv = (DrmAssetInfoTLV)drmAssetInfoList.get(j);
								// An asset is kept only when its content id is non-empty and both
								// its file id and content URL are present and non-empty; others
								// are skipped without any error.
								if(!( drmAssetTlv.getContentId().isEmpty() || drmAssetTlv.getFileIdTLV() == null
												|| drmAssetTlv.getFileIdTLV().getValue() == null || drmAssetTlv.getFileIdTLV().getValue().isEmpty()
												|| drmAssetTlv.getContentUrlTLV() == null || drmAssetTlv.getContentUrlTLV().getValue() == null || drmAssetTlv.getContentUrlTLV().getValue().isEmpty())){

									StoreClientPurchasedItem.AssetInfo assetInfo = new StoreClientPurchasedItem.AssetInfo(drmAssetTlv.getContentId(),
										drmAssetTlv.getFileIdTLV().getValue(),
										drmAssetTlv.getContentUrlTLV().getValue(),
										drmAssetTlv.getDrmType(),
										drmAssetTlv.getPlatformIds());

									assetInfoList.add(assetInfo);
								}
							}
						}
					}

					boolean isDownloadble=false;
					// As with the streaming flag, only 1 means downloadable.
					if(drmContentInfoTlv.getIsDownloadble() == 1L){
						isDownloadble = true;
					}

					// Every item of this response gets the request's start position, not its own
					// index.
					StoreClientPurchasedItem item = new StoreClientPurchasedItem(
							start,
							drmContentInfoTlv.getContentId(),
							productName,
							drmContentInfoTlv.getImageUrl().getValue(),
							drmContentInfoTlv.getContentUrl().getValue(),
							drmContentInfoTlv.getPlatformIds(),
							drmContentInfoTlv.getPackageSize(),
							isDownloadble,
							fileId,
							assetInfoList,
							startedStreamingFlag,
							absPlayExpiration,
							drmContentInfoTlv.getEndDate()
							);

					result.add(item);

				}
			}

		} catch (NativeInputException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);
			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;
			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;
			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;
			outputLog(e.toString(), e);
		} finally {

			finishProcess(MSG_BR_GET_DRMCONTENT, (Object) result, postMsg, errCode);

		}
	}

	/**
	 * Retrieve product information.
	 *
	 * @param params
	 * @return void
	 */
	private void getProductInfoDirect(ArrayList<Object> params) {
		// Layout from getProductInfo: Handler, then product id.
		Handler postMsg = (Handler) params.get(0);
		String pId = (String) params.get(1);

		BrowseMwProduct result = null;
		int errCode = ERR_BR_NONE;

		try {

			// API call!
			String[] ids = { pId };
			// A null map, or a map without pId, leaves result null, which is posted as success.
			Map<String, BrowseMwProduct> products = mBrowseMw.productsDetails(ids);

			if (products != null) {
				result = products.get(pId);
			}
		} catch (NativeInputException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);

			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;

			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;

			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;

			outputLog(e.toString(), e);
		} finally {
			finishProcess(MSG_BR_GET_PRODUCT, (Object) result, postMsg, errCode);
		}

	}

	/**
	 * Retrieve infinity categories of a product.
	 *
	 * @param params
	 * @return void
	 */
	private void getInfinityDirect(ArrayList<Object> params) {
		Handler postMsg = (Handler) params.get(0);
		String pId = (String) params.get(1);

		ArrayList<BrowseMwCategory> result = null;
		int errCode = ERR_BR_NONE;

		try {

			// API call!
			String[] ids = { pId };
			Map<String, BrowseMwCategory[]> category = mBrowseMw.productsInfinity(ids);

			// If the map lacks pId, Arrays.asList receives a null array and throws, which the
			// catch-all reports as ERR_BR_UNKNOWN.
			result = new ArrayList<BrowseMwCategory>(Arrays.asList(category.get(pId)));
		} catch (NativeInputException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);

			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;

			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;

			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;

			outputLog(e.toString(), e);
		} finally {

			finishProcess(MSG_BR_GET_INFINITY, (Object) result, postMsg, errCode);
		}

	}

	/**
	 * Retrieve search results.
	 *
	 * @param params
	 * @return void
	 */
	private void getSearchResultDirect(ArrayList<Object> params) {
		// Layout from getSearchResult's started branch: Handler, start, count, text, filter type.
		Handler postMsg = (Handler) params.get(0);
		int start = (Integer) params.get(1);
		int count = (Integer) params.get(2);
		String searchText = (String) params.get(3);
		SearchFilterType searchType = (SearchFilterType) params.get(4);

		StoreClientBrowseRetrieverListItems result = null;
		int errCode = ERR_BR_NONE;

		try {

			// API call!
			BrowseMwListingResult[] searchResult = mBrowseMw.search(searchText, count, start, searchType.mQueryKey);

			ArrayList<BrowseMwListingResult> resultList = null;
			// A null middleware answer becomes an empty list, so a successful search carries a
			// non-null list.
			if (searchResult == null) {
				resultList = new ArrayList<BrowseMwListingResult>();
			} else {
				resultList = new ArrayList<BrowseMwListingResult>(Arrays.asList(searchResult));
			}
			// The search text serves as the listing's id, paired with the caller's start.
			result = new StoreClientBrowseRetrieverListItems(searchText, start, resultList);
		} catch (NativeInputException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);

			outputLog(e.toString(), e);
		} catch (BrowseMwException e) {
			errCode = ERR_BR_BAD_REQUEST;

			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;

			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;

			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;

			outputLog(e.toString(), e);
		} finally {
			finishProcess(MSG_BR_GET_SEARCH_RESULT, (Object) result, postMsg, errCode);
		}

	}

	/**
	 * Retrieve supported countries.
	 *
	 * @param params
	 * @return void
	 */
	private void getSupportedCountriesDirect(ArrayList<Object> params) {
		Handler postMsg = (Handler) params.get(0);
		String version = (String) params.get(1);

		ArrayList<StoreClientSupportedCountryItem> resultList = null;
		int errCode = ERR_BR_NONE;
		List<TLV> countryList;

		NativeClient nc = getNativeClient();
		try {
			// The LIST element holds the countries, each cast to CountryInfoTLV and turned into an
			// item with its code and store-support value.
			ListTLV list = (ListTLV) NativeClientAPI.getSupportedCountries(nc, version)
					.getParser().getInstance(Tag.LIST);

			countryList = list.getTlvList();
			// An empty or missing list leaves resultList null, posted as success with null data.
			if (countryList != null && countryList.size() > 0) {
				int num = countryList.size();
				resultList = new ArrayList<StoreClientSupportedCountryItem>(num);

				for (int i = 0; i < num; i++) {
					CountryInfoTLV countryInfo = (CountryInfoTLV) countryList.get(i);
					StoreClientSupportedCountryItem item = new StoreClientSupportedCountryItem(
							countryInfo.getCountryCode(), countryInfo.getStoreSupport());

					resultList.add(item);
				}
			}


		} catch (NativeInputException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);
			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;
			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;
			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;
			outputLog(e.toString(), e);
		} finally {

			finishProcess(MSG_BR_GET_SUPPORTTEDCOUNTRY, (Object) resultList, postMsg, errCode);

		}
	}

	/**
	 * Retrieve related products in native.
	 *
	 * @param params
	 * @return void
	 */
	private void getRecommendDirectNative(ArrayList<Object> params) {
		Handler postMsg = (Handler) params.get(0);
		String pId = (String) params.get(1);
		int start = (Integer) params.get(2);
		int count = (Integer) params.get(3);

		StoreClientBrowseRetrieverListItems result = null;
		int errCode = ERR_BR_NONE;

		try {

			// API call!
			String[] ids = { pId };
			// Asks for count items from start for the single product id.
			Map<String, BrowseMwListingResult[]> recommendResult = mBrowseMw.productsRecommended(ids, count, start);

			// As in getInfinityDirect, a map without pId makes Arrays.asList throw, ending as
			// ERR_BR_UNKNOWN.
			result = new StoreClientBrowseRetrieverListItems(pId, start,
					new ArrayList<BrowseMwListingResult>(Arrays.asList(recommendResult.get(pId))));

		} catch (NativeInputException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);

			outputLog(e.toString(), e);
		} catch (BrowseMwException e) {
			errCode = ERR_BR_BAD_REQUEST;

			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;

			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;

			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;

			outputLog(e.toString(), e);
		} finally {

			finishProcess(MSG_BR_GET_RECOMMEND_N, (Object) result, postMsg, errCode);
		}

	}

	/**
	 * Retrieve product id.
	 *
	 * @param params
	 * @return void
	 */
	private void findProductIds(ArrayList<Object> params) {
		Handler postMsg = (Handler) params.get(0);
		String contentId = (String) params.get(1);
		String fileId = (String) params.get(2);
		boolean isClearCache = (Boolean) params.get(3);

		BrowseMwProduct result = null;
		int errCode = ERR_BR_NONE;
		GetProductIds getProductIdsApi;
		NativeClient nc = getNativeClient();

		try {

			// Resolves the content id and file id to candidate product ids on the server; either
			// id may be null or empty, as findProductId allows.
			getProductIdsApi = NativeClientAPI.getProductIds(nc, contentId, fileId);
			ListTLV pListTLV = (ListTLV) getProductIdsApi.getParser().getInstance(Tag.LIST);

			List<TLV> pList = null;

			// The list is used only when its inner tag marks product-id entries; otherwise nothing
			// is looked up and result stays null.
			if (pListTLV.getInnerTag() == Tag.PRODUCT_ID_TLV) {
				pList = pListTLV.getTlvList();
			}
			if (pList != null && pList.size() > 0) {
				// Get productInfo
				for (int i = 0, len = pList.size(); i < len; i++) {
					StringTLV productIdTLV = (StringTLV) pList.get(i);
					String pId = productIdTLV.getValue();

					// Pauses 50 ms before each candidate's lookup.
					Thread.sleep(50);

					try {

						// delete cache if isClearCache is true
						if (isClearCache) {
							// clearCache is synchronized on this object, so the worker briefly
							// takes the same lock the request methods use.
							clearCache(ClearType.PRODUCT, pId);
						}

						// API call!
						String[] ids = { pId };
						Map<String, BrowseMwProduct> products = mBrowseMw.productsDetails(ids);

						if (products != null) {
							result = products.get(pId);
						}
						// The first candidate whose lookup does not throw ends the search, even if
						// its details map lacks the id and result stays null.
						break;
					} catch (NativeServerException e) {
						// Only NO_SUCH_PRODUCT moves on to the next candidate. Other server errors
						// are rethrown to the outer catch and mapped by determineServerException.
						// If every candidate is missing, result is null with ERR_BR_NONE.
						if (NativeServerSpec.fromCode(e.getCode()) == NativeServerSpec.NO_SUCH_PRODUCT) {
							continue;
						} else {
							throw e;
						}
					}
				}
			}

		} catch (NativeInputException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);
			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;
			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;
			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;
			outputLog(e.toString(), e);
		} finally {

			finishProcess(MSG_BR_FIND_PRODUCTID, (Object) result, postMsg, errCode);
		}

	}

	/**
	 * Retrieve objective category child list with range. (Native layer)
	 *
	 * @param params
	 * @return void
	 */
	private void getObjectiveCategoryDirectNative(ArrayList<Object> params) {
		// Layout from getObjectiveCategoryChild: Handler, start, count, category object.
		Handler postMsg = (Handler) params.get(0);
		int start = (Integer) params.get(1);
		int count = (Integer) params.get(2);
		BrowseMwCategory category = (BrowseMwCategory) params.get(3);

		StoreClientBrowseRetrieverListItems result = null;
		int errCode = ERR_BR_NONE;

		try {

			// API call!
			BrowseMwListingResult[] rs = mBrowseMw.categoriesRawListing(category, null, null, count, start, null);
			// Fetches a single page from start with no exclusion filtering; the category's own id
			// becomes the listing id.
			result = new StoreClientBrowseRetrieverListItems(category.getId(), start,
					new ArrayList<BrowseMwListingResult>(Arrays.asList(rs)));

		} catch (NativeInputException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);

			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);

			outputLog(e.toString(), e);
		} catch (BrowseMwException e) {
			errCode = ERR_BR_BAD_REQUEST;

			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;

			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;

			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;

			outputLog(e.toString(), e);
		} finally {

			finishProcess(MSG_BR_GET_OBJECTIVE_CATEGORY_CHILD_N, (Object) result, postMsg, errCode);
		}

	}

	/**
	 * Post download information to server.(Direct)
	 *
	 * @param params
	 * @return void
	 */
	private void postDownloadInfoDirect(ArrayList<Object> params) {
		Handler postMsg = (Handler) params.get(0);
		String contentId = (String) params.get(1);
		int downloadStatus = (Integer) params.get(2);
		String storeType = (String) params.get(3);

		int errCode = ERR_BR_NONE;

		NativeClient nc = getNativeClient();

		try {

			// The download status is sent as a decimal string together with the content id and
			// store type.
			NativeClientAPI.postEventLog(nc, String.valueOf((downloadStatus)), contentId, null, storeType);

		} catch (NativeInputException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_BAD_REQUEST;
		} catch (NativeClientException e) {
			outputLog(e.toString(), e);
			errCode = ERR_BR_INVALID_RESPONSE;
		} catch (NativeServerException e) {
			errCode = determineServerException(e);
			outputLog(e.toString(), e);
		} catch (UndefinedServerException e) {
			errCode = ERR_BR_UNKNOWN_SERVER_EXCP;
			outputLog(e.toString(), e);
		} catch (HttpResponseException e) {
			errCode = ERR_BR_HTTP_RESPONSE;
			outputLog(e.toString(), e);
		} catch (Exception e) {
			errCode = ERR_BR_UNKNOWN;
			outputLog(e.toString(), e);
		} finally {

			// Posts directly instead of calling finishProcess, since postDownloadInfo never set
			// mProcessStart; a success carries the Integer 1.
			if (errCode == ERR_BR_NONE) {
				postMsg.sendMessage(postMsg.obtainMessage(MSG_BR_POST_DONWNLOAD_INFO, 1));
			} else {
				postMsg.sendMessage(postMsg.obtainMessage(MSG_BR_ERROR, errCode));
			}
		}

	}

	/**
	 * Retrieve category information.
	 *
	 * @param params
	 * @return void
	 */
	private void getCategoryDetailDirect(ArrayList<Object> params) {
		Handler postMsg = (Handler) params.get(0);
		List<String> categoryIds = (List<String>) params.get(1);
		boolean isIgnoreError = (Boolean) params.get(2);

		int errCode = ERR_BR_NONE;

		// Collects one entry per requested id that succeeds. The map is posted only when the loop
		// ends without a remaining error.
		Map<String, BrowseMwCategory> resltMap = new HashMap<String, BrowseMwCategory>();

		// Ids are fetched one request each, in list order.
		for (String categoryId : categoryIds) {

			try {

				// API call!
				String[] ids = { categoryId };
				Map<String, BrowseMwCategory> result = mBrowseMw.categoriesDetails(ids);

				// A response lacking the id stores null under that key.
				resltMap.put(categoryId, result.get(categoryId));

			} catch (NativeInputException e) {
				outputLog(e.toString(), e);
				errCode = ERR_BR_BAD_REQUEST;
			} catch (NativeClientException e) {
				outputLog(e.toString(), e);
				errCode = ERR_BR_INVALID_RESPONSE;
			} catch (UndefinedServerException e) {
				errCode = ERR_BR_UNKNOWN_SERVER_EXCP;
				outputLog(e.toString(), e);
			} catch (NativeServerException e) {
				errCode = determineServerException(e);
				// With isIgnoreError, a not-found or age-limit answer resets errCode so the loop
				// goes on, and that id gets no map entry.
				if (isIgnoreError && (errCode == ERR_BR_NOT_FOUND || errCode == ERR_BR_UNDER_AGE)) {
					errCode = ERR_BR_NONE;
				}
				outputLog(e.toString(), e);
			} catch (HttpResponseException e) {
				errCode = ERR_BR_HTTP_RESPONSE;
				outputLog(e.toString(), e);
			} catch (Exception e) {
				errCode = ERR_BR_UNKNOWN;
				outputLog(e.toString(), e);
			} finally {
				// Any remaining error stops the loop at the failing id, and finishProcess then
				// sends only the error code. For ids [a, b, c] with b not found and isIgnoreError
				// true, the map holds a and c.
				if (errCode != ERR_BR_NONE) {
					break;
				}
			}
		}

		// Each Exception from the per-id calls is caught inside the loop, so this call is reached
		// unless an Error escapes.
		finishProcess(MSG_BR_GET_CATEGORY_DETAIL, (Object) resltMap, postMsg, errCode);
	}

	// ========================================================================
	// *** Internal methods
	// ========================================================================

	/**
	 * get NativeClient.
	 *
	 * @param
	 * @return NativeClient
	 */
	private NativeClient getNativeClient() {
		// Returns the current STORE session's client. getDrmContentDirect calls it inside its try,
		// where any failure here is reported as ERR_BR_UNKNOWN.
		NativeSessionMgr nsm = NativeSessionMgr.getInstance();
		NativeSession ns = nsm.currentSession(NativeClient.ApiType.STORE);
		return ns.getNativeClient();
	}

	/**
	 * determine ServerException and return error code.
	 *
	 * @param exception
	 * @return int
	 */
	private int determineServerException(NativeServerException exception) {

		int errCode;
		// Maps the server code through NativeServerSpec.fromCode to one ERR_BR value. Permission
		// denial and INVALID_SKU both become ERR_BR_INVALID_ACCESS.
		if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.BAD_REQUEST) {
			errCode = ERR_BR_BAD_REQUEST;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.NO_SUCH_CATEGORY) {
			// NO_SUCH_CATEGORY, NO_SUCH_PRODUCT, NO_DATA_FOUND and CONTENT_ID_FILE_ID_NOT_FOUND
			// all become ERR_BR_NOT_FOUND, which the root listing and the detail worker may turn
			// into success.
			errCode = ERR_BR_NOT_FOUND;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.SESSION_EXPIRED) {
			errCode = ERR_BR_SESSION_EXPIRED;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.UNKNOWN_ERROR) {
			errCode = ERR_BR_UNKNOWN;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.ACCESS_PERMISSION_DENIED) {
			errCode = ERR_BR_INVALID_ACCESS;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.INVALID_SKU) {
			errCode = ERR_BR_INVALID_ACCESS;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.NO_SUCH_PRODUCT) {
			errCode = ERR_BR_NOT_FOUND;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.TIMEOUT_ERROR) {
			errCode = ERR_BR_WEB_BK_TIMEOUT;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.VERSION_NOT_SUPPORTED) {
			errCode = ERR_BR_NOT_SUPPORTED;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.NO_DATA_FOUND) {
			errCode = ERR_BR_NOT_FOUND;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.CONTENT_ID_FILE_ID_NOT_FOUND) {
			errCode = ERR_BR_NOT_FOUND;
		} else if (NativeServerSpec.fromCode(exception.getCode()) == NativeServerSpec.EXCEEDS_AGE_LIMIT_IN_BROWSING) {
			// Age-limit refusals map to ERR_BR_UNDER_AGE, which getCategoryDetailDirect can ignore
			// per id.
			errCode = ERR_BR_UNDER_AGE;
		} else {
			/*
			 * If the error is unknown from server, set the error to unknown
			 * error.
			 */
			errCode = ERR_BR_UNKNOWN;
		}

		return errCode;

	}

	/**
	 * Process finish method.
	 *
	 * @params msg
	 * @params data
	 * @params postMsg
	 * @params errCode
	 * @return void
	 */
	private synchronized void finishProcess(int msg, Object data, Handler postMsg, int errCode) {

		// Snapshots the flag and the queued request before resetting them. After this synchronized
		// method returns, a request method starts a fresh thread instead of queuing.
		boolean intr = mProcessIntr;
		ArrayList<Object> pEnd = (ArrayList<Object>) mPending.clone();

		mProcessStart = false;
		mProcessIntr = false;
		mPending.clear();

		// Not interrupted: success posts the data under the request's own code, and failure posts
		// MSG_BR_ERROR with the Integer code.
		if (!intr) {

			if (errCode == ERR_BR_NONE) {
				postMsg.sendMessage(postMsg.obtainMessage(msg, data));
			} else {
				postMsg.sendMessage(postMsg.obtainMessage(MSG_BR_ERROR, errCode));
			}

		} else {

			if (errCode == ERR_BR_NONE) {
				// Interrupted: the finished request's data goes out under MSG_BR_PROCESS_INTERRUPT
				// rather than its own code.
				postMsg.sendMessage(postMsg.obtainMessage(MSG_BR_PROCESS_INTERRUPT, data));

				// mPending is filled whenever mProcessIntr was set, since the request methods set
				// both together under the lock; element 0 is the queued request's Handler.
				Handler handler = (Handler) pEnd.get(0);
				pEnd.remove(0);

				// After the Handler is removed, the retry payload is [message code, arguments...],
				// for example [MSG_BR_GET_PRODUCT, pId]. Nothing in this class starts that
				// request.
				handler.sendMessage(handler.obtainMessage(MSG_BR_PROCESS_RETRY, pEnd));
			} else {
				// On failure, the superseded request's error is still reported and the queued
				// request is still handed back.
				postMsg.sendMessage(postMsg.obtainMessage(MSG_BR_ERROR, errCode));

				Handler handler = (Handler) pEnd.get(0);
				pEnd.remove(0);

				handler.sendMessage(handler.obtainMessage(MSG_BR_PROCESS_RETRY, pEnd));
			}
		}
	}

	/**
	 * Output exception log.
	 *
	 * @params msg
	 * @params e
	 * @return void
	 */
	private synchronized void outputLog(String msg, Exception e) {
		// Writes only the message text, under this class's simple name.
		StoreClientConstants.errorLog(getClass().getSimpleName(), msg);
	}
}
