/*
 * Browse list adapter for TV show listings that fills each row with text and a rating and never
 * loads images. Each row is first reset by emptiesViews, then setTextViewData writes the name,
 * prefixed by an episode label when one is given, and the year for non-category items. It also
 * attaches a StoreClientListItemInfo tag to the main text view, while category rows show their
 * name in a separate text view. The direct row path and the batch redraw path both go through the
 * same text and rating steps.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;

import java.util.ArrayList;
import java.util.Map;

public class StoreClientTVShowListAdapter extends StoreClientBrowseListAdapter {

	public StoreClientTVShowListAdapter(Context context, IStoreClientList view) {
		super(context, view);
	}

	@Override
	protected View getCategoryProductViewDirect(BrowseMwListingResult result, View v) {
		// Clearing first keeps a recycled row from showing the previous item's text, tag or
		// rating.
		emptiesViews(v);
		if (result != null) {
			// set text data and tag.
			setTextViewData(result, v);

			// Set Thumb Rating
			setRatingViewData(result, v);
		}
		return v;
	}

	@Override
	protected int getItemResourceId() {
		return R.layout.storeclient_category_listitem;
	}

	private void emptiesViews(View v) {
		if (v != null) {
			TextView txtContent = (TextView) v.findViewById(R.id.storeclient_browse_listitem_text);
			txtContent.setText("");
			txtContent.setTag(null);
			// Defaults for a reused row: main text visible, category text gone, year visible but
			// empty, rating bar gone.
			txtContent.setVisibility(View.VISIBLE);

			// For category item
			TextView txtContentCat = (TextView) v
					.findViewById(R.id.storeclient_browse_listitem_text_for_category);
			if (txtContentCat != null) {
				txtContentCat.setText("");
				txtContentCat.setTag(null);
				txtContentCat.setVisibility(View.GONE);
			}

			// Year
			TextView sub2Content = (TextView) v.findViewById(R.id.storeclient_browse_listitem_subtext2);
			sub2Content.setText("");
			sub2Content.setTag(null);
			sub2Content.setVisibility(View.VISIBLE);

			RatingBar ratingBar = getRatingBar(v);
			ratingBar.setVisibility(View.GONE);
		}

	}

	private void setTextViewData(BrowseMwListingResult result, View v) {
		if (v == null || result == null) {
			emptiesViews(v);

		} else {
			TextView txtContent = (TextView) v.findViewById(R.id.storeclient_browse_listitem_text);
			TextView sub2Content = (TextView) v.findViewById(R.id.storeclient_browse_listitem_subtext2);

			String type;
			// Any type value other than "category" is tagged as "p".
			if (result.get("type").equals("category"))
				type = "c";
			else
				type = "p";

			String cntName = result.get("name");
			String epNum = result.get("tv_info_metadata_key_episode");
			// An episode number puts the formatted episode label before the name, separated by a
			// blank.
			if ((epNum != null) && !epNum.isEmpty()){
				String title = String.format(getContext().getString(R.string.sols_strings_episode_txt), epNum);
				txtContent.setText(title + " " + cntName);
			} else {
				txtContent.setText(cntName);
			}

			StoreClientListItemInfo itemInfo = new StoreClientListItemInfo(type, result.getId(),
					result.get("imageurl"));
			itemInfo.setTitle(cntName);

			if (!isCategoryType(result)) {
				String year = result.get("year");
				// A null or empty year leaves the cleared text in place, but is still stored in
				// the item info.
				if (year != null && year.length() > 0) {
					sub2Content.setText(year);
				}
				itemInfo.setYear(year);
				itemInfo.setPreviewUrl(result.get("previewurl"));

			} else {
				// In case it's category...
				sub2Content.setVisibility(View.INVISIBLE);

				// for a category, a name has to be displayed in
				// different TextView.
				TextView txtContentCat = (TextView) v
						.findViewById(R.id.storeclient_browse_listitem_text_for_category);
				if (txtContentCat != null) {
					// The main text is made invisible rather than gone, so it keeps its space in
					// the row.
					txtContent.setVisibility(View.INVISIBLE);
					txtContentCat.setVisibility(View.VISIBLE);
					txtContentCat.setText(cntName);
				}
			}
			
			// Set for both kinds of row, carrying the type, id, image url and title.
			txtContent.setTag(itemInfo);
		}

	}

	@Override
	protected void drawBrowseDataWithDefImgDirect(ArrayList<BrowseMwListingResult> arr, int position) {
		// Header views shift list positions, so item i lands at position + i + header count; with
		// position 10 and 2 headers, item 0 is row 12.
		int countOfHeader = getList().getHeaderViewsCount();
		for (int i = 0; i < arr.size(); i++) {
			View v = getViewFromListPos(position + i + countOfHeader);
			// Missing rows and the footer row are skipped.
			if (v == null || v.getId() == R.id.StoreClient_List_Footer)
				continue;

			BrowseMwListingResult result = arr.get(i);

			// set text data and tag.
			setTextViewData(result, v);

			// Set Thumb Rating
			setRatingViewData(result, v);

			// Don't retrieve any images.
		}

	}

	/**
	 * Left empty so that no thumbnails are fetched for this list.
	 */
	@Override
	protected void retrieveImage(Map<String, String> childTag) {
		// DO Nothing.
		// Don't retrieve any images.
	}

}
