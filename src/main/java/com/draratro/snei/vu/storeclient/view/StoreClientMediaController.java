/*
 * A LinearLayout that inflates a seek bar, a play/pause animation view and a timing label, and
 * drives a StoreClientVideoView attached through setVideoView, which also makes it that player's
 * error, prepared, seek-complete and buffering listener. Progress is refreshed by SHOW_PROGRESS
 * messages on mHandler, which repost every second only while the button shows playing and no drag
 * is active. A drag pauses the player only if the touch lasts 500 ms. Seeks requested while the
 * player is still seeking are replayed from onSeekComplete. The seek bar stays disabled until
 * buffering reports 100 percent. onPrepared reads the VideoStartStatus, so it must be set before
 * the player is prepared.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.Formatter;
import java.util.Locale;

/**
 * Media controller with a play/pause button, a seek bar and timing information
 * for a StoreClientVideoView.
 */
public class StoreClientMediaController extends LinearLayout implements StoreClientVideoView.OnSeekCompleteListener,
        StoreClientVideoView.OnBufferingUpdateListener, StoreClientVideoView.OnPreparedListener, StoreClientVideoView.OnErrorListener {

	/**
	 * Separator placed around the slash text in getTimingInfoString.
	 */
	private static final String SPACE = " ";
	
    private StoreClientVideoView mPlayer;
    /**
     * mFormatter writes into this builder; stringForTime empties it before each format so only the
     * latest time is returned.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private SeekBar mProgress;
    private TextView mTimingInfo;
    private StoreClientAnimationView mPlayPauseBtn;
    private static final int SHOW_PROGRESS = 1;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, clicks, progress
     * refreshes and buffering updates are ignored.
     */
    private boolean mDragging = false;
    /**
     * Seek-bar value (0-1000) kept while the player is busy seeking; -1 means nothing pending.
     */
    private int mTempPosition = -1;
    private VideoStartStatus mStartStatus;
    private OnErrorListener mOnErrorListener;
    private AudioManager mAudioManager;
    /**
     * Only ever set to true here, so just the first pause click on this controller sends a
     * tracking event.
     */
    private boolean mSentGAPauseEvent = false;

    public StoreClientMediaController(Context context, AttributeSet attrs) { 
        super(context, attrs);
        
        // Inflate view and assign components
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view must come before initControllerView, whose findViewById calls
        // look up the inflated children.
        inflate.inflate(R.layout.storeclient_media_controller, this);
        
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initControllerView();
    }

    /**
     * Moves all four listeners from the old player to the new one so the old player no longer
     * calls back, then requests audio focus only when a player is given.
     */
    public void setVideoView(StoreClientVideoView player) {
    	// Clear current listeners first
		if ( mPlayer != null ) {
			// The cast picks the StoreClientVideoView listener overload for the null argument.
			mPlayer.setOnErrorListener((StoreClientVideoView.OnErrorListener) null);
			mPlayer.setOnPreparedListener((StoreClientVideoView.OnPreparedListener) null);
			
			mPlayer.setOnSeekCompleteListener(null);
			mPlayer.setOnBufferingUpdateListener(null);
		}
		
    	mPlayer = player;
    	
    	// Put our listeners up on the new video view
		if ( mPlayer != null ) {
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnPreparedListener(this);
			
			mPlayer.setOnSeekCompleteListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			
			requestAudioFocus();
		}
		
		mDragging = false;
		mPlayPauseBtn.setCurrent(false);
    }

    public void initControllerView() {
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            // A 0-1000 scale lets positions map at one-thousandth of the duration; setProgress,
            // onProgressChanged and setSecondaryProgress all scale to it.
            mProgress.setMax(1000);
            
            // The seek bar stays disabled until buffering is complete
            mProgress.setEnabled(false);
            mProgress.setFocusable(false);
        }

        mPlayPauseBtn = (StoreClientAnimationView) findViewById(R.id.video_play_button);
        if ( mPlayPauseBtn != null ) {
        	mPlayPauseBtn.setOnClickListener(mPlayPauseListener);
            mPlayPauseBtn.setCurrent(false);
        }
        
        mTimingInfo = (TextView) findViewById(R.id.video_timing_info);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        
        // Detach from any current video view
        setVideoView(null);
    }

    /**
     * Updates the progress, shows the controller and starts the periodic progress updates.
     */
    public void show() {
    	// Refreshing first means the bar shows the current position before it becomes visible.
    	setProgress();
        setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void hide() {
    	// Removing pending SHOW_PROGRESS messages ends the repeating refresh loop.
    	setVisibility(View.INVISIBLE);
        // Clear message queue
        mHandler.
        removeMessages(SHOW_PROGRESS);
    }

    /**
     * Start information for playback: whether to play and the position to start at.
     */
    public interface VideoStartStatus {
    	public boolean isPlayed();
    	public int getStartPosition();
    }
    
    public void setVideoStartStatus(VideoStartStatus status) {
    	mStartStatus = status;
    }
    
    public void setOnErrorListener(OnErrorListener listener) {
    	mOnErrorListener = listener;
    }
    
    public interface OnErrorListener {
    	public void onError();
    }

    private View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Clicks during a drag are ignored so they cannot race the delayed pause.
        	if (!mDragging && mPlayer != null) {
	        	if ( mPlayPauseBtn.isPlaying() ) {

	        		// Whole seconds, e.g. 2500 ms gives 2.
	        		int pos = mPlayer.getCurrentPosition() / 1000;
	        		
	 				if (!mSentGAPauseEvent) {
	        		// Early pauses of a non-looped video are labelled "Soon"
	 				String location = ( pos < 3 && !mPlayer.isLooped() ) ? "Soon" : "Late";

					GASessionManager.getInstance().trackEvent("Trailer playback",
							"Pause",
							location,
							pos);
	 				mSentGAPauseEvent = true;
	 				}
	        		
	        		mPlayPauseBtn.start(true);
	        		mPlayer.pause();
	        	}
	        	else {
	        		mPlayer.start();
	        		mPlayPauseBtn.start(false);
	        		// The refresh loop stopped reposting while paused, so it is restarted here.
	        		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	        	}
        	}
    }
	};
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    // Clearing first keeps at most one pending refresh even when show, clicks and
                    // seek completion each send one.
                    removeMessages(SHOW_PROGRESS);
                    if ( mPlayer != null ) {
	                    setProgress();
	                    // Rescheduling stops once paused or dragging; onStopTrackingTouch, a play
	                    // click or onSeekComplete restarts it.
	                    if (!mDragging && mPlayPauseBtn.isPlaying()) {
	                        msg = obtainMessage(SHOW_PROGRESS);
	                        sendMessageDelayed(msg, 1000L);
	                    }
                    }
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		// Pauses 500 ms after a drag starts, so a short tap on the bar seeks without pausing.
		private Handler mDelayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_REQ_PAUSE:
						if ( mPlayer != null ) {
							mPlayer.pause();
						}
				}
			}
		};
    	private static final int MSG_REQ_PAUSE = 0xb;
    	private static final int DELAY_TIME = 500;

		public void onStartTrackingTouch(SeekBar bar) {
        	
        	if ( mPlayer != null ) {
	        	if ( mPlayPauseBtn.isPlaying() )
	        		mDelayHandler.sendEmptyMessageDelayed(MSG_REQ_PAUSE, DELAY_TIME);
	        	
				mDragging = true;
				
				// Remove any pending progress updates
				mHandler.removeMessages(SHOW_PROGRESS);
        	}
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

        	// Ignores changes made by setProgress, so only user drags and replays from
        	// onSeekComplete seek.
        	if ( !fromuser || mPlayer == null )
        		return;
        	
			long duration = mPlayer.getDuration();
			// For example, duration 120000 ms and progress 250 give 30000 ms.
			long newposition = (duration * progress) / 1000L;

			// The latest value is remembered so onSeekComplete can reapply it once the current
			// seek ends; seekTo is still issued now.
			if ( mPlayer.isSeeking() )
				mTempPosition = progress;
			
			mPlayer.seekTo( (int) newposition);
			
			if (mTimingInfo != null) {
				// setProgress skips updates while dragging, so the label follows the finger here.
				mTimingInfo.setText(getTimingInfoString(stringForTime((int)duration), stringForTime((int)newposition)));
			}
        }

        public void onStopTrackingTouch(SeekBar bar) {
        	
			mDragging = false;
			setProgress();
			
			// See if we need to pause
			if ( mDelayHandler.hasMessages(MSG_REQ_PAUSE) )
				mDelayHandler.removeMessages(MSG_REQ_PAUSE);
        	// otherwise, resume playback
	      	else if ( mPlayPauseBtn.isPlaying() && mPlayer != null)
	      		mPlayer.start();

    	      	
			// Other handling for progress bar updates
        	mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * For example, 3725000 ms gives "1:02:05" and 65000 ms gives "01:05"; hours appear only when
     * nonzero.
     */
    private String stringForTime(int timeMs) {

    	int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
   
    /**
     * Returns the player position in ms, or 0 when skipped; skipping during a drag or seek stops
     * the bar jumping back under the user.
     */
    public int setProgress() {
    	
    	int position = 0;
    	
        if ( (mPlayer != null) && !mDragging && !mPlayer.isSeeking() ) {
            
        	position = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            if (mProgress != null) {
                // A zero duration would divide by zero, so only the label is updated then.
                if (duration > 0) {
                    // The long multiply avoids int overflow for positions past about 2147483 ms;
                    // e.g. 30000 of 120000 gives 250.
                    long pos = 1000L * position / duration;
                    mProgress.setProgress( (int) pos);
                }
            }

            if (mTimingInfo != null) {
    			mTimingInfo.setText(getTimingInfoString(stringForTime(duration), stringForTime(position)));
            }
        }
        
        return position;
    }
    
    /**
     * Set the current progress indicator, based on data given.
     * @param percentage The value used to indicate progress of data loading.
     */
    public void setSecondaryProgress(int percentage) {
    	// Maps percent 0-100 onto the 0-1000 scale, e.g. 45 becomes 450.
    	mProgress.setSecondaryProgress( percentage * 10 );
    }

    /**
     * Return current secondary progress of the seek bar, on its 0-1000 scale.
     */
    public int getSecondaryProgress() {
    	return mProgress.getSecondaryProgress();
    }
    
    /**
     * Builds "position <slash text> duration", e.g. "00:30 / 02:00" where the slash comes from a
     * string resource.
     */
    private String getTimingInfoString(String duration, String position) {
    	StringBuffer timeString = new StringBuffer(position);
    	timeString.append(SPACE);
    	timeString.append(getContext().getString(R.string.sols_strings_slash_txt));
    	timeString.append(SPACE);
    	timeString.append(duration);
    	
    	return timeString.toString();
    }
    
	/**
	 * Seeks to a positive start position, starts playback and marks the button playing when
	 * isPlayed is true, then show begins the refresh loop.
	 */
	public void onPrepared() {

		if ( mPlayer != null ) {

			if ( mStartStatus.getStartPosition() > 0 )
				mPlayer.seekTo( mStartStatus.getStartPosition() );
			
			if ( mStartStatus.isPlayed() ) {
				mPlayPauseBtn.setCurrent(true);
				mPlayer.start();
			}

			show();
		}
	}

	/**
	 * A value stored during a busy seek is replayed, which issues a fresh seekTo; otherwise a
	 * refresh is sent unless one is already pending or a drag is active.
	 */
	public void onSeekComplete() {
		
		if ( mTempPosition >= 0 ) {
			mSeekListener.onProgressChanged(null, mTempPosition, true);
			mTempPosition = -1;;
		}
		else if ( !mDragging && !mHandler.hasMessages(SHOW_PROGRESS) )
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}
	
	/**
	 * Skipped during a drag so the bar is not disabled under the finger; relayout is requested
	 * only when the enabled state flips.
	 */
	public void onBufferingUpdate(int percent) {
		
	    if ( !mDragging ) {
	    	
			boolean oldIsBufComp = mProgress.isEnabled();
			
			boolean enabled = (percent >= 100);
			
			mProgress.setEnabled(enabled);
			mProgress.setFocusable(enabled);
			
			if ( oldIsBufComp != enabled )
				mProgress.requestLayout();
			
	    	setSecondaryProgress(percent);
	    }
	}

	/**
	 * Hides and stops refreshes before passing the error on to the outer listener, if any.
	 */
	public void onError() {
		hide();
		if ( mOnErrorListener != null )
			mOnErrorListener.onError();
	}
	
	/**
	 * initControllerView resets the bar and button and detaches the player through
	 * setVideoView(null); hide then stops refreshes and audio focus is given up.
	 */
	public void release() {
		initControllerView();
		hide();
		abandonAudioFocus();
	}
	
	private void requestAudioFocus() {
		// Requests lasting focus on the music stream without a focus-change listener.
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}
	
	private void abandonAudioFocus() {
		mAudioManager.abandonAudioFocus(null);
	}
	
}
