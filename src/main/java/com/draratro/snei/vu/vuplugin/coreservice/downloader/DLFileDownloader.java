/*
 * Downloads one file over HTTP into a local path, resuming a partial file with a byte range and
 * reporting progress to a listener. A caller runs prepareDownload first, which opens the HTTP
 * stream (with retries and status checks) and then the output stream. Then downloadFile copies the
 * body in 4 KiB chunks and closes the output. The two calls share state kept in fields: the target
 * file, the input and output streams, the expected total length, whether the range was honoured,
 * and the progress and watching thresholds. Length checks, progress callbacks and the mdat probe
 * apply only to files whose extension is .mnvtmp.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUQueryParameters;
import com.draratro.snei.vu.vuplugin.coreservice.TaskStatus;
import com.draratro.snei.vu.vuplugin.device.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DLFileDownloader {

    private static final String CONTENT_LENGTH = "Content-length";

    /**
     * Receives the expected total, the bytes now on disk and a watching flag; the flag is true
     * only after an mdat box has been seen and more than mWatchingThresholdSize bytes have been
     * written.
     */
    public interface OnDownloadSizeListener {
        void OnDownloadSize(long totalSize, long downloadedSize, boolean watchingThresholdReached);
    }

    private final OnDownloadSizeListener mListener;
    /**
     * Target file, set by doPrepareDownload and reset to null by closeOutputStream.
     */
    private File mContentFile;
    /**
     * Expected full size in bytes, including bytes already on disk on a resume; set only when a
     * .mnvtmp response carries Content-length, otherwise it keeps its earlier value (0 at first).
     */
    private  long mContentLength;
    private InputStream mInputStream;
    /**
     * Opened by openOutputStream only while null; an existing stream is reused rather than
     * reopened.
     */
    private FileOutputStream mOutputStream;
    private long mWatchingThresholdSize;
    /**
     * Stays true once an mdat box is reported, so later writes skip parsing the file.
     */
    private boolean mMdatExist;
    private final Storage.StorageType mStorageType;
    /**
     * Bytes to receive between two listener callbacks, derived from mContentLength by
     * getProgressSize.
     */
    private long mProgressSize;
    /**
     * True only when a ranged request (start > 0) got 206; doPrepareDownload uses it to choose
     * append over truncate.
     */
    private boolean mRangeAccepted;


    /**
     * Watching threshold as a fraction of the total size (1.5 %).
     */
    private final static float PERCENTAGE_OF_THRESHOLD = 0.015f;
    private final static long MINIMUM_THRESHOLD_SIZE = 2 * 1024 * 1024;
    /**
     * Size limits that pick the progress interval in getProgressInterval.
     */
    private final static long PROGRESS_INTERVAL_500M = 500 * 1024 * 1024;
    private final static long PROGRESS_INTERVAL_250M = 250 * 1024 * 1024;

    public DLFileDownloader(OnDownloadSizeListener listener, Storage.StorageType type)  {
        mListener = listener;
        mStorageType = type;
    }


    /**
     * A fresh client is built for each prepareDownload call, using HTTP/1.1 and 90 s connect and
     * read timeouts.
     */
    private HttpClient createHttpClient() {

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 90000); // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(params, 90000);         // Set the default socket timeout (SO_TIMEOUT)
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        return new DefaultHttpClient(params);
    }

    /**
     * Rejects any null argument, then delegates with a new client; the package-level
     * doPrepareDownload accepts any HttpClient instead.
     */
    public VUError prepareDownload(String path, String storagePath, String url, String contentId, TaskStatus reasonCode) {
        if (path == null || storagePath == null || url == null || contentId == null || reasonCode == null) {
            throw new IllegalArgumentException("args cannot be null");
        }
        HttpClient httpClient = createHttpClient();
        return doPrepareDownload(path, storagePath, url, contentId, httpClient, reasonCode);
    }

    /*package*/VUError doPrepareDownload(String path, String storagePath, String url, String contentId,
                                         HttpClient httpClient, TaskStatus reasonCode) {
        VUError reason = VUError.SUCCESS;
        mContentFile = new File(path);
        boolean append = false;
        // A non-empty file means a resume. The output is appended to only when the server honoured
        // the range (206); otherwise it is truncated and the whole file is written again.
        if (mContentFile.exists() && mContentFile.length() > 0) {
            // resume download
            reason = openHttpStreamWithFileSize(httpClient, url, contentId, reasonCode);
            append = mRangeAccepted;
        } else {
            // new download
            reason = openHttpStream(httpClient, 0, url, contentId, reasonCode);
        }
        if (reason == VUError.SUCCESS) {
            // Depends on mContentLength, which analyzeStatusCode set while the stream above was
            // opened.
            mProgressSize = getProgressSize(mContentLength);
            reason = openOutputStream(append, storagePath);
        }
        return reason;
    }

    /**
     * Ensures storagePath/VIDEO exists before opening the target file; a folder error is returned
     * without opening a stream.
     */
    private VUError openOutputStream(boolean append, String storagePath) {
        VUError reason = VUError.SUCCESS;
        if (mOutputStream == null) {
            final String videoPath = storagePath + File.separator + "VIDEO";
            reason = FolderMaker.make(videoPath, mStorageType);
            if (!VUError.SUCCESS.equals(reason)) {
                return reason;
            }
            try {
                mOutputStream = new FileOutputStream(mContentFile, append);
            } catch (IOException e) {
                reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                Logger.e("IOException occurred at openOutputStream()");
            }
        }
        return reason;
    }

    /**
     * Asks for data from one byte before the current end, so a 206 body begins with a byte already
     * on disk; that byte is read and dropped here so appended data lines up. Example: a 1000-byte
     * file requests bytes=999-, byte 999 is consumed, and writing resumes at offset 1000. An empty
     * body at this point counts as a network error.
     */
    private VUError openHttpStreamWithFileSize(HttpClient httpClient, String url, String contentId, TaskStatus reasonCode) {
        VUError reason = openHttpStream(httpClient, (mContentFile.length() - 1), url, contentId, reasonCode);
        if (reason == VUError.SUCCESS && mRangeAccepted) {
            try {
                if (mInputStream.read() == -1) {
                    reason = VUError.ERROR_NETWORK_CONNECTION;
                }
            } catch (IOException e) {
                Logger.e("IOException at HTTP access in openHttpStreamWithFileSize");
                reason = VUError.ERROR_NETWORK_CONNECTION;
            }
        }
        return reason;
    }

    /**
     * A protocol error stops at once; an IOException or a status mapped to a network error tries
     * again after 100 ms, up to three attempts. Any other status result ends the loop.
     */
    private VUError openHttpStream(HttpClient httpClient, long start, String url, String contentId, TaskStatus reasonCode) {
        HttpResponse response = null;

        VUError reason = VUError.SUCCESS;
        final String addedUrl = VUQueryParameters.addQueryParameters(url, contentId);
        HttpGet request = new HttpGet(addedUrl);
        if (start > 0) {
            request.addHeader("Range", "bytes=" + start + "-");
        }

        final int RETRY = 3; // Try at most 3 times if cannot access http right now.
        for (int i = 0; i < RETRY; i++) {
            // Checked before each attempt, so a cancel during a pause ends the loop on the next
            // pass.
            if (reasonCode.isCancelled()) {
                reason = VUError.CANCELED;
                break;
            }
            // Each attempt starts from SUCCESS, so only this attempt's outcome counts.
            reason = VUError.SUCCESS;

            try {
                response = httpClient.execute(request);
            } catch (ClientProtocolException e) {
                reason = VUError.ERROR_NETWORK_CONNECTION;
                break;
            } catch (IOException e) {
                Logger.e("IOException occurred at execute()");
                reason = VUError.ERROR_NETWORK_CONNECTION;
            }
            if (reason == VUError.SUCCESS) {
                if (response != null) {
                    reason = analyzeStatusCode(start, response);
                    if (reason != VUError.ERROR_NETWORK_CONNECTION) {
                        break;
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.e("InterruptedException occurred while waiting. " + e.getMessage());
                reason = VUError.CANCELED;
            }
        }

        // The body is opened only on a successful status; after three failed attempts the last
        // error is returned.
        if (response != null && reason == VUError.SUCCESS) {
            try {
                mInputStream = response.getEntity().getContent();
                if (mInputStream == null) {
                    Logger.w("mInputStream is null");
                    reason = VUError.ERROR_NETWORK_CONNECTION;
                }
            } catch (IOException e) {
                reason = VUError.ERROR_NETWORK_CONNECTION;
                Logger.e("IOException occurred at getContent()");
            }
        }
        return reason;
    }

    /**
     * 200, or 206 on a ranged request, gives SUCCESS; 404 gives content-not-found; 416 (range not
     * satisfiable) gives ERROR_OVERWRITE. Anything else, including 206 on an unranged request, is
     * a network error that openHttpStream retries.
     */
    private VUError analyzeStatusCode(long start, HttpResponse response) {
        VUError reason;
        final int statusCode = response.getStatusLine().getStatusCode();
        mRangeAccepted = (start > 0 && statusCode == 206);
        if (statusCode == 200
                || (start > 0  && statusCode == 206)) {
            if (isContent(mContentFile.getAbsolutePath())) {
                final Header contentHeader = response.getFirstHeader(CONTENT_LENGTH);
                if (contentHeader != null) {
                    final String lenString = contentHeader.getValue();
                    // A 206 Content-length counts only the remaining bytes, so the range start is
                    // added back. Example: start 999 with Content-length 5001 gives 6000.
                    mContentLength = Long.parseLong(lenString) + (mRangeAccepted ? start : 0);
                    decideWatchingThresholdSize(mContentLength);
                }
            }
            reason = VUError.SUCCESS;
        } else if (statusCode == 404) {
            reason = VUError.ERROR_CONTENT_NOT_FOUND;
        } else if (statusCode == 416) {
            reason = VUError.ERROR_OVERWRITE;
        } else {
            reason = VUError.ERROR_NETWORK_CONNECTION;
        }
        return reason;
    }

    /**
     * Closing also clears mContentFile, so prepareDownload must run again before another
     * downloadFile.
     */
    public VUError downloadFile(TaskStatus reasonCode) {
        VUError reason = VUError.SUCCESS;
        reason = writeToLocalFile(reasonCode);
        closeOutputStream();
        return reason;
    }

    private VUError writeToLocalFile(TaskStatus reasonCode) {
        byte[] reads = new byte[4096];
        int read;
        // Begins at the size on disk: 0 after a truncating open, or the kept bytes after an
        // append, so the final count can match mContentLength.
        long totalReadResult = mContentFile.length();
        // Seeded with the bytes already on disk, so a resumed file larger than mProgressSize
        // triggers a callback on its first chunk.
        long notificationIntervalSize = totalReadResult;
        VUError reason = VUError.SUCCESS;
        if (mOutputStream != null) {
            while (true) {
                // Pause and cancel are checked before each chunk, and the partial file stays in
                // place for a later resume.
                if (reasonCode.isPaused()) {
                    reason = VUError.PAUSED;
                    break;
                }
                if (reasonCode.isCancelled()) {
                    reason = VUError.CANCELED;
                    break;
                }
                try {

                    read = mInputStream.read(reads, 0, reads.length);
                } catch (IOException e) {
                    Logger.e("IOException occurred at writeToLocalFile() read");
                    reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                    break;
                }
                if (read == -1) {
                    //EOF
                    if (isContent(mContentFile.getAbsolutePath())) {
                        // A .mnvtmp stream that ends short of the expected length is reported as a
                        // network error; other files end successfully at any EOF.
                        if (!isDownloaded(mContentLength, totalReadResult)) {
                            //sometimes EOF is returned from read method before download is completed
                            Logger.w("download incompleted: " + totalReadResult + " of " + mContentLength);
                            reason = VUError.ERROR_NETWORK_CONNECTION;
                        }
                    }
                    break;
                }
                try {
                    mOutputStream.write(reads, 0, read);
                    mOutputStream.flush();
                    // Bytes are counted only after the write and flush succeed.
                    totalReadResult += read;
                    notificationIntervalSize += read;
                    if (isContent(mContentFile.getAbsolutePath())) {
                        if (!mMdatExist) {
                            try {
                                // Probes the file after each write until an mdat box is found; a
                                // ParseException is only logged, and the probe runs again on the
                                // next chunk.
                                mMdatExist = MediaFileBoxParser.isMdatExist(new FileInputStream(mContentFile).getChannel());
                            } catch (ParseException e) {
                                Logger.e("ParseException occurred", e);
                            }
                        }
                        // Fires once at least mProgressSize bytes have arrived since the last
                        // callback, then restarts the count from zero.
                        if (mListener != null && notificationIntervalSize >= mProgressSize) {
                            mListener.OnDownloadSize(mContentLength, totalReadResult, mMdatExist && mWatchingThresholdSize < totalReadResult);
                            notificationIntervalSize = 0;
                        }
                    }
                } catch (IOException e) {
                    Logger.e("IOException occurred at writeToLocalFile() write");
                    reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                    break;
                }
            }
        } else {
            reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
            Logger.e("mOutputStream is null");
        }
        return reason;
    }

    private boolean isContent(String path) {
        boolean isContent = false;
        if (path != null) {
            final int index = path.lastIndexOf(".");
            // True only when the text from the last dot is exactly .mnvtmp, matched
            // case-sensitively; a path with no dot is never content.
            isContent = (index != -1 && path.substring(index).equals(".mnvtmp"));
        }
        return isContent;
    }

    /**
     * Each downloaded size is evaluated with watching threshold.
     */
    private void decideWatchingThresholdSize(long totalSize) {
        // Example: a 1 GiB file gives about 16.1 million bytes, while 100 MiB gives 1.5 MiB and is
        // raised to the 2 MiB floor.
        mWatchingThresholdSize  = (long) (totalSize * PERCENTAGE_OF_THRESHOLD);
        if (mWatchingThresholdSize < MINIMUM_THRESHOLD_SIZE) {
            mWatchingThresholdSize = MINIMUM_THRESHOLD_SIZE;
        }
    }

    /**
     * On a close failure the stream field stays set and an error is returned; mContentFile is
     * cleared either way.
     */
    public VUError closeOutputStream() {
        VUError reason = VUError.SUCCESS;
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                Logger.e("IOException occurred at closedStream()");
                reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
            }
        }
        mContentFile = null;
        return reason;
    }

    public long getContentLength() {
        return mContentLength;
    }

    /**
     * Example: 100 MiB at 1 % gives 1048576 bytes per callback, and 400 MiB at 0.5 % gives
     * 2097152. Float arithmetic makes large results approximate.
     */
    private long getProgressSize(long contentLength) {
        return (long) ( (contentLength / 100.0F) * getProgressInterval() );
    }

    /**
     * Reads the field mContentLength: below 250 MiB callbacks come every 1 %, below 500 MiB every
     * 0.5 %, and otherwise every 0.1 %.
     */
    private float getProgressInterval() {
        float interval = 0.1F;
        if (mContentLength < PROGRESS_INTERVAL_250M) {
            interval = 1.0F;
        } else if (mContentLength < PROGRESS_INTERVAL_500M) {
            interval = 0.5F;
        }
        return interval;
    }

    private boolean isDownloaded(long totalSize, long downloadedSize) {
        // Exact equality, so a file longer than expected also counts as incomplete.
        return  (totalSize == downloadedSize);
    }

}
