/*
 * Serves a read-only content provider for store and library data, turning each query URI into an
 * in-memory cursor built from results the synchronous retriever returns. The query method checks
 * the calling package, matches the URI to one query routine, fills a MatrixCursor row by row
 * through a per-kind column builder, and registers the URI for change notification. Several
 * routines also start an asynchronous product-info fetch; its listener callbacks compare the new
 * results with the last ones held in two holder classes and notify observers only when something
 * changed. A broadcast receiver and the account-change callback also push change notifications.
 * All rows share one running _id counter, and onCreate must run first because it builds every
 * helper the queries use.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.CancellationSignal;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.coreservice.VUContentMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductThinInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VURatingScore;
import com.draratro.snei.vu.vuplugin.device.ConnectivityChecker;
import com.velnenor.video.contentplugin.Genre;
import com.velnenor.video.contentplugin.Person;
import com.velnenor.video.contentplugin.PersonList;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.SkuList;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements both retriever listener interfaces so that account changes and finished asynchronous
 * product-info fetches come back here to trigger change notifications.
 */
public class StoreProvider extends ContentProvider implements StoreRetriever.IListener, StoreAsyncRetriever.IListener {

	/**
	 * Splits the retriever's top-category list in two by position: the first
	 * RECOMMEND_CATEGORY_NUM ids feed the recommend query and the rest feed the categories query,
	 * so the two never overlap.
	 */
	static class TopCategoryContentsRetrieveWrapper {

		private static final int RECOMMEND_CATEGORY_NUM = 3;
		/**
		 * Holds the same value as RECOMMEND_CATEGORY_NUM, but nothing in the shown code reads it.
		 */
		private static final int INDEX_ANOTHER_CATEGORY_CONTENT = 3;

		private final StoreRetriever mRetriever;

		/**
		 * Rejects a null retriever at construction, so both retrieve methods can call it without a
		 * null check.
		 */
		private TopCategoryContentsRetrieveWrapper(final StoreRetriever retriever) {
			if (retriever == null) {
				throw new IllegalArgumentException("param is null.");
			}
			mRetriever = retriever;
		}

		/**
		 * Returns the top categories after the first three, or null when there are three or fewer;
		 * for example, ids [a,b,c,d,e] give [d,e], while [a,b,c] gives null rather than an empty
		 * list, and the categories query then returns a null cursor.
		 */
		private List<String> retrieveCustomizedTopCategories(final CancellationSignal cancellationSignal) {
			final List<String> categoryIds;
			final List<String> srcList = mRetriever.retrieveTopCategories(cancellationSignal);
			if (srcList == null || srcList.size() <= RECOMMEND_CATEGORY_NUM) {
				categoryIds = null;
			} else {
				categoryIds = new ArrayList<>();
				for (int i = RECOMMEND_CATEGORY_NUM; i < srcList.size(); i++) {
					categoryIds.add(srcList.get(i));
				}
			}
			return categoryIds;
		}

		/**
		 * Returns at most the first three top categories; [a,b] gives [a,b], [a,b,c,d] gives
		 * [a,b,c], and an empty source list gives an empty list, not null. Null comes back only
		 * when the retriever itself returns null.
		 */
		private List<String> retrieveRecommendCategories(final CancellationSignal cancellationSignal) {
			final List<String> categoryIds;
			final List<String> srcList = mRetriever.retrieveTopCategories(cancellationSignal);
			if (srcList == null) {
				categoryIds = null;
			} else {
				// Caps the copy length at the list size so short lists do not index past their
				// end.
				final int size = srcList.size() > RECOMMEND_CATEGORY_NUM ? RECOMMEND_CATEGORY_NUM : srcList.size();
				categoryIds = new ArrayList<>();
				for (int i = 0; i < size; i++) {
					categoryIds.add(srcList.get(i));
				}
			}
			return categoryIds;
		}

	}

	/**
	 * Keeps the last product-info list delivered for each URI path, so the asynchronous callback
	 * can tell whether a fresh result differs from what observers were last told about.
	 */
	private static class TopCategoriesProductInfosHolder {

		private static final int NUM_OF_CATEGORY = 5;

		/**
		 * Keyed by URI path (for example the recommend items path) and constructed with
		 * NUM_OF_CATEGORY as its size argument.
		 */
		private FIFOLinkedHashMap<String, List<VUProductInfo>> mProductInfoMap = new FIFOLinkedHashMap<String, List<VUProductInfo>>(NUM_OF_CATEGORY);

		/**
		 * Removing the key before putting it inserts the entry anew instead of replacing an
		 * existing entry's value in place.
		 */
		private void saveTopCategoriesProductInfos(final String path, final List<VUProductInfo> productInfos) {
			mProductInfoMap.remove(path);
			mProductInfoMap.put(path, productInfos);
		}

		private void clear() {
			mProductInfoMap.clear();
		}

		/**
		 * Returns true (treat as unchanged) when the new list is null. Returns false when no list
		 * is cached for the path or the lengths differ. Otherwise it compares, position by
		 * position, the annotation of each element's first SKU, and any single mismatch makes the
		 * result false. Each element must have at least one SKU, because get(0) is called on every
		 * entry.
		 */
		private boolean compareTopCategoriesProductInfos(final String path, final List<VUProductInfo> productInfos) {
			boolean ret = true;
			if (productInfos != null) {
				final List<VUProductInfo> cacheProductInfos = mProductInfoMap.get(path);
				if (cacheProductInfos == null) {
					ret = false;
				} else if (cacheProductInfos.size() != productInfos.size()) {
					ret = false;
				} else {
					for (int i = 0; i < cacheProductInfos.size(); i++) {
						final long annotation1 = cacheProductInfos.get(i).getSku().get(0).getAnnotation();
						final long annotation2 = productInfos.get(i).getSku().get(0).getAnnotation();
						if (annotation1 != annotation2) {
							ret = false;
						}
					}
				}
			}
			return ret;
		}

	}

	/**
	 * Keeps the single most recent product-info list for the owned-contents queries; all three
	 * collection URIs share it.
	 */
	private static class AvailableContentsProductInfosHolder {

		private List<VUProductInfo> mProductInfos;

		private void saveAvailableContentsProductInfos(final List<VUProductInfo> productInfos) {
			mProductInfos = productInfos;
		}

		private void clear() {
			mProductInfos = null;
		}

		/**
		 * Returns true when the new list is null, false when nothing is stored or the lengths
		 * differ, and otherwise true only if every position carries the same product id. Order
		 * matters: the same ids in another order count as a change.
		 */
		private boolean compareAvailableContentsProductInfos(final List<VUProductInfo> productInfos) {
			boolean ret = false;
			if (productInfos == null) {
				ret = true;
			} else if (mProductInfos == null || mProductInfos.size() != productInfos.size()) {
				ret = false;
			} else {
				ret = true;
				for (int i = 0; i < mProductInfos.size(); i++) {
					final String id1 = mProductInfos.get(i).getId();
					final String id2 = productInfos.get(i).getId();
					if (!id1.equals(id2)) {
						ret = false;
					}
				}
			}
			return ret;
		}

	}

	/**
	 * Authority used both for URI matching and for building the URIs that change notifications are
	 * sent to, so it must match the provider's manifest entry.
	 */
	protected static final String AUTHORITY = "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider";

	/**
	 * Codes returned by URI_MATCHER. MATCH_COLLECTION and the two available-content codes are also
	 * passed to the asynchronous retriever as query types and come back in
	 * onAvailableContentsProductInfos to pick which URI to notify.
	 */
	private static final int MATCH_COLLECTION = 1;
	private static final int MATCH_COLLECTION_DL = 2;
	private static final int MATCH_RECOMMEND = 3;
	private static final int MATCH_BANNER = 4;
	private static final int MATCH_PRODUCT_INFO = 5;
	private static final int MATCH_SKU_INFO = 6;
	private static final int MATCH_RELATED_CONTENTS = 7;
	private static final int MATCH_AVAILABLE_MOVIES = 8;
	private static final int MATCH_AVAILABLE_TV_SERIES = 9;
	private static final int MATCH_RATING_SCORE = 10;
	private static final int MATCH_FIND_PRODUCT_ID = 11;
	private static final int MATCH_SEARCH = 12;
	private static final int MATCH_CATEGORIES = 13;
	private static final int MATCH_CATEGORY_CONTENTS = 14;

