/*
 * Fills wish-list rows from the StoreClientWishList singleton with title, year, company, thumbnail
 * and rating data, and stores the item's product id in the title view's tag for getItemInfo.
 * onInitialize sets the row count, requests ratings for every stored product and subscribes to
 * list changes. onChanged repeats those steps, prunes stale thumbnails and reloads images from the
 * first visible row. Thumbnails come from the downloader's cache by image URL, or from an
 * in-memory map filled by asynchronous onObtained callbacks. onFinalize releases visible bitmaps,
 * cancels pending thumbnail requests and unsubscribes.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.model.StoreClientWishList;
import com.draratro.snei.vu.storeclient.utility.StoreClientMultiThumbnailDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreClientWishListAdapter extends StoreClientRatingListBaseAdapter 
implements StoreClientWishList.IChangedListener,
StoreClientWishList.IThumbnailObtainedListener {
 /**
  * Bitmaps keyed by product id and filled only by onObtained; read when the downloader has no
  * cached file for a row's URL, pruned in onChanged and cleared in onFinalize.
  */
 private final Map<String, Bitmap> mCacheThumbnail = new HashMap<String, Bitmap>();
 
 public StoreClientWishListAdapter(Context context, IStoreClientList view) {
  super(context, view);
  mThumbWidth = 0; // ignored.
  mThumbHeight = 0; // ignored.
 }

 @Override
 protected View onGetView(int pos, View view, ViewGroup parent) {
  // A recycled row may still hold another item's text, tags and image, which doGetView overwrites
  // when the position has a valid item.
  if (view == null) {
   view = getInflater().inflate(getItemResourceId(), null);
  }
  return doGetView(pos, view, parent);
 }
 
 @Override
 public Object getItemInfo(int pos, View view) {
  // Returns the tag doGetView stored on the title view, so it reflects the item last bound to this
  // row.
  TextView tv = (TextView) view.findViewById(R.id.storeclient_browse_listitem_text);
  return tv.getTag();
 }
 
 @Override
 public String getContentTitle(int pos){
  StoreClientWishList.Item info =  StoreClientWishList.getInstance().getItem(pos);
  // Null when the wish list has no item at that position.
  return (info !=null)?info.extras.title:null;
 }
 
 @Override
 protected int getItemResourceId() {
  return R.layout.storeclient_browse_listitem_for_product;
 }


 @Override
 protected void onInitialize(Object data) {
  int count = StoreClientWishList.getInstance().getCount();
  setCount(count);
  retrieveRatingWId(extractAllId(),0);
  // onFinalize removes this subscription.
  StoreClientWishList.getInstance().addChangedListener(this);
 }

 @Override
 protected void onFinalize() {
  super.onFinalize();
  // release images and remove all cache
  int childCount = this.getListView().getChildCount();
  for (int index = 0; index < childCount; index++) {
   ImageView iv = (ImageView) this.getListView().getChildAt(index).findViewById(R.id.storeclient_browse_listitem_image);
   if (iv != null) {
    iv.setImageBitmap(null);
   }
  }
  // cancel pending getThumbnailImage() requests and stop listening to wish list changes.
  StoreClientWishList.getInstance().cancelGetThumbnailImage();
  StoreClientWishList.getInstance().removeChangedListener(this);
  mCacheThumbnail.clear();
 }

 private View doGetView(int pos, View view, ViewGroup parent) {
  // retrieve data
  StoreClientWishList.Item itemInfo = StoreClientWishList.getInstance().getItem(pos);
  // skip invalid item info
  if (itemInfo != null) {
   // 1st line - title name
   TextView txtTitle = (TextView)view.findViewById(R.id.storeclient_browse_listitem_text);

   // A null or empty title falls back to the default video title resource.
   if((itemInfo.extras.title!=null)&&(itemInfo.extras.title.length()>0)){

    txtTitle.setText(itemInfo.extras.title);
   } else {
    txtTitle.setText(R.string.sols_strings_default_video_title_txt);
   }
   // getItemInfo returns this object for the row.
   txtTitle.setTag(new StoreClientListItemInfo("p", itemInfo.productId, null));

   // get TextView
   TextView txtYear = (TextView) view.findViewById(R.id.storeclient_browse_listitem_subtext1);
   TextView txtCompany = (TextView) view.findViewById(R.id.storeclient_browse_listitem_subtext2);
   ImageView imgsepa = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_divider);

   // show divider only if both company name and year are non-empty.
   if( (itemInfo.extras.companyName != null) && (itemInfo.extras.companyName.length() > 0) && 
       (itemInfo.extras.year != null) && (itemInfo.extras.year.length() > 0)
   ) {
    imgsepa.setVisibility(View.VISIBLE);
   } else {
    imgsepa.setVisibility(View.GONE);
   }
   // Set text
   txtYear.setText(itemInfo.extras.year);
   txtCompany.setText(itemInfo.extras.companyName);

   // The subtext tags are cleared so a recycled row keeps none from earlier use.
   txtYear.setTag(null);
   txtCompany.setTag(null);

   Bitmap bitmap;
   // Lookup order is a cached download for the image URL, then the in-memory bitmap for the
   // product id, then the placeholder icon; e.g. an item whose URL has no cached file but whose
   // bitmap arrived through onObtained is drawn from mCacheThumbnail.
   if (StoreClientMultiThumbnailDownloader.isCacheExists(getContext(), itemInfo.extras.imageUrl, isBitmapCacheMode())) {
    bitmap = StoreClientMultiThumbnailDownloader.getCachedBitmap(getContext(), itemInfo.extras.imageUrl, mThumbWidth, mThumbHeight, isBitmapCacheMode());
   } else {
    bitmap = mCacheThumbnail.get(itemInfo.productId);
   }

   ImageView content_image = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_image);
   if (bitmap == null) {
    content_image.setImageResource(R.drawable.sols_item_content_video_small_icn);
   } else {
    content_image.setImageBitmap(bitmap);
   }
   // Binds rating data to the row by product id.
   setRatingViewData(itemInfo.productId, view);
  }
  return view;
 }

 /**
  * Null items are skipped, so the result can be shorter than getCount() and its indexes need not
  * match list positions.
  */
 private ArrayList<String> extractAllId() {
  ArrayList<String> items = new ArrayList<String>();
  
  int count = StoreClientWishList.getInstance().getCount();
  for (int i = 0; i < count; i ++) {
   StoreClientWishList.Item item = StoreClientWishList.getInstance().getItem(i);
   if (item != null) {
    items.add(item.productId);
   }
  }
  return items;
 }

 @Override
 protected void onUpdateData(int position) {
  retrieveImage(position);
 }

 private void retrieveImage(final int startPos) {
  int count = StoreClientWishList.getInstance().getCount();
  Map<String, String> imageUrls = new LinkedHashMap<String, String>();

  // Scans from startPos to the end of the list, not just the visible rows.
  for (int i = startPos; i < count; i++) {
   StoreClientWishList.Item itemInfo = StoreClientWishList.getInstance().getItem(i);
   if (itemInfo != null) {
    // regardless if cached, added
    if ((itemInfo.extras.imageUrl != null) 
      && (itemInfo.extras.imageUrl.length() > 0) 
    ) {
     // Keys are list positions as strings, and the LinkedHashMap keeps them in scan order for the
     // batch request.
     imageUrls.put(String.valueOf(i), itemInfo.extras.imageUrl);
    } else if (itemInfo.extras.hasBitmap) {
     Bitmap bitmap = mCacheThumbnail.get(itemInfo.productId);
     if (bitmap == null) {
      StoreClientWishList.getInstance().getThumbnailImage(getContext(), itemInfo.productId, mThumbHeight, mThumbWidth, this);
     }
    }
   }
  }
  // The batch overload is called only when at least one URL was found.
  if (imageUrls.size() > 0) {
   retrieveImage(imageUrls);
  }
 }

 private void deleteUnnecessaryCacheThumbnail() {
  Iterator<String> iterator = mCacheThumbnail.keySet().iterator();
  while (iterator.hasNext()) {
   // getIndex gives -1 for product ids no longer in the wish list, and iterator.remove drops them
   // without a ConcurrentModificationException.
   if (StoreClientWishList.getInstance().getIndex(iterator.next())== -1) {
    iterator.remove();
   }
  }
 }
 
 // implements IChangedListener
 @Override
 public void onChanged() {
  // The count is updated first so the rows match the new list size before the cache is pruned and
  // ratings and images are requested again.
  int count = StoreClientWishList.getInstance().getCount();
  setCount(count);
  deleteUnnecessaryCacheThumbnail();
  retrieveRatingWId(extractAllId(),0);      
  // Images reload from the first visible row onward; rows above it are not requested again.
  retrieveImage(this.getList().getFirstVisiblePosition());
 }

 // implements IThumbnailObtainedListener
 public void onObtained(Bitmap bitmap, String productId) {
  STATE st = getCurrentState();
  // Results that arrive in any state other than INITIALIZED are ignored.
  if (st == STATE.INITIALIZED) {
   int pos = StoreClientWishList.getInstance().getIndex(productId);
   // The position is looked up again because the list may have changed since the request; a
   // removed product (-1) or a null bitmap is ignored.
   if ((pos != -1) && (bitmap != null)) { 
    mCacheThumbnail.put(productId, bitmap);
    this.drawImageDataDirect(bitmap,pos);
   }
  }
 }
}
