/*
 * Wraps an AlertDialog.Builder so callers build dialogs through one chainable type that forwards
 * each setter and returns itself, and adds two behaviours of its own. Every constructor installs
 * an ExtOnKeyListener, so the search key is consumed by the dialog whether or not a caller later
 * supplies a key listener. setOnKeyListener wraps the caller's listener instead of replacing that
 * filter. When a SolsDialogFragment is given, cancel settings go to it: setCancelable sets both
 * the fragment and the builder, and setOnCancelListener routes the listener to the fragment
 * instead of the builder. create or show ends the chain and returns the platform dialog.
 */
package com.draratro.snei.vu.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 *  A utilty class which delegates android.app.AlertDialog.Builder.
 */
public class SolsAlertDialogBuilder {

	/**
	 * Platform builder that every delegation method forwards to; create and show build from it, so
	 * only what was set here reaches the dialog.
	 */
	private final AlertDialog.Builder mBuilder;
	/**
	 * Optional fragment that receives cancel settings; it is null when the two-argument
	 * constructor is used, and then cancel handling stays on the builder alone.
	 */
	private final SolsDialogFragment mFragment;
	
	public SolsAlertDialogBuilder(Context context) {
		this(context, null);
	}
	
	/**
	 * Registers the default key filter at once, so a caller that never calls setOnKeyListener
	 * still gets a dialog that swallows the search key.
	 */
	public SolsAlertDialogBuilder(Context context, SolsDialogFragment aFragment) {
		mFragment = aFragment;
		mBuilder = new AlertDialog.Builder(context);
		mBuilder.setOnKeyListener(new ExtOnKeyListener());
	}

	/**
	 * Same as the fragment constructor, but passes theme to AlertDialog.Builder to style the
	 * dialog.
	 */
	public SolsAlertDialogBuilder(Context context, int theme, SolsDialogFragment aFragment) {	
		mFragment = aFragment;
		mBuilder = new AlertDialog.Builder(context, theme);
		mBuilder.setOnKeyListener(new ExtOnKeyListener());
	}

	/*
	 * 	Delegation Methods
	 */
	public SolsAlertDialogBuilder setTitle(int titleId) {
		mBuilder.setTitle(titleId);
		return this;
	}

	public SolsAlertDialogBuilder setTitle(CharSequence title) {
		mBuilder.setTitle(title);
		return this;
	}

	public SolsAlertDialogBuilder setCustomTitle(View customTitleView) {
		mBuilder.setCustomTitle(customTitleView);
		return this;
	}

	public SolsAlertDialogBuilder setMessage(int messageId) {
		mBuilder.setMessage(messageId);
		return this;
	}

	public SolsAlertDialogBuilder setMessage(CharSequence message) {
		mBuilder.setMessage(message);
		return this;
	}

	public SolsAlertDialogBuilder setIcon(int iconId) {
		mBuilder.setIcon(iconId);
		return this;
	}

	public SolsAlertDialogBuilder setIconAttribute(int attrId) {
		mBuilder.setIconAttribute(attrId);
		return this;
	}

	public SolsAlertDialogBuilder setIcon(Drawable icon) {
		mBuilder.setIcon(icon);
		return this;
	}

	public SolsAlertDialogBuilder setPositiveButton(int textId
			, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(textId, listener);
		return this;
	}

	public SolsAlertDialogBuilder setPositiveButton(CharSequence text
			, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
		return this;
	}

	public SolsAlertDialogBuilder setNegativeButton(int textId
			, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(textId, listener);
		return this;
	}

	public SolsAlertDialogBuilder setNegativeButton(CharSequence text
			, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(text, listener);
		return this;
	}

	public SolsAlertDialogBuilder setNeutralButton(int textId
			, DialogInterface.OnClickListener listener) {
		mBuilder.setNeutralButton(textId, listener);
		return this;
	}

	public SolsAlertDialogBuilder setNeutralButton(CharSequence text
			, DialogInterface.OnClickListener listener) {
		mBuilder.setNeutralButton(text, listener);
		return this;
	}

