package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.draratro.snei.vu.common.widget.SolsExpandableTextView;

/**
 * The Widget customized in StoreClient
 */
public class StoreClientExpandableTextView extends SolsExpandableTextView {

	public StoreClientExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);		
	}
	
	/**
	 * Pointing the next-focus id at itself keeps D-pad up or down on this view while part of it is
	 * off screen. NO_ID restores normal focus search.
	 */
	private void enableSelfFocus(boolean enable)
	{
		if(enable && isFocused() && (getParent() != null && getParent() instanceof View))	// To check whether we should force this View be focused
		{
			View parent = (View)getParent();
			Rect myRect = new Rect();
			// false means no part is visible, so both directions are released.
			if(!getLocalVisibleRect(myRect))															// To check self is visible on screen, returns false means fully invisible
			{
				setNextFocusDownId(View.NO_ID);
				setNextFocusUpId(View.NO_ID);
			} else {																					// partial visible, need to be further divided
				// To check visible area of TextView
				if(parent.getTop() + getTop() < 0)
				{
					// This textview contains logically "TOP" part on screen
					setNextFocusUpId(getId());			// Force it to be focused when "UP" key event triggered.
				}  else
				{
					setNextFocusUpId(View.NO_ID);		// Disable force focus via "Up" key
				}
				// For example, height 400 and visible bottom 250 mean the lower part is hidden, so
				// Down stays here.
				int myBtm = getHeight();
				int myVBtm = myRect.bottom;
				if(myVBtm < myBtm)	// Partial visible from top area
				{
					// This textview contains logically "Bottom" part on screen.
					setNextFocusDownId(getId());		// Force it to be focused when "Down" key event triggered.
				} else	// Visible area new view rect should equal the view rect
				{
					setNextFocusDownId(View.NO_ID);		// Disable force focus via "Down" key
				}
			}
		}else{
			setNextFocusDownId(View.NO_ID);
			setNextFocusUpId(View.NO_ID);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super handles the key first. The focus ids set here affect the next key press.
		boolean ret = super.onKeyDown(keyCode, event);
		if(isFocused() && (getParent() != null && getParent() instanceof View)) {	// To check whether we should force this View be focused
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				enableSelfFocus(true);
				break;
			default :
				enableSelfFocus(false);
				break;
			}
		} else {
			enableSelfFocus(false);
		}
		return ret;
	}
	
	@Override 
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect){
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// On losing focus both ids are cleared so neighbours navigate normally.
		if(!gainFocus) {
			enableSelfFocus(false);
		}
	}
}
