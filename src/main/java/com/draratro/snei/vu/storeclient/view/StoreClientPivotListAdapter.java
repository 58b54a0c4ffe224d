/*
 * Shows a product's related categories as a list grouped under section headings. Initializing with
 * a product id asks the browse retriever for that product's categories, and the reply arrives as a
 * handler message. formulatePivotData flattens that reply into mData, with a divider marker before
 * each non-empty section followed by its categories, and records each divider's section key in
 * mSepData. doGetView fills a single row layout either as a text row or as a separator row,
 * depending on the entry type. Divider rows are reported as disabled, and getItemInfo reads back
 * the StoreClientListItemInfo tag that text rows carry.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreClientPivotListAdapter extends StoreClientListBaseAdapter {

    /**
     * Marker stored in mData for divider rows; getDataType treats any entry that is not a
     * BrowseMwCategory as a divider, so this text is never displayed.
     */
    private static final String DEF_DIVIDER = "divider";
    
    /**
     * Product id given to onInitialize; used for the first request, for retries, and in the item
     * info of every category row.
     */
    private String mProductId = null;
    /**
     * Rows in display order, mixing divider markers and BrowseMwCategory entries; stays null until
     * the first category reply is handled.
     */
    private ArrayList<Object> mData = null;
    /**
     * Maps the mData index of each divider to its section key, which picks the heading string in
     * doGetView.
     */
    private Map<Integer, String> mSepData = null;

    public StoreClientPivotListAdapter(Context context, IStoreClientList view) {
        super(context, view);
    }

    @Override
    public Object getItemInfo(int pos, View view) {
        // Text rows are tagged in showText and divider rows have their tag cleared, so a divider
        // row yields null here.
        TextView textView = (TextView)view.findViewById(R.id.storeclient_pivot_listitem_text);

        return textView.getTag();
    }
    
    @Override
    protected View onGetView(int pos, View convertView, ViewGroup parent) {
        return doGetView(pos, convertView, parent);
    }

    @Override
    protected void onInitialize(Object info) {
        // info must be a String, or this cast throws.
        mProductId = (String)info;

        // Rows already built are reused and only the count is restored; no new request is made.
        if (mData == null) {
            seekPivot(mProductId);
        } else {
            setCount(mData.size());
        }
        
        return;
    }
    
    @Override
    protected int getItemResourceId() {
        return R.layout.storeclient_pivot_listitem;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        super.areAllItemsEnabled();
        
        // Always false because the list can contain divider rows, which isEnabled rejects.
        return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
        super.isEnabled(position);

        boolean isEnable = true;
        // Positions past the data, or before any data exists, count as enabled; only divider
        // entries are disabled.
        if ((null != mData) && (mData.size() > position)) {
            DataType type = getDataType(position); 
            if (type == DataType.EDivider) {
                isEnable = false;
            }
        }
        
        return isEnable;
    }

    //================================================================================
    // Implementation of super-class methods
    //================================================================================
    @Override
    @SuppressWarnings("unchecked")
    protected void doHandleMessage(Message msg) {
        switch (msg.what) {
        case 16:
            formulatePivotData((ArrayList<BrowseMwCategory>)msg.obj);
            setCount(mData.size());
            break;

        case 2:
            // Retry the pivot request if it was the one that failed
            ArrayList<Object> temp = (ArrayList<Object>)msg.obj;
            StoreClientListBaseAdapter.STATE state = getCurrentState();
            // Retries only while the adapter is active, meaning not NONE and not FINALIZED.
            if ((state != StoreClientListBaseAdapter.STATE.NONE) && (state != StoreClientListBaseAdapter.STATE.FINALIZED)) {
                // The first list element identifies the failed request; only the same code that
                // delivers categories above causes the category request to be sent again.
                Integer br_msg = (Integer)temp.get(0);
                if (br_msg == 16) {
                    seekPivot(mProductId);
                }
            }
            break;

        case 100:
            Integer errCode = (Integer)msg.obj;
            postBrowseRetrieverError(errCode);
            break;
            
        default:
            break;
        }
        
    }

    //================================================================================
    // Internal Operation
    //================================================================================
    private void seekPivot(String productId) {
        // The reply comes back through the handler from createHandler into doHandleMessage.
        getBrowseRetriever().getProductInfinity(productId, createHandler());
        return;
    }
    
    private View doGetView(int pos, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            LayoutInflater inflater = getInflater();
            view = inflater.inflate(getItemResourceId(), null);
        }
        // Recycled views may have been hidden by the default branch, so visibility is reset before
        // each bind.
        view.setVisibility(View.VISIBLE);
        DataType type = getDataType(pos);
        switch (type) {
        case EPivot:
            // The item info carries the product id plus the category as its aux object;
            // getItemInfo later returns this object.
            StoreClientListItemInfo itemInfoForPivot = new StoreClientListItemInfo("pivot_category", mProductId, "");
            BrowseMwCategory category = (BrowseMwCategory)mData.get(pos);
            itemInfoForPivot.setAuxObject(category);
            showText(view, itemInfoForPivot, category.getName());
            break;
            
        case EDivider:
            // A divider index that is missing from mSepData, or that holds an unknown key, leaves
            // the view as it was.
            if (mSepData.containsKey(pos)) {
                String key = mSepData.get(pos);
                if (key.equals("cast")) {
                    showDivider(view, R.string.sols_strings_pivot_cast_separator_txt);
                } else if (key.equals("director")) {
                    showDivider(view, R.string.sols_strings_pivot_crew_separator_txt);
                } else if (key.equals("writter")) {
                    showDivider(view, R.string.sols_strings_pivot_writer_separator_txt);
                }
            }
            break;
            
        default:
            // Positions with no data still return a view, but it is invisible.
            view.setVisibility(View.INVISIBLE);
            break;
        }

        return view;
    }
    
    
    /**
     * Formulate the pivot result for displaying it
     */
    private void formulatePivotData(ArrayList<BrowseMwCategory> data) {
        
        // New sections are appended to any existing rows rather than replacing them, and mSepData
        // indices are taken from the current mData size.
        if (mData == null) {
            mData = new ArrayList<Object>();
        }
        
        // The array order fixes the section order on screen.
        String[] lists = getPivotListing();
        
        // Get Separator Data
        mSepData = new HashMap<Integer, String>();
        
        for (int i = 0; i < lists.length; i++) {
            String key = lists[i];
            // With null data no sections are added, and mSepData is left empty.
            if (data != null) {
                ArrayList<BrowseMwCategory> contents = new ArrayList<BrowseMwCategory>();
                for (BrowseMwCategory category : data) {
                    String name = category.getName();
                    if (category.getType().equals(key)) {
                        // Only categories of the current section type with a non-empty name are
                        // kept.
                        if ((name != null) && (name.length() > 0)) {
                            contents.add(category);
                        }
                    }
                }
                // Empty sections get no divider. For example, two cast entries, no director
                // entries and one writter entry give mData = [divider, cast1, cast2, divider,
                // writer1] and mSepData = {0: cast, 3: writter}, so the count is 5.
                if (contents.size() > 0) {
                    mSepData.put(mData.size(), key);
                    mData.add(DEF_DIVIDER);
                    mData.addAll(contents);
                }
            }
        }
        
        return;
    }

    private void showText(View view, StoreClientListItemInfo itemInfo, String text) {
        RelativeLayout separatorLayout = (RelativeLayout)view.findViewById(R.id.storeclient_pivot_listitem_separator_layout);
        TextView textView = (TextView)view.findViewById(R.id.storeclient_pivot_listitem_text);
        // The separator part is hidden, so a recycled divider view shows only the text.
        separatorLayout.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);

        textView.setText(text);
        textView.setTag( itemInfo );
        
        return;
    }
    
    private void showDivider(View view, int textRscId) {
        RelativeLayout separatorLayout = (RelativeLayout)view.findViewById(R.id.storeclient_pivot_listitem_separator_layout);
        TextView textView = (TextView)view.findViewById(R.id.storeclient_pivot_listitem_text);
        TextView separator = (TextView)view.findViewById(R.id.storeclient_pivot_listitem_separator);
        textView.setVisibility(View.GONE);
        // Clearing the tag makes getItemInfo return null for divider rows.
        textView.setTag( null );

        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it again.
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.storeclient_pivot_list_separator_text_size);
        separator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        separator.setText(textRscId);
        separator.setVisibility(View.VISIBLE);
        
        separatorLayout.setVisibility(View.VISIBLE);
        
        return;
    }

    /**
     * Get the pivot data list
     */
    private String[] getPivotListing() {
        // Each key is compared against BrowseMwCategory.getType() and against the heading choice
        // in doGetView.
        String[] ret = {
                        "cast",
                        "director",
                        "writter"
                    };
        return ret;
    }

    private DataType getDataType(int pos) {
        DataType type;

        // Returns NONE when there is no data or pos is at or beyond the end.
        if ((mData == null) || (pos >= mData.size())) {
            type = DataType.NONE;
        } else {
            Object obj = mData.get(pos);
            if (obj instanceof BrowseMwCategory) {
                type = DataType.EPivot;
            } else {
                type = DataType.EDivider;
            }
        }

        return type;
    }
    
    enum DataType {
        EPivot,
        EDivider,
        NONE
    }
    
}
