package com.draratro.snei.vu.storeclient.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Adds header and footer views, choice mode, divider and selection control to the base list
 * contract. The data and isSelectable arguments go with each header or footer view when it is
 * added.
 */
public interface IStoreClientList extends IStoreClientListBase {
    /**
     * Add footer view.
     * 
     * @param v The footer view to add.
     * @param isSelectable True if the footer view can be selected, false otherwise.
     */
    void addFooterView(View v, Object data, boolean isSelectable);
    
    /**
     * Add header view.
     * 
     * @param v The header view to add.
     */
    void addHeaderView(View v);
    
    /**
     * Add header view.
     * 
     * @param v The header view to add.
     * @param isSelectable True if the header view can be selected, false otherwise.
     */
    void addHeaderView(View v, Object data, boolean isSelectable);
    
    /**
     * Called when changing the visibility of the footer.
     * 
     * @param visibility Set the visibility of the footer view.
     */
    void setFooterVisibility(int visibility);
    
    /**
     * Remove header view.
     * 
     * @param v The header view to remove.
     * @return True if the view exists, false otherwise.
     */
    boolean removeHeaderView(View v);
    
    /**
     * Get the count of the header view.
     * 
     * @return The count of header view
     */
    int getHeaderViewsCount();
    
    /**
     * Get the count of footer view.
     * 
     * @return The count of footer view.
     */
    int getFooterViewsCount();
    
    /**
     * Get the type of the Choice mode.
     * 
     * @return The type of the choice mode.
     */
    int getChoiceMode();
    
    /**
     * Set the type of the choice mode.
     * 
     * @param choiceMode The type of the choice mode.
     */
    void setChoiceMode(int choiceMode);
    
    /**
     * Any items between the footer and header view should be drawn with a drawable.
     * 
     * @param divider The drawable used as the divider.
     */
    void setDivider(Drawable divider);
    
    /**
     * When set to true, the child of footer view will draw a divider.
     * When set to false, the child of footer view will not draw a diver.
     * 
     * @param enabled True if the divider should be drawn over the children of the
     *                footer views. Otherwise, false.
     */
    void setFooterDividersEnabled(boolean enabled);
    
    /**
     * Select that item form the top of the whole view.
     * 
     * @param position  Specify the position of the item that you want to set.
     * @param y         Specify the translation of the selected item follows the top of the parent.
     */
    void setSelectionFromTop(int position, int y);
    
    /**
     * Set the item of the list view to be checked
     * 
     * @param position Specify the position of the item that you want to set. 
     * @param value set to true so that the item is checked, false when it is not.
     */
    void setItemChecked(int position, boolean value);

}
