/*
 * Shows TV series details as up to two text lines: the series name, and a season and episode label
 * built from string resources. set parses the season order and episode number, inflates the layout
 * into this view on first use, fills or hides each text view, and makes the block visible when
 * either line is shown. When neither line is shown it leaves visibility as it was.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;

/**
 * TV Series infomation preview View
 * 
 */

public class StoreClientTVInfoView extends RelativeLayout {

    public StoreClientTVInfoView(Context context) {
        super(context);
    }

    public StoreClientTVInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set(String seriesName, String seasonName, String seasonOrder, String episodeNumber) {
    	set(seriesName, seasonName, seasonOrder, episodeNumber, Gravity.START);
    }
    
    public void set(String seriesName, String seasonName, String seasonOrder, String episodeNumber, int gravity) {
    	// -1 means absent; an empty, unparsable or negative season order hides the season name,
    	// and an episode number below 0 is left out of the label.
    	Long iSeasonOrder = -1l;
    	Long iEpisodeNumber = -1l;
    	String tmpSeason = seasonName;
    	if ((seasonOrder != null) && (seasonOrder.length() >= 1)) {
    	    try {
    	    	iSeasonOrder = Long.parseLong(seasonOrder);
            } catch (NumberFormatException e) {
            	iSeasonOrder = -1l; //Set the default
            	StoreClientConstants.errorLog(getClass().getSimpleName(), "Bad SeasonOrder=" + seasonOrder);
            }
            // A parsed negative order such as "-2" also drops the season name.
            if (iSeasonOrder < 0) {
           		tmpSeason="";
            }
    	} else {
    		tmpSeason="";
    	}
    	if ((episodeNumber != null) && (episodeNumber.length() >= 1)) {
    	    try {
    	    	iEpisodeNumber = Long.parseLong(episodeNumber);
            } catch (NumberFormatException e) {
            	iEpisodeNumber = -1l; //Set the default
            	StoreClientConstants.errorLog(getClass().getSimpleName(), "Bad EpisodeNumber=" + episodeNumber);
            }
    	}
    	
    	LinearLayout tvInfoView = (LinearLayout) findViewById(R.id.linearlayout_tv_info);
    	
    	//Lazy inflate
    	if (tvInfoView == null) {
        	 // Inflated into this view only when the inner layout is not found yet, so later calls
        	 // reuse the same children.
        	 LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			 inflater.inflate(R.layout.storeclient_detail_screen_sub_tv_info, this);
			 tvInfoView = (LinearLayout) findViewById(R.id.linearlayout_tv_info);
    	}
    	tvInfoView.setGravity(gravity);
    	
    	boolean isDisplay = false;

    	//First TextView - TV Series Name
        TextView titleText = (TextView)findViewById(R.id.TvInfo_SeriesName);
        // A null series name leaves the title view as it was; only an empty name hides it.
        if (seriesName != null) {
        	if(seriesName.length() > 0) {
	        	titleText.setVisibility(VISIBLE);
	        	titleText.setText(seriesName);
	        	isDisplay = true;
        	} else {
        		titleText.setVisibility(GONE);
        	}
        }
        
        //Second TextView - Season Name and Episode
        TextView seasonEpisodeText = (TextView)findViewById(R.id.TvInfo_SeasonAndEpisode);
        String displayText = "";
        // The format is chosen from what is present: season and episode, season only, or episode
        // only. For example, season "Winter" with episode "3" uses the combined string with
        // "Winter" and 3, while no season and no episode leave the label empty and hidden.
        if ((tmpSeason != null) && (tmpSeason.length() > 0)) {
        	if (iEpisodeNumber >= 0) {
            	displayText = String.format(getContext().getString(R.string.sols_strings_season_episode_txt), tmpSeason, iEpisodeNumber);
        	}
        	else {
            	displayText = String.format(getContext().getString(R.string.sols_strings_season_txt), tmpSeason);
        	}
        } else {
        	if (iEpisodeNumber >= 0) {
            	displayText = String.format(getContext().getString(R.string.sols_strings_episode_txt), iEpisodeNumber);
        	}
        }
        if (displayText.length() > 0) {
        	seasonEpisodeText.setVisibility(VISIBLE);
        	seasonEpisodeText.setText(displayText);
        	isDisplay = true;
        } else {
        	seasonEpisodeText.setVisibility(GONE);
        }
        
        // Nothing hides the block when neither line is shown, so an earlier visible state stays.
        if (isDisplay) {
        	setVisibility(View.VISIBLE);
        	findViewById(R.id.linearlayout_tv_info).setVisibility(View.VISIBLE);
        }
    }
}
