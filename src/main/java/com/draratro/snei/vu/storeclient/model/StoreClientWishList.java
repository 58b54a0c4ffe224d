package com.draratro.snei.vu.storeclient.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.contentprovider.StoreClientWishListConstants.WishListContents;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.storeclient.utility.StoreClientTask;
import com.draratro.snei.vu.storeclient.utility.StoreClientTaskInvoker;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class represents the Wish List.<br>
 * It has an instance in SEN Store Client.<br>
 * This class is singleton.
 */
public class StoreClientWishList {

	/**
	 * Represents information of an item in Wish List.
	 */
	public static class Item {
		/**
		 * Account ID
		 */
		public final long accountId;

		/**
		 * Product ID
		 */
		public final String productId;

		/**
		 * Extras, additional information about this {@link Item}.
		 */
		public final Extras extras;

		/**
		 * Items are only created here, from add() with the current account id or from DB rows in
		 * doInitialize().
		 */
		private Item(long accountId, String productId, Extras extras) {
			this.accountId = accountId;
			this.productId = productId;
			this.extras = extras;
		}
	}

	/**
	 * Represents extras of an {@link Item}.
	 */
	public static class Extras {
		/**
		 * Product title
		 */
		public final String title;

		/**
		 * Product release year
		 */
		public final String year;

		/**
		 * Company name
		 */
		public final String companyName;

		/**
		 * Image URL
		 */
		public final String imageUrl;

		/**
		 * Has bitmap in local
		 */
		public final boolean hasBitmap;

		/**
		 * @param productTitle Product title
		 * @param releaseYear Product year
		 * @param company Company name
		 * @param url Image URL
		 */
		public Extras(String productTitle, String releaseYear, String company, String url) {
			// Make set bitmap flag as false.
			this(productTitle, releaseYear, company, url, false);
		}

		/**
		 * hasBmp is only true for items loaded from the DB with a thumbnail blob.
		 */
		private Extras(String productTitle, String releaseYear, String company, String url,
				boolean hasBmp) {
			title = productTitle;
			year = releaseYear;
			companyName = company;
			imageUrl = url;
			hasBitmap = hasBmp;
		}
	}

	/**
	 * Listener interface for receiving notification when
	 * {@link StoreClientWishList#initialize(Context, IInitializedListener)} is completed.
	 */
	public interface IInitializedListener {
		/**
		 * Called when completed initializing.
		 */
		void onCompleted();
	}

	/**
	 * Listener interface for receiving notification when {@link StoreClientWishList} is changed.
	 */
	public interface IChangedListener {
		/**
		 * Called when {@link StoreClientWishList} changed.
		 */
		void onChanged();
	}

	/**
	 * Listener interface for receiving thumbnail image of a product.
	 */
	public interface IThumbnailObtainedListener {
		/**
		 * Called when thumbnail image is received.
		 */
		void onObtained(Bitmap bitmap, String productId);
	}

	// ////////////////////////////////////////////////////////////
	// Constants.

	/**
	 * Maximum count of items that can be added to Wish List.
	 */
	private static final int MAX_LIST_COUNT = 20;

	/**
	 * Count format of a product of Wish List.
	 */
	private static final String FORMAT_TRACK_CONTENT_NUM = "%03d";

	// Projection, which is used when calling ContentProvider.query().
	private static final String[] PROJECTION = {
		"_id",
		"productid",
		"title",
		"thumbnail",
		"year",
		"company",
		"userid",
		"_data"
	};

	// ////////////////////////////////////////////////////////////
	// Member variables.

	// Singleton instance.
	private final static StoreClientWishList sInstance = new StoreClientWishList();

	// Items of Wish List.
	private List<Item> mWishList = null;

	// Listeners for initialization.
	private final List<IInitializedListener> mInitializedListeners =
			new ArrayList<IInitializedListener>();

	// ////////////////////////////////////////////////////////////
	// Progress controllers.