	/**
	 * Token searched for in the sortOrder argument; callers pass a row limit as, for example,
	 * "title LIMIT 10". The match is case-sensitive.
	 */
	private static final String SQL_PREFIX_LIMIT = "LIMIT";

	/**
	 * A search URI has exactly three path segments: the fixed "search" segment, the range and the
	 * word.
	 */
	private static final int SEARCH_QUERY_SEGMENTS_COUNT = 3;

	/**
	 * Number of search results requested when sortOrder carries no usable LIMIT.
	 */
	private static final int MAX_SEARCH_CONTENT_COUNT = 20;

	/**
	 * A product counts as purchased when this bit is set in the annotation of its first SKU; see
	 * isPurchased.
	 */
	private static final long SKU_ANNOTATION_NOT_PURCHASE_AGAIN = 0x80000000L;

	private static final String ACTION_VU_STORE_CLIENT_CATEGORY = "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY";
	private static final String ACTION_VU_STORE_CLIENT_DETAIL = "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL";

	/**
	 * Used as the UriMatcher no-match code and as the "no limit" result of analyzeLimitedCount.
	 */
	private static final int INVALID_VALUE = -1;
	/**
	 * Maps a metadata content type to the class column: 1 gives "container" and 2 gives
	 * "item_video". Any other type yields null from SparseArray.get, so the cell is left empty.
	 */
	private static final SparseArray<String> mTypes = new SparseArray<String>();
	/**
	 * Maps the same content types to the intent action placed in the action column: 1 opens a
	 * category and 2 opens a detail view.
	 */
	private static final SparseArray<String> mActions = new SparseArray<String>();
	private static final UriMatcher URI_MATCHER = new UriMatcher(INVALID_VALUE);

	private static final String MIME_TYPE_MNV = "video/vnd.sony.mnv";

	/**
	 * Columns used when a collection query passes a null projection.
	 * makeCollectionContentColumnValues also supports further columns such as tv_series and
	 * file_id, which callers must request explicitly.
	 */
	private static final String[] DEFAULT_PROJECTION_COLLECTION = {
		"_id",
		"_data",
		"class",
		"class_id",
		"title",
		"thumbnail",
		"size",
		"duration",
		"mime_type",
		"date_expiration",
		"first_play_expiration",
		"num_of_dl_items",
		"abs_id",
		"first_playing",
		"product_id" };

	private static final String[] DEFAULT_PROJECTION_DOWNLOAD = {
		"_id",
		"file_id",
		"content_url",
		"resolution",
		"size" };

	private static final String[] DEFAULT_PROJECTION_RECOMMEND = {
		"_id",
		"class",
		"class_id",
		"title",
		"duration",
		"thumbnail",
		"action",
		"short_description",
		"preview",
		"company",
		"year",
		"tv_network",
		"tv_season",
		"tv_season_order",
		"tv_series",
		"tv_episode_number" };

	private static final String[] DEFAULT_PROJECTION_BANNER = {
		"_id",
		"class",
		"class_id",
		"thumbnail",
		"action" };

	private static final String[] DEFAULT_PROJECTION_PRODUCT_INFO = {
		"_id",
		"product_id",
		"title",
		"thumbnail",
		"short_description",
		"preview",
		"company",
		"year",
		"tv_network",
		"tv_series",
		"tv_season",
		"tv_season_order",
		"tv_episode_number",
		"description",
		"legal",
		"sp_name",
		"copy_right",
		"genre",
		"cast",
		"crew",
		"sku",
		"rating_image" };

	private static final String[] DEFAULT_PROJECTION_RELATED_CONTENTS = {
		"_id",
		"product_id",
		"title",
		"thumbnail",
		"short_description",
		"preview",
		"company",
		"year",
		"tv_network",
		"tv_series",
		"tv_season",
		"tv_season_order",
		"tv_episode_number" };

	private static final String[] DEFAULT_PROJECTION_RATING_SCORE = {
		"_id",
		"score",
		"total_count" };

	private static final String[] DEFAULT_PROJECTION_FIND_PRODUCT_ID = {
		"product_id" };

	private static final String[] DEFAULT_PROJECTION_SEARCH = {
		"_id",
		"product_id",
		"title",
		"thumbnail",
		"short_description",
		"preview",
		"company",
		"year",
		"tv_network",
		"tv_series",
		"tv_season",
		"tv_season_order",
		"tv_episode_number" };

	private static final String[] DEFAULT_CATEGORIES = {
		"_id",
		"class",
		"class_id",
		"title" };

	private static final String[] DEFAULT_CATEGORY_CONTENTS = {
		"_id",
		"class",
		"class_id",
		"title",
		"duration",
		"thumbnail",
		"action",
		"short_description",
		"preview",
		"company",
		"year",
		"tv_network",
		"tv_season",
		"tv_season_order",
		"tv_series",
		"tv_episode_number" };

	/**
	 * Only a caller whose UID's first package name appears here passes validateCaller; every
	 * query, insert, update and delete checks this.
	 */
	private static final String[] ACCESS_PERMIT_PACKAGES = new String[] {
		"com.sonyericsson.video",
		"com.draratro.snei.vu.vuplugin"
	};

	static {
		// Path patterns: "*" matches exactly one segment, and the last segment becomes the
		// content, product or category id in the query routines.
		URI_MATCHER.addURI(AUTHORITY, "collection/items", MATCH_COLLECTION);
		URI_MATCHER.addURI(AUTHORITY, "collection/items/download/*", MATCH_COLLECTION_DL);
		URI_MATCHER.addURI(AUTHORITY, "recommend/items", MATCH_RECOMMEND);
		URI_MATCHER.addURI(AUTHORITY, "banner/items", MATCH_BANNER);
		URI_MATCHER.addURI(AUTHORITY, "detail/*", MATCH_PRODUCT_INFO);
		URI_MATCHER.addURI(AUTHORITY, "sku/*", MATCH_SKU_INFO);
		URI_MATCHER.addURI(AUTHORITY, "related/*", MATCH_RELATED_CONTENTS);
		URI_MATCHER.addURI(AUTHORITY, "available_movies/items", MATCH_AVAILABLE_MOVIES);
		URI_MATCHER.addURI(AUTHORITY, "available_tv_series/items", MATCH_AVAILABLE_TV_SERIES);
		URI_MATCHER.addURI(AUTHORITY, "rating/*", MATCH_RATING_SCORE);
		URI_MATCHER.addURI(AUTHORITY, "product_id", MATCH_FIND_PRODUCT_ID);
		URI_MATCHER.addURI(AUTHORITY, "search/*/*", MATCH_SEARCH);
		URI_MATCHER.addURI(AUTHORITY, "categories/items", MATCH_CATEGORIES);
		URI_MATCHER.addURI(AUTHORITY, "categories/items/*", MATCH_CATEGORY_CONTENTS);

		mTypes.put(1, "container");
		mTypes.put(2, "item_video");

		mActions.put(1, ACTION_VU_STORE_CLIENT_CATEGORY);
		mActions.put(2, ACTION_VU_STORE_CLIENT_DETAIL);
	}

	private long mIdSeed;

	private final ConnectivityChecker mConnectivityChecker = new ConnectivityChecker();

	private StoreRetriever mRetriever;
	private StoreAsyncRetriever mAsyncRetriever;
	private TopCategoryContentsRetrieveWrapper mCategoryRetrieverWrapper;
	private TopCategoriesProductInfosHolder mTopCategoriesProductInfosHolder;
	private AvailableContentsProductInfosHolder mAvailableContentsProductInfosHolder;

