package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storebrowsemw.BrowseMwSku;
import com.draratro.snei.vu.storeclient.activity.StoreClientBaseActivity;
import com.draratro.snei.vu.storeclient.activity.StoreClientPivotCategoryActivity;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailInterpreter;

/**
 * Implements the shrinkable-text listener so the description view can report its state, and
 * OnClickListener for the more/less click on the description layout.
 */
public class StoreClientProductDetailInfoView extends LinearLayout implements StoreClientShrinkableTextView.IListener, View.OnClickListener {

	public StoreClientProductDetailInfoView(final Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, so every
		// findViewById below searches them directly.
		inflater.inflate(R.layout.storeclient_content_info, this);
	}

	public StoreClientProductDetailInfoView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.storeclient_content_info, this);
	}

	/**
	 * Does nothing when product is null. Call it before relying on clicks or callbacks, since it
	 * registers this view as the description listener and seeds the MORE tag.
	 */
	public void set(final BrowseMwProduct product,
			final StoreClientBaseActivity activity) {
		if (product != null) {
			findViewById(R.id.ImgBorder).setVisibility(VISIBLE);
			findViewById(R.id.ImgBorderHeader).setVisibility(VISIBLE);
			findViewById(R.id.ImgBorderCompany).setVisibility(VISIBLE);

			// Cast
			// -----------------------------------------------------------------
			boolean isShowCastCrew = false;
			final String castStr = StoreClientProductDetailInterpreter.getCast(getContext(), product);
			// Trimming before the empty comparison treats whitespace-only text as missing; every
			// section below uses the same test.
			if ((null != castStr) && (!castStr.trim().equalsIgnoreCase("")))
			{
				// The shared "see all" row and footer appear if either cast or staff text was
				// shown.
				isShowCastCrew = true;
				findViewById(R.id.LinearLayoutCast).setVisibility(VISIBLE);
				final TextView txt = (TextView) findViewById(R.id.TxtCast);
				txt.setText(castStr);
			}

			
			// Staff
			// ----------------------------------------------------------------
			final String staffStr = StoreClientProductDetailInterpreter.getStaff(getContext(), product);
			if ((null != staffStr) && (!staffStr.trim().equalsIgnoreCase("")))
			{
				isShowCastCrew = true;
				findViewById(R.id.LinearLayoutStaff).setVisibility(VISIBLE);
				final TextView txt = (TextView) findViewById(R.id.TxtStaff);
				txt.setText(staffStr);
			}
			
			if (isShowCastCrew)
			{
				// ------------------ Set [cast & crew][see all] Display ------------------
				findViewById(R.id.LinearLayoutCastCrew).setVisibility(VISIBLE);
				findViewById(R.id.ImgBorderFooter).setVisibility(VISIBLE);
				findViewById(R.id.cast_more).setVisibility(VISIBLE);
				findViewById(R.id.cast_more_button)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								Intent intent = new Intent(activity,
										StoreClientPivotCategoryActivity.class);
								intent.putExtra("PRODUCT_ID", product.getId());
								intent.putExtra("PRODUCT_TITLE", product.getName());
								// FLAG_ACTIVITY_CLEAR_TOP brings an existing pivot activity in the
								// task to the top and finishes the activities above it, instead of
								// stacking another copy.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(intent);
							}
						});
			}
			
			
			// Genre
			// -----------------------------------------------------------------
			final String genreStr = StoreClientProductDetailInterpreter.getGenre(getContext(), product);
			if ((null != genreStr) && (!genreStr.trim().equalsIgnoreCase("")))
			{
				findViewById(R.id.LinearLayoutGenre).setVisibility(VISIBLE);
				final TextView txt = (TextView) findViewById(R.id.TxtGenre);
				txt.setText(genreStr);
				
				// Genre also reveals the aspect/audio/subtitle container, the same container that
				// showAspectRatio, showAudio and showSubtitles reveal.
				findViewById(R.id.LinearLayoutAspectAudioSub).setVisibility(VISIBLE);
			}
			
			
			// Aspect-Ratio
			// -----------------------------------------------------------------
			BrowseMwSku[] skuInfo = product.getSkus();
			
			boolean shownAspectRatio = false;
			boolean shownAudio = false;
			boolean shownSubtitle = false;
			
			// Each of the three fields is taken from the first valid SKU that gives non-blank text
			// for it, so they can come from different SKUs. For example, if SKU 0 has only an
			// aspect ratio and SKU 1 has audio and subtitles, all three get filled and the loop
			// stops after SKU 1.
			for (int i = 0; i < skuInfo.length; i++ )
			{
				// Skip invalid sku
				if (!StoreClientProductDetailInterpreter.isValidSku(skuInfo[i]))
				{
					continue;
				}
				
				if ( !shownAspectRatio)
				{
					boolean result = showAspectRatio(skuInfo[i]);
					if (result)
					{
						shownAspectRatio = true;
					}
				}
	
	
				// Audio
				// -----------------------------------------------------------------
				if (!shownAudio)
				{
					boolean result = showAudio(skuInfo[i]);
					if (result)
					{
						shownAudio = true;
					}	
				}
				
				
				// Subtitles
				// -----------------------------------------------------------------
				if (!shownSubtitle)
				{
					boolean result = showSubtitles(skuInfo[i]);
					if (result)
					{
						shownSubtitle = true;
					}	
				}
				
				// Stops scanning once every field is filled; later SKUs could not change them.
				if (shownAspectRatio && shownAudio && shownSubtitle)
				{
					break;
				}
			}
			

			// Description
			// -----------------------------------------------------------------
			String descriptionStr = product.get("description");
			if ((null != descriptionStr) && (! descriptionStr.trim().equalsIgnoreCase("")))
			{
				findViewById(R.id.TxtDescriptionTitle).setVisibility(VISIBLE);
				final StoreClientShrinkableTextView shrinkableTextView = (StoreClientShrinkableTextView)findViewById(R.id.TxtDescription);
				shrinkableTextView.setVisibility(VISIBLE);
				// This view becomes the listener whose callbacks drive the more/less icon and the
				// legal-text visibility for the description.
				shrinkableTextView.setListener(this);
				shrinkableTextView.setText(descriptionStr);
			}

			final String legalDescriptionStr = product.get("legal_desc");
			if ((null != legalDescriptionStr) && (!legalDescriptionStr.trim().equalsIgnoreCase("")))
			{
				// The flag is set only here and in setBundle. The legal text itself stays hidden
				// or shown through updateLegalDescription, which does nothing while the flag is
				// false.
				mHasLegalDescription = true;
				final TextView txt = (TextView) findViewById(R.id.TxtLegalDescription);
				txt.setText(legalDescriptionStr);
			}
			
			final View descriptionLayout = findViewById(R.id.storeclient_content_info_lnnerlinearlayout);
			// With no clickable description layout there is nothing to toggle, so the legal text
			// is shown at once in the else branch.
			if (null != descriptionLayout)
			{
				descriptionLayout.setOnClickListener(this);
				// The tag is seeded only when absent, so a LESS state restored earlier is not
				// overwritten by a repeat call to set.
				if (descriptionLayout.getTag() == null)
				{
					descriptionLayout.setTag(ButtonState.MORE);
				}
			}
			else
			{
				updateLegalDescription(VISIBLE);
			}
			
			
			// company name and copyright
			// -----------------------------------------------------------------
			TextView txt = (TextView) findViewById(R.id.TxtCompany);
			String cmpy = product.get("tvnetworkname");
			// Falls back to companyname only when tvnetworkname is null or empty; whitespace-only
			// network names are kept as they are.
			if (cmpy == null || cmpy.length() == 0)
				cmpy = product.get("companyname");
			txt.setText(cmpy);
			
			TextView txtCopyright = (TextView) findViewById(R.id.TxtCopyright);
			txtCopyright.setText(product.get("copyright"));
		}
	}
	
	/**
	 * Writes the description view's own state, the legal flag, the legal title's visibility
	 * (updateLegalDescription keeps the title in step with the body), and the tag's enum name. The
	 * tag is saved only when it has been set.
	 */
	public void getBundle(final Bundle bundle) {
		final StoreClientShrinkableTextView shrinkableTextView = (StoreClientShrinkableTextView)findViewById(R.id.TxtDescription);
		shrinkableTextView.getBundle(bundle);
		
		bundle.putBoolean(KEY_HAS_LEGAL, mHasLegalDescription);
		bundle.putInt(KEY_LEGAL_VISIBILITY, findViewById(R.id.TxtLegalDescriptionTitle).getVisibility());
		
		final View descriptionLayout = findViewById(R.id.storeclient_content_info_lnnerlinearlayout);
		if ((null != descriptionLayout) && (descriptionLayout.getTag() != null))
		{
			bundle.putString(KEY_MORE_LESS_BTN_STATUS, descriptionLayout.getTag().toString());
		}
	}

	/**
	 * The legal flag is restored before updateLegalDescription, which does nothing while the flag
	 * is false. A missing visibility key means GONE. The saved button name must be MORE or LESS
	 * for valueOf.
	 */
	public void setBundle(final Bundle bundle) {
		final StoreClientShrinkableTextView shrinkableTextView = (StoreClientShrinkableTextView)findViewById(R.id.TxtDescription);
		shrinkableTextView.setBundle(bundle);
		
		mHasLegalDescription = bundle.getBoolean(KEY_HAS_LEGAL, mHasLegalDescription);
		updateLegalDescription(bundle.getInt(KEY_LEGAL_VISIBILITY, View.GONE));
		
		String buttonState = bundle.getString(KEY_MORE_LESS_BTN_STATUS);
		if (null != buttonState)
		{
			updateMoreLessButton(ButtonState.valueOf(buttonState) == ButtonState.MORE);	
		}
	}

	public void onClick(final View v) {
		// v is the description layout, whose tag holds the current ButtonState.
		final boolean isMore = ((ButtonState)v.getTag()) == ButtonState.MORE;
		
		final StoreClientShrinkableTextView shrinkableTextView = (StoreClientShrinkableTextView)findViewById(R.id.TxtDescription);
		// Shrinkable text expands or shrinks here. Text that cannot shrink but has legal text is
		// toggled directly: MORE switches the icon to LESS and shows the legal text, and LESS
		// reverses this. Any other case does nothing.
		if (shrinkableTextView.isShrinkable() == StoreClientShrinkableTextView.ShrinkCondition.TRUE)
		{
			if (isMore)
			{
				shrinkableTextView.expand();
				if (!isInTouchMode())
				{
					// In non-touch mode, focus is kept on the description layout after expanding,
					// so D-pad navigation continues from it.
					findViewById(R.id.storeclient_content_info_lnnerlinearlayout).requestFocus();
				}
			}
			else
			{
				shrinkableTextView.shrink();
			}
			// Following operations will be performed by listener function.
		}
		else if (shrinkableTextView.isShrinkable() == StoreClientShrinkableTextView.ShrinkCondition.FALSE
				&& hasLegalDescription() )
		{
			updateMoreLessButton(!isMore);
			updateLegalDescription( isMore ? View.VISIBLE : View.GONE );
		}
	}
	
	/**
	 * When the text cannot shrink and there is no legal text, a click would have nothing to
	 * toggle, so the button is hidden and the layout is made neither clickable nor focusable.
	 * Otherwise both are enabled, and the icon and legal text are then synced with the current
	 * shrinked state.
	 */
	public void onShrinkable(final StoreClientShrinkableTextView.ShrinkCondition isShrinkable ) {
		View btnLayout = findViewById(R.id.storeclient_shrink_button_image);
		if (null != btnLayout) {
			int visibility = btnLayout.getVisibility();
			
			if ((isShrinkable != StoreClientShrinkableTextView.ShrinkCondition.TRUE)
					&& !this.hasLegalDescription() ) {
				if (visibility == View.VISIBLE) {
					btnLayout.setVisibility(View.GONE);
				}
				findViewById(R.id.storeclient_content_info_lnnerlinearlayout).setClickable(false);
				findViewById(R.id.storeclient_content_info_lnnerlinearlayout).setFocusable(false);
			} else {
				if (visibility != View.VISIBLE) {
					btnLayout.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.storeclient_content_info_lnnerlinearlayout).setClickable(true);
				findViewById(R.id.storeclient_content_info_lnnerlinearlayout).setFocusable(true);
			}
			final StoreClientShrinkableTextView shrinkableTextView = (StoreClientShrinkableTextView)findViewById(R.id.TxtDescription);
			onUpdateShrinkableInfo(isShrinkable, shrinkableTextView.isShrinked());
		}
	}
	
	public void onShrinkedStatusChanged(final StoreClientShrinkableTextView.ShrinkCondition isShrinked) {
		final StoreClientShrinkableTextView shrinkableTextView = (StoreClientShrinkableTextView)findViewById(R.id.TxtDescription);
		onUpdateShrinkableInfo(shrinkableTextView.isShrinkable(), isShrinked);
	}
	
	/**
	 * Acts only for shrinkable text. Expanded text (shrinked FALSE) gets the LESS icon and visible
	 * legal text; shrunk text gets the MORE icon and hidden legal text. For non-shrinkable text,
	 * onClick alone drives the legal toggle.
	 */
	private void onUpdateShrinkableInfo(final StoreClientShrinkableTextView.ShrinkCondition isShrinkable, final StoreClientShrinkableTextView.ShrinkCondition isShrinked) {
		if (isShrinkable == StoreClientShrinkableTextView.ShrinkCondition.TRUE) {
			if (isShrinked == StoreClientShrinkableTextView.ShrinkCondition.FALSE) {
				updateMoreLessButton(false);
				updateLegalDescription(View.VISIBLE);
			}
			else if (isShrinked == StoreClientShrinkableTextView.ShrinkCondition.TRUE) {
				updateMoreLessButton(true);
				updateLegalDescription(View.GONE);
			}
		}
	}
	
	/**
	 * The tag set here is the state that onClick reads and getBundle saves. Nothing happens when
	 * the description layout is absent.
	 */
	private void updateMoreLessButton(final boolean isMoreButton) {
		final View descriptionLayout = findViewById(R.id.storeclient_content_info_lnnerlinearlayout);
		if (null != descriptionLayout)
		{
			final ImageView buttonImage = (ImageView)findViewById(R.id.storeclient_shrink_button_image);
			if (isMoreButton) {
				descriptionLayout.setTag(ButtonState.MORE);
				buttonImage.setImageResource(R.drawable.sols_expandable_more_icn);
			}
			else {
				descriptionLayout.setTag(ButtonState.LESS);
				buttonImage.setImageResource(R.drawable.sols_expandable_less_icn);
			}	
		}
	}

	/**
	 * Nothing happens without legal text. Only the title's visibility is compared, and the title
	 * and body are always changed together, so they stay in step.
	 */
	private void updateLegalDescription(final int visibility) {
		if (hasLegalDescription()) {
			if (findViewById(R.id.TxtLegalDescriptionTitle).getVisibility() != visibility) {
				findViewById(R.id.TxtLegalDescriptionTitle).setVisibility(visibility);
				findViewById(R.id.TxtLegalDescription).setVisibility(visibility);
			}
		}
	}
	
	private boolean hasLegalDescription() {
		return mHasLegalDescription;
	}
	
	/**
	 * Returns true only when the SKU has an AspectRatio code that maps to non-blank text. A true
	 * result makes the loop in set stop trying later SKUs for this field.
	 */
	private boolean showAspectRatio(BrowseMwSku skuInfo) {
		boolean ret = false;
		final TextView text = (TextView) findViewById(R.id.TxtAspect);
		String code = skuInfo.get("AspectRatio");
		if (null != code) 
		{
			String aspectstr = StoreClientProductDetailInterpreter.getAspectRatioString(getContext(), code);
			if ((null != aspectstr) && (!aspectstr.trim().equalsIgnoreCase(""))) {
				findViewById(R.id.LinearLayoutAspectRatio).setVisibility(VISIBLE);
				findViewById(R.id.LinearLayoutAspectAudioSub).setVisibility(VISIBLE);
				text.setText(aspectstr);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Same contract as showAspectRatio, with the audio text derived from the whole SKU.
	 */
	private boolean showAudio(BrowseMwSku skuInfo) {
		boolean ret = false;
		final TextView text = (TextView) findViewById(R.id.TxtAudio);
		
		String audio = StoreClientProductDetailInterpreter.getAudioString(getContext(),skuInfo);
		if ((null != audio) && (!audio.trim().equalsIgnoreCase("")))
		{
			findViewById(R.id.LinearLayoutAudio).setVisibility(VISIBLE);
			findViewById(R.id.LinearLayoutAspectAudioSub).setVisibility(VISIBLE);
			text.setText(audio);
			ret = true;
		}
		return ret;
	}

	/**
	 * Same contract as showAudio, for subtitle text.
	 */
	private boolean showSubtitles(BrowseMwSku skuInfo) {
		boolean ret = false;
		final TextView text = (TextView) findViewById(R.id.TxtSubtitles);

		String subtitles = StoreClientProductDetailInterpreter.getSubtitlesString(getContext(),skuInfo);
		if ((null != subtitles) && (!subtitles.trim().equalsIgnoreCase("")))
		{
			findViewById(R.id.LinearLayoutSubtitles).setVisibility(VISIBLE);
			findViewById(R.id.LinearLayoutAspectAudioSub).setVisibility(VISIBLE);
			text.setText(subtitles);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Keys used by getBundle and setBundle. The same Bundle also receives the description text
	 * view's own entries.
	 */
	private static final String KEY_MORE_LESS_BTN_STATUS = "KEY_PRODUCT_DETAIL_INFO_VIEW_MORE_LESS_STATUS";
	private static final String KEY_HAS_LEGAL = "KEY_PRODUCT_DETAIL_INFO_VIEW_HAS_LEGAL";
	private static final String KEY_LEGAL_VISIBILITY = "KEY_PRODUCT_DETAIL_INFO_VIEW_LEGAL_VISIBILITY";
	
	/**
	 * MORE means the next click expands the text or reveals the legal text, and LESS means it
	 * collapses. The names are saved through toString and read back through valueOf, so renaming a
	 * constant breaks restoring saved bundles.
	 */
	enum ButtonState {
		MORE,
		LESS
	};
	
	/**
	 * Gates every change to legal-text visibility, and whether the more/less toggle stays enabled
	 * for text that cannot shrink.
	 */
	private boolean mHasLegalDescription = false;

	/**
	 * On D-pad up or down while focused, it makes its own id the next focus in a direction where
	 * part of it is clipped, so the focus search returns to itself. Any other key, or losing
	 * focus, clears those targets.
	 */
	public static class FocusableLinearLayout extends LinearLayout {
		public FocusableLinearLayout(final Context context) {
			super(context);
		}
		
		public FocusableLinearLayout(final Context context, final AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			// The superclass handles the key first, and its result is returned unchanged whatever
			// happens to the focus targets.
			final boolean ret = super.onKeyDown(keyCode, event);
			if (isFocused() && getParent() != null && getParent() instanceof View) { 
	 			switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						enableSelfFocus(true);
						break;

					case KeyEvent.KEYCODE_DPAD_UP:
						enableSelfFocus(true);
						break;
						
					case KeyEvent.KEYCODE_DPAD_CENTER:
						// Center leaves the focus targets as they were.
						break;

					default:
						enableSelfFocus(false);
						break;
	 			}
			} else {
				enableSelfFocus(false);
			}
			return ret;
		}
		
		@Override
		protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
			
			if (!gainFocus) {
				enableSelfFocus(false);	
			}
		}
		
		/**
		 * getLocalVisibleRect returning false means no part is visible, so both targets are
		 * cleared. A top above 0 means rows above are clipped, so up stays on self. A visible
		 * bottom below the full height means rows below are clipped. For example, height 500 with
		 * visible rect 0..300 gives down as self and up as NO_ID.
		 */
		private void enableSelfFocus(final boolean enable) {
			if (isFocused() && getParent() != null && getParent() instanceof View && enable) {
				Rect myRect = new Rect();
				if (!getLocalVisibleRect(myRect)) {
					setNextFocusDownId(View.NO_ID);
					setNextFocusUpId(View.NO_ID);
				} else {
					if (myRect.top > 0) {
						setNextFocusUpId(getId());
					} else {
						setNextFocusUpId(View.NO_ID);
					}
					
					int myBtm = getHeight();
					int myVBtm = myRect.bottom; 
					if (myVBtm  < myBtm) {
						setNextFocusDownId(getId());	
					} else {
						setNextFocusDownId(View.NO_ID);	
					}
					
				}
			} else {
				setNextFocusDownId(View.NO_ID);
				setNextFocusUpId(View.NO_ID);

			}
			
		}
	}
}
