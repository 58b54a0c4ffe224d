/*
 * Wraps the platform VideoView for looping trailer playback. initVideoView loads a URL, registers
 * this view as the player's prepare and error listener, hides and pauses the view, and sends a
 * start event once per instance. onPrepared turns on looping, attaches seek and buffering
 * callbacks and shows the view again. Each player callback is passed on to an optional
 * single-method listener of this class, and flags record prepared, pending-seek and near-end state
 * for callers that poll the view.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.draratro.snei.vu.tracker.GAEventTrackingConstants.TrailerPlayback;
import com.draratro.snei.vu.tracker.GASessionManager;

public  class StoreClientVideoView  extends VideoView
implements MediaPlayer.OnPreparedListener,
 MediaPlayer.OnSeekCompleteListener,
 MediaPlayer.OnBufferingUpdateListener,
 MediaPlayer.OnErrorListener {
 
 /**
  * Optional callbacks stored by the overloaded setters below; each stays null until set and is
  * checked before it is called.
  */
 private OnPreparedListener mOnPreparedListener = null;
 private OnSeekCompleteListener mOnSeekCompleteListener = null;
 private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
 private OnErrorListener mOnErrorListener = null;
 private boolean mSeeking = false;
 private boolean mPrepared = false;
 /**
  * Cached by getDuration; -1 means the duration has not been read yet.
  */
 private int mDuration = -1;
 /**
  * Set once playback passes 95% of the duration; nothing in this class clears it.
  */
 private boolean mIsLooped = false;
 private boolean mSentGAStartEvent = false;

 public interface OnPreparedListener {
  void onPrepared();
 }
 public interface OnSeekCompleteListener {
  void onSeekComplete();
 }
 public interface OnBufferingUpdateListener {
  void onBufferingUpdate(int percent);
 }
 public interface OnErrorListener {
  void onError();
 }

 public StoreClientVideoView(Context context, AttributeSet attrs) {
  super(context, attrs);
  setFocusable(false);
 }

 public void initVideoView(String url){
  mPrepared = false;
  setVideoURI(Uri.parse(url));
  // super is required because this class's setOnPreparedListener and setOnErrorListener overload
  // the platform ones with other parameter types and would only store a field.
  super.setOnPreparedListener(this);
  super.setOnErrorListener(this);
  // Kept invisible until onPrepared sets alpha back to 1, so no frame shows before the player is
  // ready.
  this.setAlpha(0);
  if(!mSentGAStartEvent){
   GASessionManager.getInstance().trackEvent(TrailerPlayback.CATEGORY,
     TrailerPlayback.Actions.START_PLAYBACK);
   mSentGAStartEvent = true;
  }
  pause();
 }

 /**
  * Calls suspend() rather than the base stopPlayback, and clears mPrepared so isPrepared reports
  * false until the next onPrepared.
  */
 public void stopPlayback() {
  mPrepared = false;
  suspend();
 }

 public int getDuration() {
  // While the player still reports a negative duration, the base method is asked again on the next
  // call.
  if ( mDuration < 0 ) {
   mDuration = super.getDuration();
  }
  return mDuration;
 }
 
 public int getCurrentPosition() {
  final int curPos = super.getCurrentPosition();
  // Widened to long so 100 * curPos cannot overflow int; e.g. 58000 ms of a 60000 ms clip gives
  // 96, which marks the clip as looped.
  if ( 100 * (long) curPos / getDuration() > 95 ) {
   mIsLooped = true;
  }
  return curPos;
 }

 public void setOnPreparedListener(OnPreparedListener l) {
  mOnPreparedListener = l;
 }
 public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
  mOnSeekCompleteListener = l;
 }
 public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
  mOnBufferingUpdateListener = l;
 }

 public void setOnErrorListener(OnErrorListener l) {
  mOnErrorListener = l;
 }
 
 //implement MediaPlayer.OnPreparedListener
 public void onPrepared(MediaPlayer mp) {
  // The seek and buffering listeners are set on the MediaPlayer passed into this callback, so they
  // exist only after preparation.
  mp.setLooping(true);
  mp.setOnSeekCompleteListener(this);
  mp.setOnBufferingUpdateListener(this);
  mPrepared = true;
  if ( mOnPreparedListener != null ) {
   mOnPreparedListener.onPrepared();
  }
  this.setAlpha(1);
 }

 public void seekTo(int msec) {
  // A seek request is dropped while another is pending; onSeekComplete clears the flag.
  if (!mSeeking) {
   mSeeking = true;
   super.seekTo(msec);
  }
 }
 public boolean isSeeking() {
  return mSeeking;
 }
 public boolean isLooped() {
  return mIsLooped;
 }
 
 //implement MediaPlayer.OnSeekCompleteListener
 public void onSeekComplete(MediaPlayer mp) {
  mSeeking = false;
  if ( mOnSeekCompleteListener != null ) {
   mOnSeekCompleteListener.onSeekComplete();
  }
 }

 //implement MediaPlayer.OnBufferingUpdateListener
 public void onBufferingUpdate(MediaPlayer mp, int percent) {
  if ( mOnBufferingUpdateListener != null ) {
   mOnBufferingUpdateListener.onBufferingUpdate( percent );
  }
 }
 //implement MediaPlayer.OnErrorListener
 public boolean onError(MediaPlayer mp, int what, int extra){
  if ( mOnErrorListener != null ) {
   mOnErrorListener.onError();
  }
  // Returning true marks the error as handled, so the base view's own error handling and
  // completion callback are skipped.
  return true;
 }
 public boolean isPrepared() {
  return mPrepared;
 }
}