	/**
	 * Reacts to two kinds of broadcasts. On a connectivity change it notifies only when the device
	 * is now connected, so losing the network does not prompt observers to query again. On
	 * download start or completion it refreshes only the three owned-content URIs.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (mConnectivityChecker.isConnected(context)) {
					notifyChange();
				}
			} else if ("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_START".equals(action) || "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION".equals(action)) {
				final List<Uri> uris = new ArrayList<Uri>();
				uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "collection"));
				uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "available_movies"));
				uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "available_tv_series"));
				notifyChange(uris);
			}
		}
	};

	@Override
	public boolean onCreate() {
		// Restarts the shared _id counter; ids rise across every cursor for the provider's
		// lifetime and are not reset per query.
		mIdSeed = 0L;
		mRetriever = new StoreRetriever(getContext(), this);
		mAsyncRetriever = new StoreAsyncRetriever(this);
		mCategoryRetrieverWrapper = new TopCategoryContentsRetrieveWrapper(mRetriever);
		mTopCategoriesProductInfosHolder = new TopCategoriesProductInfosHolder();
		mAvailableContentsProductInfosHolder = new AvailableContentsProductInfosHolder();
		// The receiver is registered with the provider's context and stays registered for as long
		// as the process runs, since no matching unregister appears.
		registerReceiver();
		return true;
	}

	@Override
	public void onTrimMemory(final int level) {
		super.onTrimMemory(level);
		mRetriever.clearCache();
		mTopCategoriesProductInfosHolder.clear();
		mAvailableContentsProductInfosHolder.clear();
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		if (validateCaller() == false) {
			throw new SecurityException("Caller of StoreProvider is not allowed");
		}
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		if (validateCaller() == false) {
			throw new SecurityException("Caller of StoreProvider is not allowed");
		}
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		if (validateCaller() == false) {
			throw new SecurityException("Caller of StoreProvider is not allowed");
		}
		return 0;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// Forwards to the cancellable variant with a null signal, so both entry points share the
		// caller check and routing.
		return query(uri, projection, selection, selectionArgs, sortOrder, null);
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final CancellationSignal cancellationSignal) {
		if (validateCaller() == false) {
			throw new SecurityException("Caller of StoreProvider is not allowed");
		}

		Cursor cursor;
		// Any path not registered in the static block reaches the default branch and throws
		// IllegalArgumentException.
		switch (URI_MATCHER.match(uri)) {
			case MATCH_COLLECTION:
				cursor = queryCollectionContents(projection, null, null, MATCH_COLLECTION, cancellationSignal);
				break;
			case MATCH_COLLECTION_DL:
				cursor = queryDownloadItems(projection, uri.getLastPathSegment(), cancellationSignal);
				break;
			case MATCH_RECOMMEND:
				cursor = queryRecommendContents(uri, projection, sortOrder, cancellationSignal);
				break;
			case MATCH_BANNER:
				cursor = queryAdBanners(projection, cancellationSignal);
				break;
			case MATCH_PRODUCT_INFO:
				cursor = queryProductInfo(projection, uri.getLastPathSegment(), cancellationSignal);
				break;
			case MATCH_SKU_INFO:
				cursor = querySkuInfo(projection, uri.getLastPathSegment(), cancellationSignal);
				break;
			case MATCH_RATING_SCORE:
				cursor = queryRatingScore(projection, uri.getLastPathSegment(), cancellationSignal);
				break;
			case MATCH_RELATED_CONTENTS:
				cursor = queryRelatedContents(projection, uri.getLastPathSegment(), cancellationSignal);
				break;
			case MATCH_AVAILABLE_MOVIES:
				cursor = queryCollectionContents(projection, DrmContentFilter.Movies, null, MATCH_AVAILABLE_MOVIES, cancellationSignal);
				break;
			// With no tv_series query parameter the TvSeries filter is applied with a null
			// argument; with one, the TvProgram filter receives that series name as its argument.
			case MATCH_AVAILABLE_TV_SERIES: {
				final String tvSeries = uri.getQueryParameter("tv_series");
				cursor = queryCollectionContents(projection,
						tvSeries == null ? DrmContentFilter.TvSeries : DrmContentFilter.TvProgram,
						tvSeries, MATCH_AVAILABLE_TV_SERIES, cancellationSignal);
				break;
			}
			case MATCH_FIND_PRODUCT_ID:
				cursor = findProductIdByFileId(projection, uri.getQueryParameter("file_id"), cancellationSignal);
				break;
			case MATCH_SEARCH:
				cursor = querySearchContents(projection, sortOrder, uri, cancellationSignal);
				break;
			case MATCH_CATEGORIES:
				cursor = queryCategories(projection, cancellationSignal);
				break;
			case MATCH_CATEGORY_CONTENTS:
				cursor = queryCategoryContents(uri, projection, uri.getLastPathSegment(), sortOrder, cancellationSignal);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Registering the request URI lets a later notifyChange on that URI, for example from
		// onTopCategoriesProductInfos, reach observers of this cursor. A null cursor is returned
		// untouched.
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	/**
	 * Lists owned contents, optionally narrowed by a DRM filter. It fetches the full available
	 * list, fetches product infos synchronously for every product id, and always starts an
	 * asynchronous product-info fetch so that fresher thumbnails can trigger a notification later.
	 * Only contents that are downloadable or streamable, or that are series containers, become
	 * rows. Returns null when the available list cannot be retrieved.
	 */
	private Cursor queryCollectionContents(String[] projection, final DrmContentFilter filter, final String filterParam, final int queryType, final CancellationSignal cancellationSignal) {
		if (projection == null) {
			projection = DEFAULT_PROJECTION_COLLECTION;
		}

		final List<VUContentMetadata> availableList = mRetriever.retrieveAvailableContents(cancellationSignal);
		if (availableList == null) {
			return null;
		}

		// Ids come from the unfiltered list so that both the synchronous and the asynchronous
		// product-info requests cover every owned content, whichever filter is applied.
		final List<String> productIdList = new ArrayList<String>();
		for (final VUContentMetadata availableContent : availableList) {
			productIdList.add(availableContent.getProductId());
		}

		final List<VUContentMetadata> filteredList;
		if (filter == null) {
			filteredList = availableList;
		} else {
			filteredList = filter.filter(availableList, filterParam);
		}

		final List<VUProductInfo> productInfoList = mRetriever.retrieveAvailableContentsProductInfos(productIdList, true, cancellationSignal);

		final MatrixCursor cursor = new MatrixCursor(projection);

		// Without product infos the rows fall back to the content's own image URL for the
		// thumbnail column.
		if (productInfoList == null) {
			for (final VUContentMetadata content : filteredList) {
				if (content.isDlOrAbsAvailable() == false && content.isSeriesContainer() == false) {
					continue;
				}
				final Object[] columnValues = makeCollectionContentColumnValues(projection, content, null);
				cursor.addRow(columnValues);
			}

			mAsyncRetriever.retrieveAvailableContentsProductInfos(mRetriever, productIdList, queryType, cancellationSignal);

		} else {
			// With no filter, the product-info list is read by position alongside the available
			// list, so the retriever must return product infos in the same order as the ids it was
			// given.
			if (filter == null) {
				for (int i = 0; i < productInfoList.size(); i++) {
					final VUContentMetadata content = filteredList.get(i);
					final VUProductInfo productInfo = productInfoList.get(i);
					if (content.isDlOrAbsAvailable() || content.isSeriesContainer()) {
						final Object[] columnValues = makeCollectionContentColumnValues(projection, content, productInfo);
						cursor.addRow(columnValues);
					}
				}
			} else {
				// With a filter, each product info is matched to a content by product id; the
				// first match is used and the inner search stops there, and product infos with no
				// filtered match add no row.
				for (int i = 0; i < productInfoList.size(); i++) {
					final VUProductInfo productInfo = productInfoList.get(i);
					for (final VUContentMetadata content : filteredList) {
						if (productInfo.getId().equals(content.getProductId()) == false) {
							continue;
						}
						if (content.isDlOrAbsAvailable() || content.isSeriesContainer()) {
							final Object[] columnValues = makeCollectionContentColumnValues(projection, content, productInfo);
							cursor.addRow(columnValues);
						}
						break;
					}
				}
			}

			mAsyncRetriever.retrieveAvailableContentsProductInfos(mRetriever, productIdList, queryType, cancellationSignal);
		}

		return cursor;
	}

