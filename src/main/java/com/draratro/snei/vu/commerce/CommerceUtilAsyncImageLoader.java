/*
 * Downloads one image over HTTP on an AsyncTask and hands a result code and the Bitmap to a
 * CommerceUtilAsyncImageLoaderInterface observer on the main thread. Only one load is current:
 * executeTask ignores a repeat request for the URL in flight and otherwise cancels the running
 * task first. When cancel cannot stop a task, its hash code goes into mCancelTasks, and that
 * task's onPostExecute finds it there and returns silently, so it neither reports nor clears the
 * fields of the newer task. mResult is written by the background download and read in the
 * callback.
 */
package com.draratro.snei.vu.commerce;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.draratro.snei.vu.common.SolsCommonUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class CommerceUtilAsyncImageLoader {
	private AsyncTask<String, Integer, Bitmap>	mLoadTask = null;
	/**
	 * Code of the latest download, set by doDownloadImage on the background thread and read in
	 * onPostExecute.
	 */
	private int			mResult = CommerceUtilAsyncImageLoaderInterface.LOADRESULT_ERR_UNPROCESS;
	private String		mImageUrl = null;

	/**
	 * Hash codes of tasks that cancel(true) failed to stop; each entry is removed when that task's
	 * onPostExecute finds it.
	 */
	private Vector<Integer>		mCancelTasks = null;

	/**
	 * Construction
	 */
	CommerceUtilAsyncImageLoader() {
		mCancelTasks = new Vector<Integer>();
	}
	
	/**
	 * Null-safe compare: both null gives true; a null mImageUrl with a non-null url gives false.
	 */
	boolean equalUrl(String url) {
		boolean result;
		if (mImageUrl == null) {
			if (url == null)
				result = true;
			else
				result = false;
		}
		else {
			result = mImageUrl.equals(url);
		}
		return result;
	}
	
	void executeTask(String uri, final CommerceUtilAsyncImageLoaderInterface observer) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "executeTask() uri=" + uri);
		
		if (null != mLoadTask) {
			// A request for the URL already loading returns early; the observer passed now is not
			// attached, only the running task's observer is notified.
			if (null != mImageUrl && mImageUrl.equals(uri)) {
				return;
			}
			cancelTask();
			mLoadTask = null;
		}
		
		mLoadTask = new AsyncTask<String, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... args) {
				// Runs on the background thread and sets the same value executeTask stores after
				// execute.
				mImageUrl = args[0];
				return downloadImage(mImageUrl);
			}

			@Override
			protected void onPostExecute(Bitmap thumbnail) {
				CommerceUtilLog.printLog("CommerceUtilAsyncImageLoader", 
										 "dnPostExecute() result=%d",
										 mResult);
				
				// hashCode() here is the anonymous task's own, the same value cancelTask records
				// from mLoadTask.
				if (!isCancelledTask(hashCode())) {
					if (null != observer) {
						observer.asyncImageLoaderResult(mResult, thumbnail);
					}

					mImageUrl = null;
					mLoadTask = null;
				}
			}
		};
		
		mLoadTask.execute(uri);
		// Recorded right after starting, so a following call with the same uri is treated as in
		// flight.
		mImageUrl = uri;
	}
	
	 boolean cancelTask() {
		 String className =  getClass().getSimpleName();
		CommerceUtilLog.printLog(className, 
								 "cancelTask() LoadTask:%s count:%d", 
								 mLoadTask !=  null, 
								 mCancelTasks.size());
		
		// With no task running there is nothing to stop, so the call reports success.
		boolean	cancel = true;
		if (mLoadTask != null) {
			// AsyncTask.cancel returns false when the task has already finished or been cancelled;
			// then onPostExecute can still run, so its hash is recorded below.
			cancel = mLoadTask.cancel(true);
			
			int		hash = 0;
			if (!cancel) {
				synchronized (mCancelTasks) {
					hash = mLoadTask.hashCode();
					mCancelTasks.add(hash);
				}
			}
			
			CommerceUtilLog.printLog(className,
									"cancelTask() cancel:%s hash:0x%x count:%d", 
									cancel,
									hash,
									mCancelTasks.size());
		}

		return	cancel;
	}
	
	/**
	 * Download Image. 
	 * @param[in] Url	The Image Url.
	 * @return			Bitmap	when success.
	 *					null	when error.
	 * 
	 */ 
	Bitmap downloadImage(String uri) {
		// A new client per download; timeouts are applied in doDownloadImage.
		HttpClient	http = new DefaultHttpClient();
		return	doDownloadImage(uri, http);
	}
	
	/**
	 * Download Image. 
	 * @param[in] Url	The Image Url.
	 * @param[in] http	HttpClient instance.
	 * @return			Bitmap	when success.
	 *					null	when error.
	 * 
	 */ 
	private Bitmap doDownloadImage(String uri, HttpClient http) {
		String	className = getClass().getSimpleName();
		CommerceUtilLog.printLog(className, "doDownloadImage() url=" + uri);

		try {
			HttpGet		method = new HttpGet();
			SolsCommonUtility.setHttpTimeout(http);

			URI			url = new URI(uri);
			method.setURI(url);
			
			HttpResponse	response = http.execute(method);
			int				res = response.getStatusLine().getStatusCode();
			// Only status 200 decodes the body; decodeStream can still return null for undecodable
			// data while mResult is LOADRESULT_OK.
			if (HttpStatus.SC_OK == res) {
				InputStream		is = response.getEntity().getContent();
				Bitmap			bitmap = BitmapFactory.decodeStream(is);
				is.close();

				mResult = CommerceUtilAsyncImageLoaderInterface.LOADRESULT_OK;
				return	bitmap;
			}
			else {
				CommerceUtilLog.printLog(className, "http Response errror = " + res);
				mResult = CommerceUtilAsyncImageLoaderInterface.LOADRESULT_ERR_RESPONSE;
			}
		}
		catch (URISyntaxException use) {
			mResult = CommerceUtilAsyncImageLoaderInterface.LOADRESULT_ERR_SYNTAX;
			CommerceUtilLog.printLog(className, use.getMessage());
		}
		catch (ClientProtocolException cpe) {
			mResult = CommerceUtilAsyncImageLoaderInterface.LOADRESULT_ERR_PROTOCOL;
			CommerceUtilLog.printLog(className, cpe.getMessage());
		}
		catch (IOException ioe) {
			mResult = CommerceUtilAsyncImageLoaderInterface.LOADRESULT_ERR_IO;
			CommerceUtilLog.printLog(className, ioe.getMessage());
		}
		// Reached after a non-200 response or a caught exception, with mResult already set to the
		// matching error code.
		return null;
	}

	private boolean isCancelledTask(Integer hash) {
		boolean cancel = false;

		synchronized (mCancelTasks) {
			for (int i = 0; i < mCancelTasks.size(); i++) {
				if (hash.intValue() == mCancelTasks.elementAt(i).intValue()) {
					cancel = true;
					
					mCancelTasks.remove(i);
					break;
				}
			}
		}

		CommerceUtilLog.printLog(getClass().getSimpleName(), 
								"isCancelledTask("
								+ "0x%x)=%s "
								+
								"count:%d", 
								hash,
								cancel,
								mCancelTasks.size());
		
		return cancel;
	}
}