	/**
	 * Applies the flag to the fragment as well as the builder, so both hold the same value.
	 */
	public SolsAlertDialogBuilder setCancelable(boolean cancelable) {
		if (mFragment != null) {
			mFragment.setCancelable(cancelable);
		}
		mBuilder.setCancelable(cancelable);
		return this;
	}

	/**
	 * Exactly one side receives the listener: with a fragment present the builder gets no cancel
	 * listener at all, so the fragment is the only place it is registered.
	 */
	public SolsAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		if (mFragment != null) {
			mFragment.setOnCancelListener(onCancelListener);
		} else {
			mBuilder.setOnCancelListener(onCancelListener);
		}
		return this;
	}
	
	/**
	 * Wraps the caller's listener in ExtOnKeyListener so the search-key filter still runs first; a
	 * second call replaces the earlier wrapper, because the builder keeps a single key listener.
	 */
	public SolsAlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		mBuilder.setOnKeyListener(new ExtOnKeyListener(onKeyListener));
		return this;
	}

	public SolsAlertDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
		mBuilder.setItems(itemsId, listener);
		return this;
	}

	public SolsAlertDialogBuilder setItems(CharSequence[] items
			, DialogInterface.OnClickListener listener) {
		mBuilder.setItems(items, listener);
		return this;
	}

	public SolsAlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
		mBuilder.setAdapter(adapter, listener);
		return this;
	}

	public SolsAlertDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener,
			String labelColumn) {
		mBuilder.setCursor(cursor, listener, labelColumn);
		return this;
	}

	public SolsAlertDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems
			, DialogInterface.OnMultiChoiceClickListener listener) {
		mBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
		return this;
	}

	public SolsAlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems
			, DialogInterface.OnMultiChoiceClickListener listener) {
		mBuilder.setMultiChoiceItems(items, checkedItems, listener);
		return this;
	}

	public SolsAlertDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
			String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
		mBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
		return this;
	}

	public SolsAlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem
			, DialogInterface.OnClickListener listener) {
		mBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
		return this;
	}

	public SolsAlertDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem,
			String labelColumn, DialogInterface.OnClickListener listener) {
		mBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
		return this;
	}

	public SolsAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
			DialogInterface.OnClickListener listener) {
		mBuilder.setSingleChoiceItems(items, checkedItem, listener);
		return this;
	}

	public SolsAlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
			DialogInterface.OnClickListener listener) {
		mBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
		return this;
	}

	public SolsAlertDialogBuilder setOnItemSelectedListener
					(AdapterView.OnItemSelectedListener listener) {
		mBuilder.setOnItemSelectedListener(listener);
		return this;
	}

	public SolsAlertDialogBuilder setView(View view) {
		mBuilder.setView(view);
		return this;
	}

	public SolsAlertDialogBuilder setInverseBackgroundForced(boolean useInverseBackground) {
		mBuilder.setInverseBackgroundForced(useInverseBackground);
		return this;
	}

	/**
	 * Builds without showing the dialog, as a DialogFragment's onCreateDialog needs when it
	 * returns the dialog for the fragment to show.
	 */
	public AlertDialog create() {		
		return mBuilder.create();
	}

	/**
	 * Builds and shows in one step and returns the dialog that is now showing.
	 */
	public AlertDialog show() {		
		return mBuilder.show();
	}

	/*
	 * 	for customize
	 */
	public static class ExtOnKeyListener implements DialogInterface.OnKeyListener {
		/**
		 * Optional delegate; null from the no-argument constructor, in which case every key other
		 * than search is left unhandled.
		 */
		private final DialogInterface.OnKeyListener mExtKeyListener;

		public ExtOnKeyListener() {
			mExtKeyListener = null;
		}

		public ExtOnKeyListener(DialogInterface.OnKeyListener listener) {
			mExtKeyListener = listener;
		}
		
		/**
		 * Returns true for KEYCODE_SEARCH, so that key is consumed and the delegate never sees it.
		 * For any other key it returns the delegate's answer, or false when there is no delegate,
		 * so the dialog's normal handling goes on. Example: back with no delegate returns false
		 * and the dialog handles it as usual.
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				// do nothing in all cases.
				return true;
			} else if(mExtKeyListener == null) {
				return false;
			} else {
				return mExtKeyListener.onKey(dialog, keyCode, event);
			}
		}
	}

}
