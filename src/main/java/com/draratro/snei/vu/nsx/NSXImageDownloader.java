/*
 * Fetches images on a small background pool and delivers each result to the main thread as a
 * Bitmap plus an HTTP-style status code through OnImageCompletionListener. loadImage creates a
 * main-looper handler bound to the space and material IDs, then either downloads from a URL with
 * NSXHttpHelper or decodes Base64 data. Both paths first ask the ImageRetriever cache and save
 * successful bitmaps back to it. Helpers that are in flight sit in a synchronized list, so cancel
 * can abort them and shut the pool down; the next loadImage then builds a new pool. Failures are
 * reported as status codes: 500 for a rejected task or a read or decode error, and 503 for
 * out-of-memory or a malformed URL.
 */
package com.draratro.snei.vu.nsx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.SolsQueryParameters;
import com.draratro.snei.vu.common.imageretriever.ImageRetriever;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class NSXImageDownloader {

	public static final int IMAGE_TYPE_URL = 0;
	public static final int IMAGE_TYPE_BASE64 = 1;
	private static final int CORE_THREAD_POOL = 0;
	private static final int MAXIMUM_THREAD_POOL = 3;
	/**
	 * This value is paired with TimeUnit.SECONDS, so an idle worker lives 200 seconds. Because the
	 * core size is 0, no thread is kept after that.
	 */
	private static final int KEEP_ALIVE = 200;
	private static final String ENCODING_UTF_8 = "UTF-8";


	/**
	 * Runs on the main looper and forwards each message to the listener together with the IDs
	 * captured at construction. arg1 carries the status code and obj carries the Bitmap, which may
	 * be null.
	 */
	static class InnerHandler extends Handler {

	    private final NSXImageDownloader mSelf;
	    private final int mSpaceId;
	    private final int mMaterialId;

		public InnerHandler(final Looper looper, final NSXImageDownloader self, final int spaceId, final int materialId) {
			super(looper);
	    	this.mSelf = self;
	    	this.mSpaceId = spaceId;
	    	this.mMaterialId = materialId;
		}

		@Override
		public void handleMessage(final Message msg) {

			// The listener is read when the message is delivered, so a listener set after
			// loadImage still receives the result. If no listener is set, the result is dropped.
			if (this.mSelf.mListener != null) {
				// call back
				this.mSelf.mListener.onImageCompletion(
					mSpaceId,
					mMaterialId,
					(Bitmap)msg.obj,
					msg.arg1
				);
			}
		}
	}

	private OnImageCompletionListener mListener;
	private ThreadPoolExecutor mExecutorService;

	private static ThreadFactory sThreadFactory = new ImageThreadFacotry();

	private static class ImageThreadFacotry implements ThreadFactory {

		@Override
		public Thread newThread(final Runnable aRunnable) {
			// Every download thread gets the same name and minimum priority, so it yields to UI
			// work.
			Thread ret = new Thread(aRunnable, "NSX Image DL Thread");
			ret.setPriority(Thread.MIN_PRIORITY);
			return ret;
		}
	}

	/**
	 * The list is synchronized because pool threads add and remove helpers while cancel iterates
	 * over it under the list's lock.
	 */
	private List<NSXHttpHelper> mHttpRequestList = Collections
			.synchronizedList(new ArrayList<NSXHttpHelper>());
	private ImageRetriever mImageRetriever;
	private final Context mContext;

	public NSXImageDownloader(final Context context, final ImageRetriever imageRetriever) {
		this.mImageRetriever = imageRetriever;
		this.mContext = context;
	}

	public void setOnCompletionListener(final OnImageCompletionListener listener) {
		this.mListener = listener;
	}

	public void loadImage(
		final String url,
		final String filename,
		final int spaceId,
		final int materialId,
		final int imageType,
		final String cc)
	{
		// The handler is created on the caller's thread but bound to the main looper, so callbacks
		// reach the main thread whichever thread called loadImage.
		final Handler handler = createHandler(spaceId, materialId);

		// The pool is created lazily, and it is recreated after cancel has shut it down.
		if (this.mExecutorService == null ||
				this.mExecutorService.isShutdown() ||
				this.mExecutorService.isTerminated()){

			this.mExecutorService = new ThreadPoolExecutor(
				CORE_THREAD_POOL,
				MAXIMUM_THREAD_POOL,
				KEEP_ALIVE,
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				sThreadFactory
			);

		}

		try {
			this.mExecutorService.execute(new Runnable() {

				@Override
				public void run() {

					try {
						// Download contents
						if (imageType == IMAGE_TYPE_URL) {
							doDownloadByUrl(url, cc, handler);
						} else if (imageType == IMAGE_TYPE_BASE64) {
							doDownloadByBase64(url, filename, handler);
						}
					}
					catch(OutOfMemoryError error)
					{
						// Log info
						dumpMemoryInfo(error);
						
						// Return 503
						Message msg = handler.obtainMessage();
						// An OutOfMemoryError raised while fetching or decoding is reported as 503
						// with a null bitmap.
						msg.arg1 = HttpStatus.SC_SERVICE_UNAVAILABLE;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			SolsLog.w("SOLS",
					this.getClass().getSimpleName() + ":" + "RejectedExecutionException");
			Message msg = handler.obtainMessage();
			// A task the pool rejects is still reported, as 500 on the main thread.
			msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			handler.sendMessage(msg);
		}
	}

	public void cancel() {
		// Stop local http Request
		synchronized (this.mHttpRequestList) {
			for (NSXHttpHelper request : this.mHttpRequestList) {
				request.abort();
			}
			// Helpers that are still running later call remove on a list that no longer holds
			// them, and that call simply returns false.
			this.mHttpRequestList.clear();
		}

		// Stop local Thread Pool
		if (this.mExecutorService != null && !this.mExecutorService.isShutdown()) {
			// shutdownNow interrupts running workers and drops queued tasks, so queued requests
			// never report back.
			this.mExecutorService.shutdownNow();
		}
	}

	private void doDownloadByUrl(final String url, final String cc, final Handler handler) {

		if (this.mImageRetriever != null) {
			// Check cache
			Bitmap cachedBitmap = null;
			// The original URL is the cache key, and it is the same key handleResponse uses when
			// saving.
			cachedBitmap = this.mImageRetriever.getImageBitmapIfCacheExist(url, 0, 0, false);
			if (cachedBitmap != null) {
				Message msg = obtainMessageByFileCache(handler, cachedBitmap);
				handler.sendMessage(msg);
				return; // no call http request
			}
		}

		NSXHttpHelper helper = new NSXHttpHelper();
		try {
			String name = new URL(url).getFile();
			// The URL that is actually requested is built from url and cc, while the cache key
			// stays the original url.
			String sendUrl = SolsQueryParameters.addQueryParameters(url, cc);
			// Registering the helper before the blocking call lets cancel abort it mid-flight. It
			// is removed once the response returns.
			this.mHttpRequestList.add(helper);
			HttpResponse response = helper.httpRequestGet(this.mContext, sendUrl, null);
			this.mHttpRequestList.remove(helper);

			// it is after httpReqest is complete.
			handleResponse(response, name, url, handler);

		} catch (MalformedURLException e) {
			// A URL that cannot be parsed is reported as 503.
			Message msg = handler.obtainMessage();
			msg.arg1 = HttpStatus.SC_SERVICE_UNAVAILABLE;
			handler.sendMessage(msg);
		} finally {
			// close runs on every path, so each helper's connection manager is shut down after
			// use.
			helper.close();
		}
	}

	private void doDownloadByBase64(final String data, final String filename, final Handler handler) {

		Bitmap bm = null;
		if (this.mImageRetriever != null) {
			// Check cache
			Bitmap cachedBitmap = null;
			// For Base64 input, the filename is the cache key rather than the data itself.
			cachedBitmap = this.mImageRetriever.getImageBitmapIfCacheExist(filename, 0, 0, false);
			if (cachedBitmap != null) {
				Message msg = obtainMessageByFileCache(handler, cachedBitmap);
				handler.sendMessage(msg);
				return; // not call http request
			}
		}

		try {
			// Base64.decode throws IllegalArgumentException on malformed input, and decodeStream
			// returns null for bytes that are not an image. Both cases end as 500 below.
			byte[] result = Base64.decode(data.getBytes(ENCODING_UTF_8), Base64.DEFAULT);
			InputStream is = new ByteArrayInputStream(result);
			bm = BitmapFactory.decodeStream(is);
		} catch (UnsupportedEncodingException e) {
			SolsLog.w("SOLS", this.getClass().getSimpleName() + ":" + e.getMessage());
		} catch (IllegalArgumentException e) {
			SolsLog.w("SOLS", this.getClass().getSimpleName() + ":" + e.getMessage());
		}

		Message msg = handler.obtainMessage();
		if (bm != null) {
			msg.arg1 = HttpStatus.SC_OK;
			if (this.mImageRetriever != null) {
				// Save on to cache
				this.mImageRetriever.saveAsFileCache(filename, bm, false);
			}
		} else {
			msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
		}
		msg.obj = bm;
		handler.sendMessage(msg);
	}

	private Handler createHandler(final int spcId, final int materialId) {
		return new InnerHandler(Looper.getMainLooper(), this, spcId, materialId);
	}

	/**
	 * The method is synchronized on the downloader, so only one response body is decoded at a time
	 * across the pool threads.
	 */
	private synchronized void handleResponse(
		final HttpResponse response,
		final String filename,
		final String url,
		final Handler handler)
	{

		// The server's status code is passed through unchanged as arg1 unless reading the body
		// fails.
		int statusCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		Header[] contentLength = response.getHeaders("Content-Length");

		Message msg = handler.obtainMessage();
		msg.arg1 = statusCode;
		msg.obj = null;

		// The body is decoded only when an entity exists and a Content-Length header is present.
		// Otherwise the status is sent with a null bitmap. The synthetic 500 from NSXHttpHelper
		// has no entity, so it takes the else branch.
		if (entity != null && contentLength.length > 0) {

			InputStream in = null;
			try {
				in = entity.getContent();

				// Parse bitmap with out of memory security (Purgeable)
				Bitmap bm = BitmapFactory.decodeStream(
					in,
					null,
					new BitmapFactory.Options() {
						{
							inPurgeable = true;
						}
					}
				);

				if (this.mImageRetriever != null) {
					// Save on to cache
					this.mImageRetriever.saveAsFileCache(url, bm, false);
				}
				// decodeStream returns null if the body is not an image. The server's status is
				// then sent with a null bitmap.
				msg.obj = bm;
				handler.sendMessage(msg);
			} catch (Exception e) {
				SolsLog.e("SOLS", this.getClass().getSimpleName() + ":" + e.getMessage());
				// Any failure while reading or decoding replaces the server's status with 500.
				msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
				handler.sendMessage(msg);
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						// It will be discarded.
					}
			}
		} else {

			handler.sendMessage(msg);
		}
	}

	private Message obtainMessageByFileCache(final Handler handler, final Bitmap bm) {

		Message msg = handler.obtainMessage();
		msg.obj = bm;
		// Cache hits are reported as 200, exactly like fresh downloads.
		msg.arg1 = HttpStatus.SC_OK;
		return msg;
	}
	
    private void dumpMemoryInfo(OutOfMemoryError error)
    {
    	Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		
		// dalvikPrivateDirty is measured in kilobytes, which is why the message ends with "KB".
		SolsLog.e(
			"SOLS",
			this.getClass().getSimpleName() + ":" + error.getMessage() +
			"...VMHeapAllocatedSize: " + String.valueOf(memoryInfo.dalvikPrivateDirty) + "KB"
		);
    }

}
