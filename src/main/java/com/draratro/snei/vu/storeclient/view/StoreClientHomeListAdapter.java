/*
 * Builds the store home list, one row per top category holding a title, a horizontal gallery and a
 * "more" link. Data arrives through a chain of asynchronous requests whose replies come back
 * through doHandleMessage: first the details of all top categories, which create the row titles
 * and one gallery adapter per row, then the child listing of each category one at a time, then the
 * details of listed products one at a time. Each data reply stores what it carries, but it issues
 * the next request only while the adapter is initialized, so the chain stops when the state
 * changes. Row index, title index, gallery adapter index and the order of the shared top-category
 * list are kept aligned.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storebrowsemw.BrowseMwSku;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetrieverListItems;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailInterpreter;
import com.draratro.snei.vu.storeclient.widget.StoreClientGalleryView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the adapter for the store home screen. For each top category
 * an entry with a gallery view showing the items of that category is created.
 */
public class StoreClientHomeListAdapter extends StoreClientListBaseAdapter implements View.OnClickListener {
	/** Name of the key inside a BrowseMwListingResult object */
	final static String KEY_HAS_MULTI_SKU = "KEY_HAS_MULTI_SKU";
	/** Data for each entry in list view */
	private Map<String, ArrayList<BrowseMwListingResult>> mListDataN = new LinkedHashMap<String, ArrayList<BrowseMwListingResult>>();
	/** String array of the title of the galleries. */
	private ArrayList<String> mTitleArray = null;
	/**
	 * This is a collection of adapters reference which was passed to each of
	 * the gallery widget view.
	 */
	private ArrayList<StoreClientHomeGalleryAdapter> mAdapters = new ArrayList<StoreClientHomeGalleryAdapter>();

	/**
	 * Constructor for this class.
	 *
	 * @param context
	 *            Application context
	 * @param cb Listen to list events
	 */
	public StoreClientHomeListAdapter(Context context, IStoreClientList cb) {
		super(context, cb);
	}

	/**
	 * Inflates the row layout only when there is no recycled view. doGetView still receives the
	 * original convertView, which is null for a fresh row, and fills whichever view is returned.
	 */
	@Override
	protected View onGetView(int pos, View convertView, ViewGroup parent) {
		View ret;

		if (convertView == null) {
			LayoutInflater inflater = getInflater();
			ret = inflater.inflate(getItemResourceId(), null);
		} else {
			ret = convertView;
		}

		return doGetView(pos, convertView, parent, ret);
	}

	/**
	 * Fills a row by position: the title from mTitleArray, the gallery adapter at the same index
	 * in mAdapters, and the "more" link. Both lists must already hold an entry for pos.
	 */
	protected View doGetView(int pos, View convertView, ViewGroup parent, View ret) {
		TextView tv = (TextView) ret.findViewById(R.id.storeclient_home_list_text01);
		tv.setText(mTitleArray.get(pos));

		// Set gallery adapter
		setGalleries(ret, R.id.storeclient_home_list_HScroll01, pos);
		// Set visibility of the "More View"
		updateMoreButton(pos, ret);

		return ret;
	}

	/**
	 * Resets every gallery adapter that already exists. Adapters are created only once the
	 * category details reply arrives.
	 */
	@Override
	protected void onInitialize(Object info) {
		for (int index = 0; index < mAdapters.size(); index++)
			mAdapters.get(index).initialize(null);
	}

	/**
	 * Picks the next step of the loading chain from what is already held. No titles means the
	 * categories were never fetched; fewer stored listings than rows means child listings are
	 * still pending; otherwise only product details remain. With no top categories at all, the
	 * list is set to zero rows and no request is made.
	 */
	@Override
	protected void onUpdateData(int position) {
		if (mTitleArray == null) {
			List<String> topCategories = getStoreApplication().getTopCategories();

			if (topCategories.size() > 0)
				getBrowseRetriever().getCategoryDetails(new ArrayList<String>(topCategories), true, createHandler());
			else {
				mTitleArray = new ArrayList<String>();
				setCount(0);
			}
		} else {
			if (mListDataN.size() < getCount())
				getBrowseCategoryChild();
			else
				getProductDetails();
		}
	}

	/**
	 * Gallery adapters are finished before the base class cleanup runs.
	 */
	@Override
	protected void onFinalize() {
		for (int index = 0; index < mAdapters.size(); index++)
			mAdapters.get(index).finish();
		super.onFinalize();
	}

	@Override
	protected int getItemResourceId() {
		return R.layout.storeclient_home_list;
	}