	/**
	 * Returns one row per product id the retriever links to the file id, filling only the
	 * product_id column; any other requested column stays null. An empty or null file id, or a
	 * null list from the retriever, gives a null cursor.
	 */
	private Cursor findProductIdByFileId(String[] projection, final String fileId, final CancellationSignal cancellationSignal) {

		MatrixCursor cursor = null;

		if (TextUtils.isEmpty(fileId) == false) {

			if (projection == null) {
				projection = DEFAULT_PROJECTION_FIND_PRODUCT_ID;
			}

			final List<String> list = mRetriever.retrieveProductIds(fileId, cancellationSignal);

			if (list != null) {
				cursor = new MatrixCursor(projection);
				for (final String product : list) {
					final Object[] columnValues = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						final String column = projection[i];
						if ("product_id".equals(column)) {
							columnValues[i] = product;
							// Stops at the first product_id column, so if the projection names
							// that column twice, only the first gets a value.
							break;
						}
					}
					cursor.addRow(columnValues);
				}
			}
		}

		return cursor;
	}

	/**
	 * Returns at most one row: the first available content whose content ids include the requested
	 * id. A null available list gives a null cursor, while an unknown or non-downloadable content
	 * gives an empty cursor, so callers can tell a retrieval failure from a missing item.
	 */
	private Cursor queryDownloadItems(String[] projection, final String contentId, final CancellationSignal cancellationSignal) {
		if (contentId == null) {
			throw new IllegalArgumentException("contentId is null");
		}

		if (projection == null) {
			projection = DEFAULT_PROJECTION_DOWNLOAD;
		}

		final List<VUContentMetadata> availableList = mRetriever.retrieveAvailableContents(cancellationSignal);
		if (availableList == null) {
			return null;
		}

		final MatrixCursor cursor = new MatrixCursor(projection);

		VUContentMetadata contentToDownload = null;
		for (final VUContentMetadata content : availableList) {
			if (content.getContentIds().contains(contentId)) {
				contentToDownload = content;
				break;
			}
		}

		if (contentToDownload == null || contentToDownload.isDlAvailable() == false) {
			Logger.e("queryDownloadItems: Download content not found.");
			return cursor;
		}

		final Object[] columnValues = makeDownloadItemColumnValues(projection, contentToDownload);
		cursor.addRow(columnValues);

		return cursor;
	}

	/**
	 * Lists the top categories after the first three as container rows with their display names;
	 * it returns null when there are three or fewer top categories.
	 */
	private Cursor queryCategories(String[] projection, final CancellationSignal cancellationSignal) {

		MatrixCursor cursor;

		final List<String> topCategories = mCategoryRetrieverWrapper.retrieveCustomizedTopCategories(cancellationSignal);

		if (topCategories == null) {
			cursor = null;
		} else {
			// The merged contents list returned here is discarded; only the retriever calls are
			// made.
			getCategoryContents(topCategories, cancellationSignal);

			if (projection == null) {
				projection = DEFAULT_CATEGORIES;
			}

			// Names are fetched in the same order as the ids, and the loop below pairs them by
			// index.
			final List<String> categoryNames = getCategoriesName(topCategories);
			cursor = new MatrixCursor(projection);

			for (int j = 0; j < topCategories.size(); j++) {
				final Object[] columnValues = makeCategoriesColumnValues(projection, topCategories.get(j), categoryNames.get(j));
				cursor.addRow(columnValues);
			}
		}
		return cursor;
	}

	/**
	 * Lists the items of one category. An empty id, a null list or an empty list all give a null
	 * cursor. The LIMIT in sortOrder controls how many product infos are requested and how many
	 * rows are produced.
	 */
	private Cursor queryCategoryContents(final Uri uri, String[] projection, final String categoryId, final String sortOrder, final CancellationSignal cancellationSignal) {

		Cursor cursor;

		if (TextUtils.isEmpty(categoryId)) {
			cursor = null;
		} else {
			if (projection == null) {
				projection = DEFAULT_CATEGORY_CONTENTS;
			}

			final List<VUMetadata> categoryContentsList = mRetriever.retrieveCategoryContents(categoryId, cancellationSignal);
			if (categoryContentsList == null || categoryContentsList.size() == 0) {
				cursor = null;
			} else {

				final List<String> contentIdList = new ArrayList<String>();
				for (final VUMetadata metadata : categoryContentsList) {
					contentIdList.add(metadata.getId());
				}

				final int numOfContents = analyzeLimitedCount(sortOrder);
				// The final true argument is also passed for the recommend query and the
				// collection lookups; what it means depends on the retriever.
				final List<VUProductInfo> productInfoList = mRetriever.retrieveTopCategoriesProductInfos(contentIdList, numOfContents, true, cancellationSignal);
				cursor = makeCategoryContentsColumnValues(uri, projection, productInfoList, numOfContents, categoryContentsList, contentIdList, cancellationSignal, false);
			}
		}
		return cursor;
	}

	/**
	 * Builds the recommend list by concatenating, in order, the items of the first three top
	 * categories, then shares the row-building and asynchronous-refresh path with
	 * queryCategoryContents. A null recommend-category list gives a null cursor, but an empty one
	 * gives an empty cursor.
	 */
	private Cursor queryRecommendContents(final Uri uri, String[] projection, final String sortOrder, final CancellationSignal cancellationSignal) {

		Cursor cursor;

		if (projection == null) {
			projection = DEFAULT_PROJECTION_RECOMMEND;
		}

		final List<String> recommendCategories = mCategoryRetrieverWrapper.retrieveRecommendCategories(cancellationSignal);
		if (recommendCategories == null) {
			cursor = null;
		} else {

			final List<VUMetadata> recommendList = getCategoryContents(recommendCategories, cancellationSignal);

			final List<String> recommendIdList = new ArrayList<String>();
			for (final VUMetadata recommend : recommendList) {
				recommendIdList.add(recommend.getId());
			}

			final int numOfRecommend = analyzeLimitedCount(sortOrder);
			final List<VUProductInfo> productInfoList = mRetriever.retrieveTopCategoriesProductInfos(recommendIdList, numOfRecommend, true, cancellationSignal);
			cursor = makeCategoryContentsColumnValues(uri, projection, productInfoList, numOfRecommend, recommendList, recommendIdList, cancellationSignal, true);
		}

		return cursor;
	}

	/**
	 * Two cases depend on whether product infos were available synchronously. Without them, rows
	 * are built from metadata alone, capped at numOfCategory unless it is INVALID_VALUE. With
	 * them, rows stop at the product-info count when a limit is set, and purchased products are
	 * skipped. In both cases an asynchronous fetch is started whose result reaches
	 * onTopCategoriesProductInfos with the same uri.
	 */
	private Cursor makeCategoryContentsColumnValues(final Uri uri, final String[] projection, final List<VUProductInfo> productInfoList,
													final int numOfCategory, final List<VUMetadata> metadataList,
													final List<String> categoryIdList, final CancellationSignal cancellationSignal,
													final boolean isRecommend) {

		final MatrixCursor cursor = new MatrixCursor(projection);

		if (productInfoList == null) {

			Object[] columnValues;
			for (int i = 0; i < metadataList.size()
					&& !(numOfCategory != INVALID_VALUE && numOfCategory <= i); i++) {
				final VUMetadata content = metadataList.get(i);
				if (isRecommend) {
					columnValues = makeRecommendContentsColumnValues(projection, content, null);
				} else {
					columnValues = makeCategoryContentsColumnValues(projection, content, null);
				}
				cursor.addRow(columnValues);
			}

			mAsyncRetriever.retrieveTopCategoriesProductInfos(uri, mRetriever, numOfCategory, categoryIdList, cancellationSignal);

		} else {
			int numOfPurchased = 0;
			Object[] columnValues;
			for (int i = 0; i < metadataList.size()
					&& !(numOfCategory != INVALID_VALUE && productInfoList.size() <= i); i++) {
				final VUMetadata content = metadataList.get(i);
				final VUProductInfo productInfo = productInfoList.get(i);
				if (isPurchased(productInfo)) {
					numOfPurchased++;
					continue;
				}
				if (isRecommend) {
					columnValues = makeRecommendContentsColumnValues(projection, content, productInfo);
				} else {
					columnValues = makeCategoryContentsColumnValues(projection, content, productInfo);
				}
				cursor.addRow(columnValues);
			}

			// Asks the asynchronous fetch for extra items to make up for the skipped purchases;
			// with LIMIT 5 and 2 purchased products, the fetch requests 7.
			final int numOfCategories = numOfCategory + numOfPurchased;
			mAsyncRetriever.retrieveTopCategoriesProductInfos(uri, mRetriever, numOfCategories, categoryIdList, cancellationSignal);
		}
		return cursor;
	}

	/**
	 * Returns one row per advertising banner, or a null cursor when the retriever returns null.
	 */
	private Cursor queryAdBanners(String[] projection, final CancellationSignal cancellationSignal) {
		if (projection == null) {
			projection = DEFAULT_PROJECTION_BANNER;
		}

		MatrixCursor cursor;

		final List<VUMetadata> adBannerList = mRetriever.retrieveAdBanners(cancellationSignal);
		if (adBannerList == null) {
			cursor = null;
		} else {
			cursor = new MatrixCursor(projection);
			for (final VUMetadata content : adBannerList) {
				final Object[] columnValues = makeAdBannersColumnValues(projection, content);
				cursor.addRow(columnValues);
			}
		}
		return cursor;
	}

	/**
	 * Returns a single-row cursor describing one product, or null when the retriever has nothing.
	 * isReferCache is handed straight to the retriever: the detail URI passes true and the sku URI
	 * passes false. An empty id throws instead of returning null.
	 */
	private Cursor queryProductInfo(final String[] projection, final String productId, final boolean isReferCache, final CancellationSignal cancellationSignal) {
		if (TextUtils.isEmpty(productId)) {
			throw new IllegalArgumentException("productId is null");
		}

		String[] usingProjection = projection;

		if (usingProjection == null) {
			usingProjection = DEFAULT_PROJECTION_PRODUCT_INFO;
		}

		MatrixCursor cursor;

		final VUProductInfo productInfo = mRetriever.retrieveProductInfo(productId, isReferCache, cancellationSignal);
		if (productInfo == null) {
			cursor = null;
		} else {
			cursor = new MatrixCursor(usingProjection);
			final Object[] columnValues = makeProductInfoColumnValues(usingProjection, productInfo);
			cursor.addRow(columnValues);
		}
		return cursor;
	}

	private Cursor queryProductInfo(final String[] projection, final String productId, final CancellationSignal cancellationSignal) {
		return queryProductInfo(projection, productId, true, cancellationSignal);
	}

	private Cursor querySkuInfo(final String[] projection, final String productId, final CancellationSignal cancellationSignal) {
		return queryProductInfo(projection, productId, false, cancellationSignal);
	}

	/**
	 * Parses search/<range>/<word>; a segment count other than three, or an empty range or word,
	 * gives a null cursor rather than an exception. The result count comes from the LIMIT in
	 * sortOrder, with MAX_SEARCH_CONTENT_COUNT as the default.
	 */
	private Cursor querySearchContents(String[] projection, final String sortOrder, final Uri uri, final CancellationSignal cancellationSignal) {

		MatrixCursor cursor = null;

		// Path is search/<range>/<word>
		final List<String> segments = uri.getPathSegments();
		if (segments != null && segments.size() == SEARCH_QUERY_SEGMENTS_COUNT) {
			final String searchRange = segments.get(1);
			final String searchWord = segments.get(2);
			if (TextUtils.isEmpty(searchRange) == false && TextUtils.isEmpty(searchWord) == false) {

				if (projection == null) {
					projection = DEFAULT_PROJECTION_SEARCH;
				}

				int searchCount = analyzeLimitedCount(sortOrder);
				if (searchCount == INVALID_VALUE) {
					searchCount = MAX_SEARCH_CONTENT_COUNT;
				}

				final List<VUProductThinInfo> list = mRetriever.retrieveSearchProducts(searchRange, searchWord, searchCount, cancellationSignal);
				if (list != null) {
					cursor = new MatrixCursor(projection);
					for (final VUProductThinInfo info : list) {
						final Object[] columnValues = makeSearchColumnValues(projection, info);
						cursor.addRow(columnValues);
					}
				}
			}
		}

		return cursor;
	}

	/**
	 * Lists products related to one product, dropping any that the related product-info lookup
	 * marks as purchased. If that lookup returns null, every related product is listed.
	 */
	private Cursor queryRelatedContents(String[] projection, final String productId, final CancellationSignal cancellationSignal) {
		if (TextUtils.isEmpty(productId)) {
			throw new IllegalArgumentException("productId is null");
		}

		if (projection == null) {
			projection = DEFAULT_PROJECTION_RELATED_CONTENTS;
		}

		MatrixCursor cursor;

		final List<VUProductThinInfo> recommendList = mRetriever.retrieveRecommendProducts(productId, cancellationSignal);
		if (recommendList == null) {
			cursor = null;
		} else {
			final List<VUProductInfo> productInfoList = mRetriever.retrieveRelatedContensProductInfos(productId, recommendList, cancellationSignal);
			cursor = new MatrixCursor(projection);
			for (final VUProductThinInfo recommends : recommendList) {
				boolean isPurchased = false;
				if (productInfoList != null) {
					for (final VUProductInfo products : productInfoList) {
						// A related entry is dropped when any product info with the same id has
						// the purchased bit; the scan goes on after a match, but the flag only
						// ever turns true.
						if (recommends.getId().equals(products.getId()) && isPurchased(products)) {
							isPurchased = true;
						}
					}
				}
				// Already purchased products are not listed
				if (isPurchased == false) {
					final Object[] columnValues = makeRelatedContentsColumnValues(projection, recommends);
					cursor.addRow(columnValues);
				}
			}
		}
		return cursor;
	}

	/**
	 * Concatenates the contents of the given categories in list order, skipping a category whose
	 * retrieval returns null instead of failing the whole list.
	 */
	private List<VUMetadata> getCategoryContents(final List<String> categoryIds, final CancellationSignal cancellationSignal) {
		final List<VUMetadata> ret = new ArrayList<VUMetadata>();
		for (final String categoryId : categoryIds) {
			final List<VUMetadata> categoryContentsList = mRetriever.retrieveCategoryContents(categoryId, cancellationSignal);
			if (categoryContentsList != null) {
				for (final VUMetadata item : categoryContentsList) {
					ret.add(item);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns one name per id in the same order; the value is whatever the retriever gives back,
	 * null included.
	 */
	private List<String> getCategoriesName(final List<String> categoryIds) {
		final List<String> ret = new ArrayList<String>();
		for (final String id : categoryIds) {
			ret.add(mRetriever.retrieveCategoryName(id));
		}
		return ret;
	}

	/**
	 * Returns a single-row cursor with the product's score and total rating count, or null when no
	 * rating is retrieved; an empty product id throws.
	 */
	private Cursor queryRatingScore(final String[] projection, final String productId, final CancellationSignal cancellationSignal) {
		if (TextUtils.isEmpty(productId)) {
			throw new IllegalArgumentException("productId is null");
		}

		String[] usingProjection = projection;

		if (usingProjection == null) {
			usingProjection = DEFAULT_PROJECTION_RATING_SCORE;
		}

		MatrixCursor cursor;

		final VURatingScore info = mRetriever.retrieveRatingScore(productId, cancellationSignal);

		if (info == null) {
			cursor = null;
		} else {
			cursor = new MatrixCursor(usingProjection);
			final Object[] columnValues = makeRatingScoreColumnValues(usingProjection, info);
			cursor.addRow(columnValues);
		}
		return cursor;
	}

	/**
	 * Every row builder follows the same pattern: one cell per requested column, filled by name,
	 * with unknown names logged and left null so that the cursor still gets a full-width row.
	 */
	private Object[] makeRatingScoreColumnValues(final String[] projection, final VURatingScore info) {
		final Object[] columnValues = new Object[projection.length];

		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("score".equals(column)) {
				columnValues[i] = info.getRatingScore();
			} else if ("total_count".equals(column)) {
				columnValues[i] = info.getRatingTotalCount();
			} else {
				Logger.w("Unknown column " + column);
			}
		}

		return columnValues;
	}

	/**
	 * Builds an owned-content row. The thumbnail prefers the product info's image and falls back
	 * to the content's own image when productInfo is null. TV columns are 0 or null when the
	 * content has no TV info.
	 */
	private Object[] makeCollectionContentColumnValues(final String[] projection, final VUContentMetadata content, final VUProductInfo productInfo) {
		final Object[] columnValues = new Object[projection.length];

		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("_data".equals(column)) {
				columnValues[i] = content.getContentUrlForAbs();
			} else if ("class".equals(column)) {
				// Series containers are shown as browsable "container" rows; every other content
				// is a playable "item_video".
				if (content.isSeriesContainer()) {
					columnValues[i] = "container";
				} else {
					columnValues[i] = "item_video";
				}
			} else if ("class_id".equals(column)) {
				final List<String> ids = content.getContentIds();
				// class_id is left null when the content has no ids, which avoids calling get(0)
				// on an empty list.
				if (ids.size() > 0) {
					columnValues[i] = content.getContentIds().get(0);
				}
			} else if ("title".equals(column)) {
				columnValues[i] = content.getTitle();
			} else if ("thumbnail".equals(column)) {
				if (productInfo != null) {
					columnValues[i] = productInfo.getImageUrl();
				} else {
					columnValues[i] = content.getImageUrl();
				}
			} else if ("size".equals(column)) {
				columnValues[i] = content.getSize();
			} else if ("duration".equals(column)) {
				columnValues[i] = content.getDurationInMillis();
			} else if ("mime_type".equals(column)) {
				columnValues[i] = MIME_TYPE_MNV;
			} else if ("date_expiration".equals(column)) {
				columnValues[i] = getContentExpiration(content);
			} else if ("num_of_contents".equals(column)) {
				columnValues[i] = getTvSeriesContentsNum(content);
			} else if ("tv_network".equals(column)) {
				columnValues[i] = getTvNetwork(content);
			} else if ("tv_series".equals(column)) {
				columnValues[i] = getTvSeries(content);
			} else if ("tv_season".equals(column)) {
				columnValues[i] = getTvSeason(content);
			} else if ("tv_season_order".equals(column)) {
				columnValues[i] = getTvSeasonOrder(content);
			} else if ("tv_episode_number".equals(column)) {
				columnValues[i] = getTvEpisodeNumber(content);
			} else if ("first_play_expiration".equals(column)) {
				columnValues[i] = content.getFirstPlayExpiration();
			} else if ("num_of_dl_items".equals(column)) {
				columnValues[i] = getNumOfDlItems(content);
			} else if ("abs_id".equals(column)) {
				columnValues[i] = content.getContentIdForAbs();
			} else if ("first_playing".equals(column)) {
				// The boolean flag is stored as 1 or 0 because cursor cells have no boolean type.
				columnValues[i] = toInt(content.isFirstPlaying());
			} else if ("product_id".equals(column)) {
				columnValues[i] = content.getProductId();
			} else if ("file_id".equals(column)) {
				columnValues[i] = content.getFileIdForDl();
			} else {
				Logger.w("Unknown column " + column);
			}
		}

		return columnValues;
	}

	/**
	 * Unlike other rows, _id here is the content's download id rather than a generated counter
	 * value, and resolution is always 0.
	 */
	private Object[] makeDownloadItemColumnValues(final String[] projection, final VUContentMetadata content) {
		final Object[] columnValues = new Object[projection.length];

		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = content.getContentIdForDl();
			} else if ("file_id".equals(column)) {
				columnValues[i] = content.getFileIdForDl();
			} else if ("content_url".equals(column)) {
				columnValues[i] = content.getContentUrlForDl();
			} else if ("resolution".equals(column)) {
				columnValues[i] = 0;
			} else if ("size".equals(column)) {
				columnValues[i] = content.getSize();
			} else {
				Logger.w("Unknown column " + column);
			}
		}

		return columnValues;
	}

	/**
	 * Builds a recommend row. class and action are looked up from the content type, and duration
	 * is filled only when a product info exists, taken from its first SKU with a positive
	 * duration.
	 */
	private Object[] makeRecommendContentsColumnValues(final String[] projection, final VUMetadata item, final VUProductInfo productInfo) {
		final Object[] columnValues = new Object[projection.length];

		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("class".equals(column)) {
				columnValues[i] = mTypes.get(item.getContentType());
			} else if ("class_id".equals(column)) {
				columnValues[i] = item.getId();
			} else if ("title".equals(column)) {
				columnValues[i] = item.getTitle();
			} else if ("duration".equals(column)) {
				if (productInfo != null) {
					columnValues[i] = getDurationFromSku(productInfo);
				}
			} else if ("thumbnail".equals(column)) {
				if (productInfo != null) {
					columnValues[i] = productInfo.getImageUrl();
				} else {
					columnValues[i] = item.getImageUrl();
				}
			} else if ("action".equals(column)) {
				columnValues[i] = mActions.get(item.getContentType());
			} else if ("short_description".equals(column)) {
				columnValues[i] = item.getDiscription();
			} else if ("preview".equals(column)) {
				columnValues[i] = item.getPreviewUrl();
			} else if ("company".equals(column)) {
				columnValues[i] = item.getCompanyName();
			} else if ("year".equals(column)) {
				columnValues[i] = item.getReleaseYear();
			} else if ("tv_network".equals(column)) {
				columnValues[i] = item.getTvNetworkName();
			} else if ("tv_series".equals(column)) {
				columnValues[i] = item.getTvSeriesName();
			} else if ("tv_season".equals(column)) {
				columnValues[i] = item.getTvSeasonName();
			} else if ("tv_season_order".equals(column)) {
				columnValues[i] = item.getTvSeasonOrder();
			} else if ("tv_episode_number".equals(column)) {
				columnValues[i] = item.getTvEpisodeNumber();
			} else {
				Logger.w("Unknown column " + column);
			}
		}

		return columnValues;
	}

	private Object[] makeAdBannersColumnValues(final String[] projection, final VUMetadata item) {
		final Object[] columnValues = new Object[projection.length];

		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("class".equals(column)) {
				columnValues[i] = mTypes.get(item.getContentType());
			} else if ("class_id".equals(column)) {
				columnValues[i] = item.getId();
			} else if ("thumbnail".equals(column)) {
				columnValues[i] = item.getImageUrl();
			} else if ("action".equals(column)) {
				columnValues[i] = mActions.get(item.getContentType());
			} else {
				Logger.w("Unknown column " + column);
			}
		}

		return columnValues;
	}

	/**
	 * Builds the detail row. Genre, cast, crew and sku cells hold marshalled Parcel bytes, and the
	 * rating image is the first rating's image URL.
	 */
	private Object[] makeProductInfoColumnValues(final String[] projection, final VUProductInfo info) {
		final Object[] columnValues = new Object[projection.length];

		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("product_id".equals(column)) {
				columnValues[i] = info.getId();
			} else if ("title".equals(column)) {
				columnValues[i] = info.getName();
			} else if ("thumbnail".equals(column)) {
				columnValues[i] = info.getImageUrl();
			} else if ("short_description".equals(column)) {
				columnValues[i] = info.getShortDescription();
			} else if ("preview".equals(column)) {
				columnValues[i] = info.getPreviewUrl();
			} else if ("company".equals(column)) {
				columnValues[i] = info.getCompanyName();
			} else if ("year".equals(column)) {
				columnValues[i] = info.getReleaseYear();
			} else if ("tv_network".equals(column)) {
				// Assumes getTVInfo() returns an object even for non-TV products, since its result
				// is dereferenced without a check; the search and related builders do the same.
				columnValues[i] = info.getTVInfo().getTVNetworkName();
			} else if ("tv_series".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeriesName();
			} else if ("tv_season".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeasonName();
			} else if ("tv_season_order".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeasonOrder();
			} else if ("tv_episode_number".equals(column)) {
				columnValues[i] = info.getTVInfo().getEpisodeNumber();
			} else if ("description".equals(column)) {
				columnValues[i] = info.getDescription();
			} else if ("legal".equals(column)) {
				columnValues[i] = info.getLegalDescription();
			} else if ("sp_name".equals(column)) {
				columnValues[i] = info.getSpName();
			} else if ("copy_right".equals(column)) {
				columnValues[i] = info.getCopyRight();
			} else if ("genre".equals(column)) {
				columnValues[i] = getGenreColumnValue(info);
			} else if ("cast".equals(column)) {
				columnValues[i] = getCastColumnValue(info);
			} else if ("crew".equals(column)) {
				columnValues[i] = getCrewColumnValue(info);
			} else if ("sku".equals(column)) {
				columnValues[i] = getSkuColumnValue(info);
			} else if ("rating_image".equals(column)) {
				columnValues[i] = getRatingImageUrl(info);
			} else {
				Logger.w("Unknown column " + column);
			}
		}
		return columnValues;
	}

	private Object[] makeSearchColumnValues(final String[] projection, final VUProductThinInfo info) {
		final Object[] columnValues = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("product_id".equals(column)) {
				columnValues[i] = info.getId();
			} else if ("title".equals(column)) {
				columnValues[i] = info.getName();
			} else if ("thumbnail".equals(column)) {
				columnValues[i] = info.getImageUrl();
			} else if ("short_description".equals(column)) {
				columnValues[i] = info.getShortDescription();
			} else if ("preview".equals(column)) {
				columnValues[i] = info.getPreviewUrl();
			} else if ("company".equals(column)) {
				columnValues[i] = info.getCompanyName();
			} else if ("year".equals(column)) {
				columnValues[i] = info.getReleaseYear();
			} else if ("tv_network".equals(column)) {
				columnValues[i] = info.getTVInfo().getTVNetworkName();
			} else if ("tv_series".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeriesName();
			} else if ("tv_season".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeasonName();
			} else if ("tv_season_order".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeasonOrder();
			} else if ("tv_episode_number".equals(column)) {
				columnValues[i] = info.getTVInfo().getEpisodeNumber();
			} else {
				Logger.w("Unknown column " + column);
			}
		}
		return columnValues;
	}

	private Object[] makeRelatedContentsColumnValues(final String[] projection, final VUProductThinInfo info) {
		final Object[] columnValues = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("product_id".equals(column)) {
				columnValues[i] = info.getId();
			} else if ("title".equals(column)) {
				columnValues[i] = info.getName();
			} else if ("thumbnail".equals(column)) {
				columnValues[i] = info.getImageUrl();
			} else if ("short_description".equals(column)) {
				columnValues[i] = info.getShortDescription();
			} else if ("preview".equals(column)) {
				columnValues[i] = info.getPreviewUrl();
			} else if ("company".equals(column)) {
				columnValues[i] = info.getCompanyName();
			} else if ("year".equals(column)) {
				columnValues[i] = info.getReleaseYear();
			} else if ("tv_network".equals(column)) {
				columnValues[i] = info.getTVInfo().getTVNetworkName();
			} else if ("tv_series".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeriesName();
			} else if ("tv_season".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeasonName();
			} else if ("tv_season_order".equals(column)) {
				columnValues[i] = info.getTVInfo().getSeasonOrder();
			} else if ("tv_episode_number".equals(column)) {
				columnValues[i] = info.getTVInfo().getEpisodeNumber();
			} else {
				Logger.w("Unknown column " + column);
			}
		}
		return columnValues;
	}

	/**
	 * Category rows are always containers whose class_id is the category id, so a client can open
	 * them through the category-contents URI.
	 */
	private Object[] makeCategoriesColumnValues(final String[] projection, final String categoryId, final String categoryName) {
		final Object[] columnValues = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("class".equals(column)) {
				columnValues[i] = "container";
			} else if ("class_id".equals(column)) {
				columnValues[i] = categoryId;
			} else if ("title".equals(column)) {
				columnValues[i] = categoryName;
			} else {
				Logger.w("Unknown column " + column);
			}
		}
		return columnValues;
	}

	/**
	 * Same as the recommend row builder except that class is fixed to "item_video" instead of
	 * being looked up from the content type.
	 */
	private Object[] makeCategoryContentsColumnValues(final String[] projection, final VUMetadata item, final VUProductInfo productInfo) {
		final Object[] columnValues = new Object[projection.length];

		for (int i = 0; i < projection.length; i++) {
			final String column = projection[i];
			if ("_id".equals(column)) {
				columnValues[i] = generateId();
			} else if ("class".equals(column)) {
				columnValues[i] = "item_video";
			} else if ("class_id".equals(column)) {
				columnValues[i] = item.getId();
			} else if ("title".equals(column)) {
				columnValues[i] = item.getTitle();
			} else if ("duration".equals(column)) {
				if (productInfo != null) {
					columnValues[i] = getDurationFromSku(productInfo);
				}
			} else if ("thumbnail".equals(column)) {
				if (productInfo != null) {
					columnValues[i] = productInfo.getImageUrl();
				} else {
					columnValues[i] = item.getImageUrl();
				}
			} else if ("action".equals(column)) {
				columnValues[i] = mActions.get(item.getContentType());
			} else if ("short_description".equals(column)) {
				columnValues[i] = item.getDiscription();
			} else if ("preview".equals(column)) {
				columnValues[i] = item.getPreviewUrl();
			} else if ("company".equals(column)) {
				columnValues[i] = item.getCompanyName();
			} else if ("year".equals(column)) {
				columnValues[i] = item.getReleaseYear();
			} else if ("tv_network".equals(column)) {
				columnValues[i] = item.getTvNetworkName();
			} else if ("tv_series".equals(column)) {
				columnValues[i] = item.getTvSeriesName();
			} else if ("tv_season".equals(column)) {
				columnValues[i] = item.getTvSeasonName();
			} else if ("tv_season_order".equals(column)) {
				columnValues[i] = item.getTvSeasonOrder();
			} else if ("tv_episode_number".equals(column)) {
				columnValues[i] = item.getTvEpisodeNumber();
			} else {
				Logger.w("Unknown column " + column);
			}
		}

		return columnValues;
	}

	/**
	 * Serializes the genre list by writing a Genre to a fresh Parcel and marshalling the raw
	 * bytes. A reader must unmarshall those bytes into a Parcel and read them with the same class.
	 * A null or empty list gives a null cell, and the Parcel is recycled once its bytes are copied
	 * out.
	 */
	private Object getGenreColumnValue(final VUProductInfo info) {
		final List<String> genreList = info.getGenre();
		final byte[] bytes;
		if (genreList == null || genreList.isEmpty()) {
			bytes = null;
		} else {
			final Genre genres = new Genre(genreList);
			final Parcel parcel = Parcel.obtain();
			genres.writeToParcel(parcel, 0);
			bytes = parcel.marshall();
			parcel.recycle();
		}
		return bytes;
	}

	/**
	 * Uses the same Parcel-marshalling scheme for the cast list, wrapped in a PersonList.
	 */
	private Object getCastColumnValue(final VUProductInfo info) {
		final List<Person> castList = info.getCast();
		final byte[] bytes;
		if (castList == null || castList.isEmpty()) {
			bytes = null;
		} else {
			final PersonList personList = new PersonList(castList);
			final Parcel parcel = Parcel.obtain();
			personList.writeToParcel(parcel, 0);
			bytes = parcel.marshall();
			parcel.recycle();
		}
		return bytes;
	}

	/**
	 * Uses the same Parcel-marshalling scheme for the crew list, wrapped in a PersonList.
	 */
	private Object getCrewColumnValue(final VUProductInfo info) {
		final List<Person> crewList = info.getCrew();
		final byte[] bytes;
		if (crewList == null || crewList.isEmpty()) {
			bytes = null;
		} else {
			final PersonList personList = new PersonList(crewList);
			final Parcel parcel = Parcel.obtain();
			personList.writeToParcel(parcel, 0);
			bytes = parcel.marshall();
			parcel.recycle();
		}
		return bytes;
	}

	/**
	 * Uses the same Parcel-marshalling scheme for the SKU list, wrapped in a SkuList.
	 */
	private Object getSkuColumnValue(final VUProductInfo info) {
		final List<Sku> sku = info.getSku();
		final byte[] bytes;
		if (sku == null || sku.isEmpty()) {
			bytes = null;
		} else {
			final SkuList skuList = new SkuList(sku);
			final Parcel parcel = Parcel.obtain();
			skuList.writeToParcel(parcel, 0);
			bytes = parcel.marshall();
			parcel.recycle();
		}
		return bytes;
	}

	/**
	 * Uses only the first rating's image; an empty list gives null.
	 */
	private String getRatingImageUrl(final VUProductInfo info) {
		final String imageUrl;
		List<VUProductInfo.Rate> rateList = info.getRate();
		if (rateList.isEmpty()) {
			imageUrl = null;
		} else {
			VUProductInfo.Rate rate = rateList.get(0);
			imageUrl = rate.getImageUrl();
		}
		return imageUrl;
	}

	private int toInt(final boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Reports an expiration only for sales type 1; any other sales type reports 0.
	 */
	private long getContentExpiration(final VUContentMetadata content) {
		long ret = 0;
		if (content.getSalesType() == 1L) {
			ret = content.getExpiration();
		}
		return ret;
	}

	/**
	 * Yields 1 when the content has a download id and 0 otherwise.
	 */
	private int getNumOfDlItems(final VUContentMetadata content) {
		int ret = 0;
		if (content.getContentIdForDl() != null) {
			ret++;
		}
		return ret;
	}

	/**
	 * For contents with TV info, returns the content's size value as the count; without TV info it
	 * returns 0.
	 */
	private long getTvSeriesContentsNum(final VUContentMetadata content) {
		long ret = 0;
		if (content.getTvInfo() != null) {
			ret = content.getSize();
		}
		return ret;
	}

	private long getTvEpisodeNumber(final VUContentMetadata content) {
		long ret = 0;
		if (content.getTvInfo() != null) {
			ret = content.getTvInfo().getEpisodeNumber();
		}
		return ret;
	}

	private long getTvSeasonOrder(final VUContentMetadata content) {
		long ret = 0;
		if (content.getTvInfo() != null) {
			ret = content.getTvInfo().getSeasonOrder();
		}
		return ret;
	}

	private String getTvSeason(final VUContentMetadata content) {
		return content.getTvInfo() != null ? content.getTvInfo().getSeasonName() : null;
	}

	private String getTvSeries(final VUContentMetadata content) {
		return content.getTvInfo() != null ? content.getTvInfo().getSeriesName() : null;
	}

	private String getTvNetwork(final VUContentMetadata content) {
		return content.getTvInfo() != null ? content.getTvInfo().getTVNetworkName() : null;
	}

	/**
	 * Extracts the number that follows the LIMIT token in sortOrder. For example, "title LIMIT 10"
	 * gives 10. A null sortOrder, no LIMIT, "LIMIT" as the last token or "LIMIT ten" all give
	 * INVALID_VALUE, and a bad number is logged. Tokens are split on whitespace, and only the
	 * first token after LIMIT is examined.
	 */
	private int analyzeLimitedCount(final String sortOrder) {
		Boolean isSqlLimitPrefix = false;
		int ret = INVALID_VALUE;
		if (sortOrder == null) {
			return ret;
		}

		final StringTokenizer stringTokenizer = new StringTokenizer(sortOrder);
		while (stringTokenizer.hasMoreElements()) {
			final String token = stringTokenizer.nextToken().trim();
			if (token.isEmpty()) {
				continue;
			}
			if (token.equals(SQL_PREFIX_LIMIT)) {
				isSqlLimitPrefix = true;
				continue;
			}
			if (isSqlLimitPrefix == false) {
				continue;
			}
			try {
				ret = Integer.parseInt(token);
			} catch (final NumberFormatException e) {
				Logger.e("parseNumOfRecommend", e);
			}
			break;
		}

		return ret;
	}

	/**
	 * A product is purchased when its first SKU's annotation has the
	 * SKU_ANNOTATION_NOT_PURCHASE_AGAIN bit set; a null product or an empty or null SKU list
	 * counts as not purchased.
	 */
	private boolean isPurchased(final VUProductInfo productInfo) {
		Long annotation = 0L;
		boolean ret = false;
		if (productInfo == null) {
			return ret;
		}

		final List<Sku> skuList = productInfo.getSku();
		if (skuList != null && skuList.size() > 0) {
			Sku sku = skuList.get(0);
			annotation = sku.getAnnotation();
			ret = (annotation & SKU_ANNOTATION_NOT_PURCHASE_AGAIN) == SKU_ANNOTATION_NOT_PURCHASE_AGAIN;
		}

		return ret;
	}

	/**
	 * Post-increment hands out 0, 1, 2 and so on from one shared counter, so _id values stay
	 * distinct across all cursors this instance creates.
	 */
	private long generateId() {
		return mIdSeed++;
	}

	private void registerReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_START");
		filter.addAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION");
		getContext().registerReceiver(mReceiver, filter);
	}

	/**
	 * Notifies the browse URIs (collection, recommend, banner, detail, related) so observers query
	 * again after reconnection or an account change.
	 */
	private void notifyChange() {
		final List<Uri> uris = new ArrayList<Uri>();
		uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "collection"));
		uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "recommend"));
		uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "banner"));
		uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "detail"));
		uris.add(VideoContentPlugin.Items.getUri(AUTHORITY, "related"));
		notifyChange(uris);
	}

	/**
	 * Returns the first strictly positive SKU duration, scanning in list order; for example,
	 * durations [0, 5400000] give 5400000, and a list with no positive value gives 0.
	 */
	private long getDurationFromSku(final VUProductInfo productInfo) {
		final List<Sku> skuList = productInfo.getSku();
		for (final Sku sku : skuList) {
			final long duration = sku.getDuration();
			if (duration > 0) {
				return duration;
			}
		}
		return 0;
	}

	private void notifyChange(final List<Uri> uris) {
		if (uris == null) {
			Logger.w("List of Uri is null");
			return;
		}

		for (final Uri uri : uris) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * Checks only the first package name the PackageManager reports for the calling UID against
	 * the allowed list. A UID with no packages is rejected and logged.
	 */
	private boolean validateCaller() {
		final PackageManager pm = getContext().getPackageManager();
		final int uid = Binder.getCallingUid();
		final String[] packages = pm.getPackagesForUid(uid);
		if (packages == null || packages.length <= 0) {
			Logger.e("There is no package");
			return false;
		}
		String callerPackage = packages[0];

		for (final String allowPackage : ACCESS_PERMIT_PACKAGES) {
			if (allowPackage == null) {
				continue;
			}
			if (allowPackage.equals(callerPackage)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onAccountChanged() {
		mRetriever.clearCache();
		notifyChange();
	}

	@Override
	public void onTopCategoriesProductInfos(final Uri uri, final List<VUProductInfo> productInfos) {
		if (productInfos == null) {
			return;
		}
		final String path = uri.getPath();
		if (mTopCategoriesProductInfosHolder.compareTopCategoriesProductInfos(path, productInfos) == false) {
			getContext().getContentResolver().notifyChange(uri, null);
			mTopCategoriesProductInfosHolder.saveTopCategoriesProductInfos(path, productInfos);
		}
	}

	@Override
	public void onAvailableContentsProductInfos(final List<VUProductInfo> productInfos, final List<Integer> queryTypes) {
		if (productInfos == null) {
			return;
		}
		if (mAvailableContentsProductInfosHolder.compareAvailableContentsProductInfos(productInfos) == false) {
			for (final int queryType : queryTypes) {
				Uri uri = null;
				if (queryType == MATCH_COLLECTION) {
					uri = VideoContentPlugin.Items.getUri(AUTHORITY, "collection");
				} else if (queryType == MATCH_AVAILABLE_MOVIES) {
					uri = VideoContentPlugin.Items.getUri(AUTHORITY, "available_movies");
				} else if (queryType == MATCH_AVAILABLE_TV_SERIES) {
					uri = VideoContentPlugin.Items.getUri(AUTHORITY, "available_tv_series");
				}
				if (uri != null) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			}
		}
		mAvailableContentsProductInfosHolder.saveAvailableContentsProductInfos(productInfos);
	}

}