	// Request code for initialize().
	private static final int REQUEST_CODE_INITIALIZE = 0;
	// Request code for add().
	private static final int REQUEST_CODE_ADD = 1;
	// Request code for delete().
	private static final int REQUEST_CODE_DELETE = 2;
	// Request code for deleteAll().
	private static final int REQUEST_CODE_DELETE_ALL = 3;
	// Request code for getThumbnailImage().
	private static final int REQUEST_CODE_GET_THUMBNAIL = 4;

	// Task invoker, which is used for asynchronous operations.
	private final StoreClientTaskInvoker mTaskInvoker = new StoreClientTaskInvoker();

	// Listeners for changing a product's status.
	private final List<IChangedListener> mChangedListeners = new ArrayList<IChangedListener>();

	// ////////////////////////////////////////////////////////////
	// Getter/setter.

	/**
	 * Get instance of this class.
	 * @return StoreClientWishList instance.
	 */
	public static StoreClientWishList getInstance() {
		return sInstance;
	}

	/**
	 * Callers are expected to use getInstance() so that all of them share one list.
	 */
	StoreClientWishList() {
	}

	/**
	 * Initializes Wish List.<br>
	 * When initializing has been completed, {@link IInitializedListener#onCompleted()} will be called
	 * on Handler thread. It doesn't matter to initialize Wish List many times.<br>
	 * Other functions in this, cannot be called before initializing has been completed.<br>
	 * Therefore if other functions be called before the completion, an IllegalStateException will be
	 * thrown.<br>
	 * @param listener Listener to receive the completing initializing.
	 * @param context Context of Activity.
	 */
	public void initialize(final Context context, IInitializedListener listener) {
		// Set listener.
		if (!mInitializedListeners.contains(listener)) {
			// Listeners are deduplicated, so repeated initialize() calls with the same listener
			// notify it only once.
			mInitializedListeners.add(listener);
		}

		if (isInitialized()) {
            // A dirty flag means a deleteAll() may not have finished clearing the local DB. Even
            // an initialized list is then reloaded rather than trusted.
            if(SolsSettingsMgr.isWishlistDirty(context)==false){
                // If already initialized, completed process will be done on Handler thread.
                Handler handler = new Handler();
                // Completion is posted even when nothing has to load. The listener is therefore
                // never called inside initialize() itself, the same as when the task runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doNotifyCompleted();
                    }
                });
                return;
            }
            else{//Have to execute doInitialize()
                // Setting the list to null makes isInitialized() false until the reload finishes,
                // so other calls throw IllegalStateException meanwhile.
                mWishList.clear();
                mWishList=null;
            }
		}

		// Invoke only one task when this function were called several times.
		if (!mTaskInvoker.exists(REQUEST_CODE_INITIALIZE)) {
			// Every listener registered before the task finishes is notified by this single
			// completion, because repeated calls only add listeners.
			StoreClientTask.IListener<List<Item>> taskListener =
					new StoreClientTask.IListener<List<StoreClientWishList.Item>>() {
						@Override
						public void onTaskCompleted(List<Item> result) {
							// Store result.
							mWishList = result;

							doNotifyCompleted();
						}

						@Override
						public void onTaskCancelled() {
						}
					};
			StoreClientTask<List<Item>> task =
					new StoreClientTask<List<Item>>(taskListener) {
						@Override
						protected Result<List<Item>> onExecute() {
							// No task cancellation yet.
							List<Item> result = doInitialize(context);

							return new Result<List<StoreClientWishList.Item>>(result, false);
						}
					};

			// Invoke initialization.
			mTaskInvoker.invoke(task, REQUEST_CODE_INITIALIZE, false);
		}
	}

	/**
	 * Cancels the initialization.<br>
	 *  {@link IInitializedListener#onCompleted()} won't be called after calling this.
	 * @param listener Listener to receive the initializing completed.
	 */
	public void cancelInitialize(IInitializedListener listener) {
		mInitializedListeners.remove(listener);
	}

	/**
	 * Checks if this instance has been initialized or not.<br>
	 * When this instance is initializing, returns false.
	 * When initializing is completed, it returns true.
	 */
	public boolean isInitialized() {
		// A null list means not yet loaded or being reloaded after a dirty flag.
		return mWishList != null;
	}

	//////////////////////////////////////////////////////////////
    // Attach/Remove listeners.

    /**
     * Adds a listener to get a notification when the data change.
     * @param listener Listener to add
     */
    public void addChangedListener(IChangedListener listener) {
        if (!mChangedListeners.contains(listener)) {
            mChangedListeners.add(listener);
        }
    }

    /**
     * Removes a listener to get a notification when the data change.
     * @param listener Listener to remove
     */
    public void removeChangedListener(IChangedListener listener) {
        mChangedListeners.remove(listener);
    }

	// ////////////////////////////////////////////////////////////
	// Handling Wish List.

	/**
	 * Adds a product to Wish List.<br>
	 * If number of items has exceeded max number, it is not added.
	 * @param productId Product id of the product.
	 * @param extras the title, year, company and image URL of the product.
	 * @return True if the product is added.
	 */
	public boolean add(final Context context, final String productId, Extras extras) {
		// Check whether initialization has been completed.
		checkInitializingCompleted();

		boolean ret = false;

		// Check whether added has exceeded or not.
		if (mWishList.size() < MAX_LIST_COUNT) {
			// Add to instance variable.
			long accountId = getAccountId(context);

			// A list owned by a different account is emptied (memory and DB) before the new item
			// is added. Items of two accounts are thus never mixed.
			if(mWishList.size()>0){
				if(mWishList.get(0).accountId != accountId){
					// Remove from local DB
					deleteAll(context);
				}
			}

			final Item item = new Item(accountId, productId, extras);

			mWishList.add(item);
			// The list is kept sorted by title, so an index from getIndex() can change after every
			// add().
			Collections.sort(mWishList, new Comparator<Item>() {
				@Override
				public int compare(Item object1, Item object2) {
					String title1 = object1.extras.title;
					String title2 = object2.extras.title;
					if (title1 == null || title2 == null) {
						return (title1 == null ? 0 : 1) - (title2 == null ? 0 : 1);
					}
					return title1.compareTo(title2);
				}
			});

			// Send Log.
			GASessionManager
			.getInstance()
			.trackEvent(
					"Wish list",
					"add",
					String.format(FORMAT_TRACK_CONTENT_NUM,
							mWishList.size()));

			// Listeners are notified before the DB insert runs, so they see the in-memory list
			// first. The insert result is not reported because the task has no listener.
			doNotifyChanged();

			// Add to local DB
			StoreClientTask<Boolean> task =
					new StoreClientTask<Boolean>(null) {
				@Override
				protected Result<Boolean> onExecute() {
					ContentValues contentValues = new ContentValues();
					contentValues.put("userid", item.accountId);
					contentValues.put("productid", item.productId);
					contentValues.put("title", item.extras.title);
					contentValues.put("year", item.extras.year);
					contentValues.put("company", item.extras.companyName);
					contentValues.put("_data", item.extras.imageUrl);

					Uri uri = context.getContentResolver().insert(
							WishListContents.CONTENT_URI, contentValues);

					return new Result<Boolean>(uri != null, false);
				}
			};
			mTaskInvoker.invoke(task, REQUEST_CODE_ADD, false);

			ret = true;
		}

		return ret;
	}

	/**
	 * Remove a product from Wish List.
	 * @param productId Product id of the product.
	 * @return True if the product is removed.
	 */
	public boolean delete(final Context context, final String productId) {
		// Check whether initialization has been completed.
		checkInitializingCompleted();

		boolean ret = false;

		// Check product existence.
		final Item item = getItem(productId);
		if (item != null) {
			// Delete from instance variable.
			mWishList.remove(item);

			// Send Log.
			GASessionManager
			.getInstance()
			.trackEvent(
					"Wish list",
					"delete",
					String.format(FORMAT_TRACK_CONTENT_NUM,
							mWishList.size()));

			doNotifyChanged();

			// Remove from local DB.
			StoreClientTask<Boolean> task =
					new StoreClientTask<Boolean>(null) {
				@Override
				protected Result<Boolean> onExecute() {
					// The account id is read when the task runs, not when delete() was called.
					String selection = String.format(Locale.US,
							"%s=? AND %s=?",
							"userid", "productid");
					String[] selectionArgs = {
							String.valueOf(getAccountId(context)), productId
					};

					int deletedCnt = context.getContentResolver().delete(
							WishListContents.CONTENT_URI, selection, selectionArgs);

					return new Result<Boolean>(deletedCnt > 0, false);
				}
			};
			mTaskInvoker.invoke(task, REQUEST_CODE_DELETE, false);

			ret = true;
		}

		return ret;
	}

	/**
	 * Checks if a product has been added Wish List.
	 * @param productId Product id of the product.
	 * @return True if the product is found.
	 */
	public boolean isExist(String productId) {
		// Check whether initialization has been completed.
		checkInitializingCompleted();

		return (getItem(productId) != null);
	}

	/**
	 * Deletes all items.
	 */
	public void deleteAll(final Context context) {
		// Check whether initialization has been completed.
		checkInitializingCompleted();

		// Delete from instance variable.
		mWishList.clear();
                
                //Update WishList dirty flag
		SolsSettingsMgr.setWishlistDirtyFlag(context,true);
                
		doNotifyChanged();

		// Remove from local DB.
		StoreClientTask<Boolean> task =
				new StoreClientTask<Boolean>(null) {
			@Override
			protected Result<Boolean> onExecute() {
				context.getContentResolver().delete(WishListContents.CONTENT_URI, null, null);
                                //Update WishList dirty flag
                                SolsSettingsMgr.setWishlistDirtyFlag(context,false);
				return new Result<Boolean>(true, false);
			}
		};
		mTaskInvoker.invoke(task, REQUEST_CODE_DELETE_ALL, false);
	}

	/**
	 * Gets count of added products.
	 * @return Count of added products.
	 */
	public int getCount() {
		// Check whether initialization has been completed.
		checkInitializingCompleted();

		return mWishList.size();
	}

	/**
	 * Gets an item of Wish List.
	 * @param index Index of the required item.
	 * @return An item at index. If the index is invalid, null will be returned.
	 */
	public Item getItem(int index) {
		// Check whether initialization has been completed.
		checkInitializingCompleted();

		// Out-of-range indexes, including any index on an empty list, return null instead of
		// throwing.
		return (mWishList.size() > 0 && index >= 0 && mWishList.size() > index)
				? mWishList.get(index) : null;
	}

	/**
	 * Gets an index of provided product.
	 * @param productId Product id of the product
	 * @return An index of the product which is specified by productId.
	 * Value is 0..(count-1) if found. Value is -1 if
	 * the item is not found.
	 */
	public int getIndex(String productId) {
		// check whether initialization has been completed.
		checkInitializingCompleted();

		// Found index starts from 0. Negative number means not found.
		int index = -1;

		// Loop to find a product.
		for (int i = 0; i < mWishList.size(); i++) {
			Item item = getItem(i);
			if (item != null && item.productId.equals(productId)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Gets thumbnail image of a Wish List item which is specified
	 * by productId, and returns to listener.
	 */
	public void getThumbnailImage(final Context context, final String productId, final int height, final int width,
			final IThumbnailObtainedListener listener) {
		// Only when bitmap exists.
		Item item = getItem(productId);
		// The listener is always called later from a posted message or the task callback, never
		// within this call; it gets null when there is no stored thumbnail.
		if (item != null && item.extras.hasBitmap) {
			// Receive bitmap; Asynchronous.
			StoreClientTask.IListener<Bitmap> taskListener =
					new StoreClientTask.IListener<Bitmap>() {
						@Override
						public void onTaskCompleted(Bitmap result) {
							// Return result that may be null.
							listener.onObtained(result, productId);
						}

						@Override
						public void onTaskCancelled() {
						}
					};
					StoreClientTask<Bitmap> task = new StoreClientTask<Bitmap>(taskListener) {
						@Override
						protected Result<Bitmap> onExecute() {
							boolean cancelled = isCancelled();
							Bitmap bmp = null;

							// This operation is cancelable.
							if (!cancelled) {
								bmp =
										StoreClientWishList.this.doGetThumbnailImage(context,
												productId, height, width);
							}

							return new Result<Bitmap>(bmp, cancelled);
						}
					};

					// Invoke task.
					mTaskInvoker.invoke(task, REQUEST_CODE_GET_THUMBNAIL, false);
		} else {
			// No bitmap; Synchronous.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Return null as no bitmap.
					listener.onObtained(null, productId);
				}
			});
		}
	}

	/**
	 * Cancels obtaining thumbnail image.
	 */
	public void cancelGetThumbnailImage() {
		// Only the thumbnail request is cancelled. A task already past its isCancelled() check
		// still decodes the image.
		mTaskInvoker.cancel(REQUEST_CODE_GET_THUMBNAIL, false);
	}

	// This returns actual thumbnail bitmap.
	private Bitmap doGetThumbnailImage(Context context, String productId, int height, int width) {
		// Initialize returning variable.
		Bitmap ret = null;

		// Try to Retrieve image from local DB.
		String selection =
				String.format(Locale.US, "%s=? AND %s=?",
						"userid", "productid");
		String[] selectionArgs = {
				String.valueOf(getAccountId(context)), productId
		};
		Cursor cur =
				context.getContentResolver().query(WishListContents.CONTENT_URI, null, selection,
						selectionArgs, null);

		byte[] blob = null;

		// Check row count; need only one row.
		if (cur != null) {
			// Only the first matching row is used.
			if (cur.getCount() > 0) {
				// Get products image.
				cur.moveToFirst();
				int index = cur.getColumnIndex("thumbnail");
				blob = cur.getBlob(index);
			}
			cur.close();
		}

		// Convert byte array to bitmap.
		if (blob != null) {
			try {
				// Do sampling to decode the jpeg.
				BitmapFactory.Options opt = new BitmapFactory.Options();

				// Size of sample. 1 means actual image.
				int sampleSize = 1;

				// Without a positive width and height the image is decoded at full size. An image
				// smaller than the request gives a ratio of 0, which BitmapFactory treats as 1.
				if (width > 0 && height > 0) {
					// Get info of bitmap to get the size. So it does not store pixel.
					opt.inJustDecodeBounds = true;

					// Just reads bitmap information of encoded data.
					BitmapFactory.decodeByteArray(blob, 0, blob.length, opt);

					// Calculates ratio to change scale of actual image.
					int wideScale = opt.outWidth / width;
					int heightScale = opt.outHeight / height;

					sampleSize = Math.max(wideScale, heightScale);
				}
				// Apply the scale.
				opt.inSampleSize = sampleSize;

				// To get the image.
				opt.inJustDecodeBounds = false;
				opt.inPurgeable = true;
				ret = BitmapFactory.decodeByteArray(blob, 0, blob.length, opt);
			} catch (OutOfMemoryError oome) {
				// Just log; ret stays null.
				StoreClientLogger.e(this, oome.toString());
			}
		}

		return ret;
	}

	// ////////////////////////////////////////////////////////////
	// Initialize.

	// This returns actual Wish List fetched from local DB.
	private List<Item> doInitialize(Context context) {
		// Initialize returning variable.
		List<Item> ret = new ArrayList<Item>();
                
                // If dirty flag is true, local DB will be deleted.
		if(SolsSettingsMgr.isWishlistDirty(context)){
			context.getContentResolver().delete(WishListContents.CONTENT_URI, null, null);
			// Clear flag
			SolsSettingsMgr.setWishlistDirtyFlag(context,false);
		}
		else{
			Cursor cur = context.getContentResolver().query(WishListContents.CONTENT_URI,
					PROJECTION, null, null,	null);

			if (cur != null) {
				try {
					// Get value of each field.
					// Strings of Title/Year/CompanyID/ProductID/LocalPath can be null.
					String searchKey = SolsSettingsMgr.getAccountID(context);
					// With no account id, an empty list is returned and the list counts as
					// initialized with no items.
					if(searchKey == null || searchKey.equals("")){
						return ret;
					}
					// The stored account id must parse as a long, or Long.parseLong throws
					// NumberFormatException.
					long mamiKey = Long.parseLong(searchKey);

					for (int i = 0; i < cur.getCount(); i++) {
						cur.moveToPosition(i);

						int index = cur.getColumnIndex("userid");
						long userId = cur.getLong(index);

						// Rows of other accounts stay in the DB but are not loaded, so the
						// in-memory list only holds the current account.
						if(userId != mamiKey){
							continue;
						}

						index = cur.getColumnIndex("title");
						String title = cur.getString(index);

						index = cur.getColumnIndex("productid");
						String productId = cur.getString(index);

						index = cur.getColumnIndex("company");
						String company = cur.getString(index);

						index = cur.getColumnIndex("year");
						String year = cur.getString(index);

						index = cur.getColumnIndex("_data");
						String imageUrl = cur.getString(index);

						// Set flag before getting thumbnail image.
						index = cur.getColumnIndex("thumbnail");
						// Only a stored thumbnail blob makes hasBitmap true. Items created through
						// add() use the public Extras constructor and so never have a thumbnail
						// until the next reload.
						byte[] bitmap = cur.getBlob(index);

						// Create instances.
						Extras extras = new Extras(title, year, company, imageUrl, bitmap != null);
						Item item = new Item(userId, productId, extras);

						// Add the instance.
						ret.add(item);
					}
				} finally {
					cur.close();
				}
			}
		}

		return ret;
	}

	// Notifies initialization listeners and clears them.
	private void doNotifyCompleted() {
		// Notify the completion.
		Iterator<IInitializedListener> iter = mInitializedListeners.iterator();
		// Listeners are cleared after notification, so each registration gets at most one
		// onCompleted().
		while (iter.hasNext()) {
			IInitializedListener listener = iter.next();
			listener.onCompleted();
		}
		mInitializedListeners.clear();
	}

	/**
	 * Notifies that a product in Wish List has been changed.
	 */
	private void doNotifyChanged() {
		// new Handler() binds to the calling thread's Looper. Methods that notify must therefore
		// be called from a thread that has one, and listeners run on that thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Iterator<IChangedListener> iter = mChangedListeners.iterator();
				while (iter.hasNext()) {
					IChangedListener listener = iter.next();
					listener.onChanged();
				}
			}
		});
	}

	// ////////////////////////////////////////////////////////////
	// Assists.

	/**
	 * Checks whether initializing has been completed or not.<br>
	 * If initialize completed flag is not being set, throws IllegalStateException.
	 */
	private void checkInitializingCompleted() {
		if (!isInitialized()) {
			throw new IllegalStateException("Initialization has not been completed yet.");
		}
	}

	/**
	 * Search for Item defined by productId in Wish List.<br>
	 * Note that this function is private, so before calling this (it is used by functions those are
	 * get/set), checkInitializingCompleted() has to be called.
	 * @param productId Product id to search
	 * @return Found item. If not found, null is returned.
	 */
	private Item getItem(String productId) {
		// Callers must have checked initialization first, since the list is null before then.
		for (Item item : mWishList) {
			if (item.productId.equals(productId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Get Account id used to store local DB
	 */
	private long getAccountId(Context context){
		// With no account id set, items are stored and matched under account 0.
		long accountId = 0;
		String key = SolsSettingsMgr.getAccountID(context);
		//Caution: You should use method to "Account" field
		if( 	    (key != null)
				&& 	(key.equals("")==false)){
			accountId = Long.parseLong(key);
		}
		return accountId;
	}
}