	@Override
	public Object getItemInfo(int pos, View view) {
		return null;
	}

	// Set adapter to gallery view
	private void setGalleries(View layout, int scrllviewId, int pos) {
		// A recycled row can still carry the gallery adapter of another position, so that adapter
		// is detached from the gallery before the adapter for pos is bound to it.
		StoreClientGalleryView gallery = (StoreClientGalleryView) layout.findViewById(scrllviewId);

		// Detach the previous adapter from this gallery
		StoreClientHomeGalleryAdapter oldAdapter = (StoreClientHomeGalleryAdapter) (gallery.getAdapter());
		if (oldAdapter != null)
			oldAdapter.clearListItemView(gallery);

		StoreClientHomeGalleryAdapter adapter = mAdapters.get(pos);

		adapter.setCategoryVariable(mTitleArray.get(pos));
		adapter.setClickListener(this);

		gallery.setAdapter(adapter);

		final int value = getContext().getResources().getDimensionPixelSize(R.dimen.storeclient_homelistitem_gallery_spacing);
		gallery.setSpacing(value);

		adapter.setListItemView(gallery);
		// Update visibility based on whether the adapter can show its data
		updateVisibility((ViewGroup) layout, adapter.canShow());
	}

	/**
	 * Hides or shows the row that directly contains the given gallery; a null gallery is ignored.
	 */
	public void updateVisibility(StoreClientGalleryView galleryView, boolean isVisible) {
		if (galleryView != null)
			updateVisibility((ViewGroup) galleryView.getParent(), isVisible);
	}

	/**
	 * Visibility is applied to the layout and to each of its direct children, and only when the
	 * layout's visibility differs from the target, so repeated calls with the same value do
	 * nothing.
	 */
	private void updateVisibility(ViewGroup layout, boolean isVisible) {
		int visibility = isVisible ? View.VISIBLE : View.GONE;

		// Sync both parent and children
		if (((ViewGroup) layout).getVisibility() != visibility) {
			((ViewGroup) layout).setVisibility(visibility);
			for (int index = 0; index < ((ViewGroup) layout).getChildCount(); index++)
				((ViewGroup) layout).getChildAt(index).setVisibility(visibility);
		}
	}

