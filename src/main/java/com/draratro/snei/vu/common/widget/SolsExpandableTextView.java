/*
 * Shows HTML text and, once the text is laid out, offers a tap-to-toggle indicator if it needs
 * more lines than the collapsed limit. setText fills the inner TextView and registers this view as
 * its layout listener. onLayoutChange then compares the line count with the limit and calls
 * makeExpandable, which posts the matching UI changes through the handler. Clicks switch between
 * the collapsed limit and unlimited lines, and setVisibility(GONE) resets the view to a
 * non-expandable state.
 */
package com.draratro.snei.vu.common.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.snei.vu.R;

public class SolsExpandableTextView extends LinearLayout implements android.view.View.OnClickListener, View.OnLayoutChangeListener {
    private TextView mText;
    private ImageView mIndicator;
    /**
     * Created on the constructing thread, so posted work runs on that thread's looper after the
     * current message, for example after the layout pass that triggered it.
     */
    private final Handler mHandler = new Handler();
    private LinearLayout mImgContainer;
    private static final int WEIGHT = 1;
    /**
     * Taken from the inner TextView built with this view's attributes, so the max lines given in
     * XML become the collapsed height.
     */
    private int mCollapsedLine; 
    private boolean mExpandable = false;
    private boolean mExpandedByDefault = false;

    public SolsExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    /**
     * @param expanded TRUE = Expand, FALSE = collapsed and allow to expand
     */
    public void setDefaultBehavior(boolean expanded) {
        mExpandedByDefault = expanded;
    }

    public boolean isExpanded() {
        // Expanded means the max line count differs from the collapsed one: with a collapsed limit
        // of 3, a maxLines of Integer.MAX_VALUE counts as expanded.
        return mExpandable && mText.getMaxLines() != mCollapsedLine;
    }

    public void setText(String htmlString) {
        mText.addOnLayoutChangeListener(this);
        if (htmlString == null) {
            htmlString = "";
        }
        mText.setText(Html.fromHtml(htmlString));

        // Null was turned into an empty string above, so both null and empty text hide the whole
        // view. Non-empty text also makes the inner TextView visible again after a GONE reset.
        if (TextUtils.isEmpty(htmlString)) {
            setVisibility(View.GONE);
        } else {
            mText.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        toggleDescription();
    }

    private void initViews(Context context, AttributeSet attrs) {
        final LayoutInflater li =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mText = new TextView(context, attrs);

        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, WEIGHT));

        // Inflate layout
        mImgContainer = (LinearLayout)li.inflate(R.layout.sols_expandable_text_layout, this);
        // Inflating with this view as root attaches the layout into it and returns this view, so
        // the indicator is found among its children.
        mIndicator = (ImageView)mImgContainer.findViewById(R.id.sols_expandable_text_expand_shrink_icon);
        mCollapsedLine = mText.getMaxLines();

        mText.setPadding(0, 0, 0, 0);
        mText.setBackground(null);

        // mExpandable starts false, so this call changes nothing; the view stays non-expandable
        // until a layout shows more lines than the limit.
        makeExpandable(false);
    }

    private void toggleDescription() {
        if (mExpandable) {
            if (!isExpanded()) {
                expandDescription();
            } else {
                collapseDescription();
            }
        }
    }

    private void collapseDescription() {
        if (mExpandable) {
            mText.setMaxLines(mCollapsedLine);
            mIndicator.setImageResource(R.drawable.sols_expandable_more_icn);
        }
    }

    private void expandDescription() {
        if (mExpandable) {
            mText.setMaxLines(Integer.MAX_VALUE);
            mIndicator.setImageResource(R.drawable.sols_expandable_less_icn);
        }
    }

    private void makeExpandable(final boolean shouldbeExpandable) {
        // The flag changes at once while the UI work waits for the handler, so repeated calls with
        // the same value before it runs post nothing more.
        if (mExpandable != shouldbeExpandable) {
            mExpandable = shouldbeExpandable;
            final View view = this;
            mHandler.post(new Runnable() {
                public void run() {
                    // Becoming expandable applies the default chosen through setDefaultBehavior;
                    // becoming non-expandable shows every line and removes the click handling.
                    if (shouldbeExpandable) {
                        mIndicator.setVisibility(View.VISIBLE);
                        view.setOnClickListener(SolsExpandableTextView.this);
                        view.setFocusable(true);
                        if (mExpandedByDefault) {
                            expandDescription();
                        } else {
                            collapseDescription();
                        }
                    } else {
                        mIndicator.setImageBitmap(null);
                        mIndicator.setVisibility(View.GONE);
                        mText.setMaxLines(Integer.MAX_VALUE);
                        view.setOnClickListener(null);
                        view.setClickable(false);
                        view.setFocusable(false);
                    }
                }
            });
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v instanceof TextView) {
            TextView textView =(TextView) v;
            CharSequence text = textView.getText();

            if (TextUtils.isEmpty(text)) {
                setVisibility(View.GONE);
            } else {
                int lineCount = textView.getLineCount();
                // For example, with a collapsed limit of 3, five laid-out lines make the view
                // expandable and two lines keep it plain.
                if (lineCount > mCollapsedLine) {
                    makeExpandable(true);
                } else {
                    makeExpandable(false);
                }
            }
        }
    }

    /**
     * Sets visibility for this view and, when gone, hides its child elements too
     * so that the layout does not keep their size.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            mIndicator.setImageBitmap(null);
            mIndicator.setVisibility(View.GONE);
            mText.setVisibility(View.GONE);
            mText.setMaxLines(Integer.MAX_VALUE);
            setOnClickListener(null);
            setClickable(false);
            // The flag is cleared without posting, so the next layout with enough lines calls
            // makeExpandable(true) again and restores the indicator.
            mExpandable = false;
        }
    }
}