	/**
	 * The item is the position itself, boxed; rows are identified by index only.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void doHandleMessage(Message msg) {

		// The data replies store what they carry whatever the state, but they request the next
		// piece only while the state is INITIALIZED.
		switch (msg.what) {
		case 100:
			if (getCurrentState() == STATE.INITIALIZED) {
				final Integer errCode = (Integer) msg.obj;
				postBrowseRetrieverError(errCode);
			}
			break;

		// Carries a map from category id to category. Top categories absent from the map are
		// removed from the shared top-category list, so its order matches the titles and adapters
		// built here. An empty map clears that list and leaves the count unchanged.
		case 26:
			@SuppressWarnings("unchecked")
			Map<String, BrowseMwCategory> result = (Map<String, BrowseMwCategory>) msg.obj;

			mTitleArray = new ArrayList<String>();

			List<String> topCategories = getStoreApplication().getTopCategories();
			if (result.size() == 0) {
				topCategories.clear();
				break;
			}
			Iterator<String> iter = topCategories.iterator();
			while (iter.hasNext()) {
				String categoryId = iter.next();
				BrowseMwCategory category = result.get(categoryId);
				if (category == null) {
					iter.remove();
					continue;
				}

				// One gallery adapter is created per surviving category and added in the same
				// order as its title.
				StoreClientHomeGalleryAdapter adapter = new StoreClientHomeGalleryAdapter(getContext(), this);
				adapter.initialize(null);
				mAdapters.add(adapter);
				mTitleArray.add(category.getName());
			}
			// The row count comes from the map size, not from the number of top categories kept.
			setCount(result.size());

			if (getCurrentState() == STATE.INITIALIZED)
				getBrowseCategoryChild();
			break;

		// The first element of the carried list selects which step to run again: 15 runs product
		// details, 13 runs child listings, and 26 runs the whole update from the start.
		case 2:
			if (getCurrentState() == STATE.INITIALIZED) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> data = (ArrayList<Object>) msg.obj;
				int what = (Integer) data.get(0);
				if (what == 15)
					getProductDetails();
				else if (what == 13)
					getBrowseCategoryChild();
				else if (what == 26)
					onUpdateData(0);
			}
			break;

		// Stores the listing for one category. A missing result is replaced by an empty list so
		// the category still counts as loaded; a second reply for a category already stored is
		// ignored.
		case 13:
			StoreClientBrowseRetrieverListItems itemd = (StoreClientBrowseRetrieverListItems) msg.obj;
			ArrayList<BrowseMwListingResult> tempd = itemd.getResult();

			if (mListDataN.get(itemd.getId()) == null) {
				if (tempd == null)
					tempd = new ArrayList<BrowseMwListingResult>();
				mListDataN.put(itemd.getId(), tempd);
				// The adapter is picked by the number of stored listings. This relies on listings
				// arriving in top-category order, as getBrowseCategoryChild requests them one at a
				// time in that order.
				mAdapters.get(mListDataN.size() - 1).setItems(tempd);
			}

			if (getCurrentState() == STATE.INITIALIZED) {
				getBrowseCategoryChild();
				redrawIfNecessary(mListDataN.size() - 1);
			}
			break;

		// Finds the listing entry this product belongs to. index counts categories in map order
		// and pos is the entry within that category; the search covers only the first 11 entries
		// and only entries still without a price, matching the search in getProductDetails.
		case 15:
			BrowseMwProduct pData = (BrowseMwProduct) msg.obj;
			// Find corresponding category and product types in the map
			int index = -1;
			BrowseMwListingResult ch = null;
			int pos = 0;
			Iterator<ArrayList<BrowseMwListingResult>> childIter = mListDataN.values().iterator();
			// Find the entry in the map before update price info
			while (ch == null && childIter.hasNext()) {
				index++;
				ArrayList<BrowseMwListingResult> children = childIter.next();
				for (pos = 0; pos < children.size(); ++pos) {
					BrowseMwListingResult child = children.get(pos);
					if (pos >= 11)
						break;
					if (child.getId().equals(pData.getId()) && child.get("Price") == null) {
						ch = child;
						break;
					}
				}
			}

			// Writes price, runtime and image into the found entry. When no entry was found
			// nothing is written, but the next product request is still made.
			updateCategoryInfoWithProductInfo(pData, ch);
			if (getCurrentState() == STATE.INITIALIZED) {
				getProductDetails();
				if (ch != null) {
					// List positions include header views, so the header count is added to the
					// category index to reach the row.
					ViewGroup view = (ViewGroup) getViewFromListPos(getList().getHeaderViewsCount() + index);
					if (view != null) {
						StoreClientGalleryView galleryView = (StoreClientGalleryView) view.findViewById(R.id.storeclient_home_list_HScroll01);
						if (galleryView != null && galleryView.getAdapter() instanceof StoreClientHomeGalleryAdapter) {
							StoreClientHomeGalleryAdapter a = (StoreClientHomeGalleryAdapter) galleryView.getAdapter();
							a.updateTextDirect(pos);
							if (!TextUtils.isEmpty(pData.getImageUrl()))
								a.updateThumbnail(pos);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the children of the first top category with no stored listing, asking for 12
	 * entries from offset 0 and excluding the application's excluded categories. Once every
	 * category has a listing, it moves on to product details.
	 */
	private void getBrowseCategoryChild() {
		String categoryId = null;
		for (String cagetory : getStoreApplication().getTopCategories()) {
			if (mListDataN.get(cagetory) == null) {
				categoryId = cagetory;
				break;
			}
		}
		if (categoryId != null) {
			getBrowseRetriever().getCategoryChild(categoryId, 0, 12, getStoreApplication().excludeCategories(),
					createHandler());
		} else
			getProductDetails();
	}

	/**
	 * Picks the first entry whose type is "product" and which has no price yet, scanning
	 * categories in stored order and at most the first 11 entries of each, and requests its
	 * product info. When none is left, the chain ends here.
	 */
	private void getProductDetails() {
		String productId = null;
		Iterator<ArrayList<BrowseMwListingResult>> iter = mListDataN.values().iterator();
		while (productId == null && iter.hasNext()) {
			ArrayList<BrowseMwListingResult> children = iter.next();
			for (int pos = 0; pos < children.size(); ++pos) {
				BrowseMwListingResult child = children.get(pos);
				if (pos >= 11)
					break;
				if (child.get("type").equals("product")
						&& child.get("Price") == null) {
					productId = child.getId();
					break;
				}
			}
		}
		if (productId != null)
			getBrowseRetriever().getProductInfo(productId, createHandler());
	}

	private void redrawIfNecessary(int pos) {
		// Header views come before the category rows, so pos is shifted by the header count.
		int index = pos + getList().getHeaderViewsCount();
		View view = getViewFromListPos(index);
		if (view == null || !(view instanceof ViewGroup))
			return;

		ViewGroup vg = (ViewGroup) view;
		if (vg.getChildCount() == 0)
			return;

		// Retrieve gallery view from root view
		StoreClientGalleryView gallery = (StoreClientGalleryView) vg.findViewById(R.id.storeclient_home_list_HScroll01);

		if (gallery.getAdapter() instanceof StoreClientHomeGalleryAdapter) {
			// Re-dispense gallery item view to adapter each time redraw happens
			StoreClientHomeGalleryAdapter adapter = (StoreClientHomeGalleryAdapter) gallery.getAdapter();
			// The gallery is handed to its adapter again before redraw, so the adapter draws into
			// the current view.
			adapter.setListItemView(gallery);

			// Trigger revalidation of data inside gallery adapter
			adapter.redraw();

			// More button
			updateMoreButton(pos, view);
		}
	}

	/**
	 * Unbinds the gallery adapter from each row currently attached to the list view; rows without
	 * a gallery are skipped.
	 */
	public void clearDependenceHomeGallery() {
		ViewGroup viewGroup = getListView();

		if (viewGroup == null)
			return;

		for (int i = 0; i < viewGroup.getChildCount(); ++i) {
			StoreClientGalleryView base = (StoreClientGalleryView) viewGroup.getChildAt(i).findViewById(R.id.storeclient_home_list_HScroll01);
			if (base != null) {
				base.setAdapter(null);
			}
		}
	}

	// for More button

	private void updateMoreButton(int pos, View view) {

		// The link is shown only when a category's listing has more than 11 entries. Since 12 are
		// requested, a listing of 12 shows it and one of 11 hides it. The tag carries the category
		// id for onClick.
		View v = view.findViewById(R.id.storeclient_home_list_text02);
		List<String> topCategories = getStoreApplication().getTopCategories();
		String id = topCategories.get(pos);
		ArrayList<BrowseMwListingResult> items = mListDataN.get(id);
		if (items != null && items.size() > 11) {
			StoreClientListItemInfo info = new StoreClientListItemInfo("more", topCategories.get(pos), null);
			v.setTag(info);
			v.setOnClickListener(this);
			v.setVisibility(View.VISIBLE);
		} else
			v.setVisibility(View.GONE);
	}

	/**
	 * Summarizes a product's SKUs into the listing entry; nothing happens if either argument is
	 * null.
	 */
	private void updateCategoryInfoWithProductInfo(BrowseMwProduct pData, BrowseMwListingResult child) {
		if (pData == null || child == null)
			return;

		BrowseMwSku skuInfo[] = pData.getSkus();
		String lowestPrice = "";
		String runtime = null;
		boolean hasMultiSKU = false;
		// Only valid SKUs count, and runtime is the first non-null value met. Prices are compared
		// as integers and the lowest is kept; multi-SKU becomes true once a second priced SKU is
		// seen. Example: prices "500" then "300" give lowest "300" and true, while a single priced
		// SKU gives false.
		for (int i = 0; i < skuInfo.length; i++) {
			if (StoreClientProductDetailInterpreter.isValidSku(skuInfo[i])) {
				String r = skuInfo[i].get("Runtime");
				if (runtime == null)
					runtime = r;

				String p = skuInfo[i].get("Price");
				if (!TextUtils.isEmpty(p)) {
					boolean isEmpty = TextUtils.isEmpty(lowestPrice);
					if (!isEmpty)
						hasMultiSKU = true;

					if (isEmpty || Integer.parseInt(lowestPrice) > Integer.parseInt(p))
						lowestPrice = p;
				}
			}
		}
		// Values are stored as strings. Price is written even when no SKU had a price, as an empty
		// string.
		child.set(KEY_HAS_MULTI_SKU, Boolean.toString(hasMultiSKU));
		child.set("Runtime", runtime);
		child.set("Price", lowestPrice);
		String url = pData.getImageUrl();
		// The image URL is copied only when it is non-empty and the platform id differs from the
		// given constant.
		if (!TextUtils.isEmpty(url) && SolsConfig.getPlatformId(getContext()) != 67108864L)
			child.set("imageurl", url);
	}

	/**
	 * Posts list event 1 with the clicked view's tag, which must be a StoreClientListItemInfo, as
	 * set for the "more" link.
	 */
	@Override
	public void onClick(View v) {
		postListEvent(1, (StoreClientListItemInfo) v.getTag());
	}
}
