package com.draratro.snei.vu.common.imageretriever;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;

import com.draratro.snei.vu.common.config.SolsConfig;

import java.io.File;

/**
 * This class is used to retrieve images using ImageDownloader and ImageFileMgr classes.
 */
public class ImageRetriever {
    /**
     * Default scaling information.
     */
    private static final int DEFAULT_SCALE = 1;

    /**
     * Size of the temporary storage used for decoding.
     */
    private static final int TEMP_STORAGE_SIZE = 16384;

    /**
     * Instance of ImageDownloader.
     */
    private ImageDownloader mDownloader;

    /**
     * Context - Application context.
     */
    private Context mContext;

    /**
     * Synchronizer.
     */
    private static Object sSynchronizer = new Object();

    /**
     * Constructor.
     *
     * @param cx
     *            Context
     */
    public ImageRetriever(Context cx) {
        // The downloader and this object are given the same Context; that Context also reaches the
        // content provider and the shared memory cache.
        mDownloader = new ImageDownloader(cx);
        mContext = cx;
    }

    /**
     * saves the image data to Internal Storage with the URL key
     *
     * @param url
     *         URL key
     * @param bitmap
     *          Bitmap
     * @param useBitmapCache
     *         not used
     * @return  false if error
     */
    public final boolean saveAsFileCache(String url, Bitmap bitmap, boolean useBitmapCache) {
        boolean result;

        if (url == null || url.length() == 0) {
            // invalid parameter
            return false;
        }

        // Saves the image to internal storage.
        String saved_file_path = ImageFileMgr.saveFileToInternal(mContext, url, bitmap);

        if (saved_file_path != null) {
            // successfully saved.

            synchronized (sSynchronizer) {
                // Inserts the image to ContentProvider(SQLite3).
                result = insertToDB(url, saved_file_path);

                // The insert and the size trim run under the static lock shared by every instance,
                // so one instance's trim never interleaves with another's insert.
                if (result) {
                    // delete old data from storage if needed.
                    deleteCacheIfNeeded(mContext);
                    return true;

                } else {
                    // if failed to update db, delete downloaded file.
                    ImageFileMgr.deleteFile(saved_file_path);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Retrieve Bitmap data.
     *
     * @param url
     *            URL key
     * @param useBitmapCache
     *            true to use the bitmap cache on memory
     * @return Bitmap data
     */
    public final Bitmap getImageBitmap(String url, boolean useBitmapCache) {

        if (url == null || url.length() == 0) {
            // invalid parameter
            return null;
        }

        // A width and height of 0 skip the bounds pass, so the image is decoded at full size.
        return getImageBitmap(url, 0, 0, useBitmapCache);
    }

    /**
     * Only retrieve Bitmap from file cache
     *
     * @param url
     *            URL key
     * @param width
     *            of bitmap
     * @param height
     *        of bitmap
     * @param useBitmapCache
     *            not used
     * @return Bitmap data
     */
    public final Bitmap getImageBitmapIfCacheExist(String url,
            int width, int height,
            boolean useBitmapCache) {

        if (url == null || url.length() == 0) {
            // invalid parameter
            return null;
        }
        Bitmap bitmap = null;

        // Only the file cache is consulted here; this method never downloads.
        String result = queryCache(url);

        if (result == null) {
            // no cache
            return null;
        }

        File file = new File(result);
        // One missing file wipes every provider row and the whole in-memory cache, not just this
        // entry.
        if (!file.exists()) {
            // cache mismatch. restore it.
            initializeCache(mContext);
            return null;
        }

        // cache exists.

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            int scale = DEFAULT_SCALE;

            // Scaling happens only when both target sides are positive, which also keeps the
            // divisions below from dividing by zero.
            if (0 < width && 0 < height) {

                // get original image size
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result, opt);
                // Integer division, e.g. 1000x600 into 200x200 gives 5 and 3, so the scale is 5.
                // The decoder rounds it down to 4, giving 250x150.
                int scaleW = opt.outWidth / width;
                int scaleH = opt.outHeight / height;
                scale = Math.max(scaleW, scaleH);
            }

            // calculate scale rate.
            opt.inSampleSize = scale;
            // This must be reset before the real decode, otherwise decodeFile fills in only the
            // bounds and returns null.
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            // This is a 16 KB scratch buffer for the decoder.
            opt.inTempStorage = new byte[TEMP_STORAGE_SIZE];
            bitmap = BitmapFactory.decodeFile(result, opt);

            // A scale of 0 or 1 never triggers a retry. A source smaller than the target gives 0,
            // which the decoder treats as 1.
            if (bitmap != null && DEFAULT_SCALE < scale) {
                if (bitmap.getWidth() < width || bitmap.getHeight() < height) {

                    // downloaded image is under expected value.
                    // retrieve original image.
                    opt.inSampleSize = DEFAULT_SCALE;
                    // The retry decodes at full size. In the 1000x600 example, the 150 height is
                    // below 200, so the full 1000x600 image is returned.
                    bitmap = BitmapFactory.decodeFile(result, opt);
                }
            }

        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught. If the full-size retry fails, the sampled bitmap
            // from the first decode is still returned.
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            Log.e("SOLS", this.getClass().getSimpleName() + ":" + e.getMessage() + "..."
                    + "VMHeapAllocatedSize: " + String.valueOf(memoryInfo.dalvikPrivateDirty) + "KB");
        }

        return bitmap;
    }

    /**
     * Retrieves Bitmap data.
     *
     * @param url
     *            URL key
     * @param width
     *            of bitmap
     * @param height
     *        of bitmap
     * @param useBitmapCache
     *            true to use the bitmap cache on memory
     * @return Bitmap data
     */
    public final Bitmap getImageBitmap(String url,
            int width, int height,
            boolean useBitmapCache) {

        if (url == null || url.length() == 0) {
            // invalid parameter
            return null;
        }

        Bitmap bitmap = null;

        ImageRetrieverBitmapCache bitmapCache = ImageRetrieverBitmapCache
                .getInstance();
        if (useBitmapCache) {
            // A hit returns the stored bitmap whatever its size, because width and height only
            // reach the log.
            bitmap = bitmapCache.getCachedBitmap(url, width, height);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // Retrieves image.
        String result = getImagePath(url);
        // getImagePath may download the image and record it in the provider before the decode
        // below.
        if (result == null) {
            return null;
        }

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            int scale = DEFAULT_SCALE;

            if (0 < width && 0 < height) {

                // get original image size
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result, opt);
                int scaleW = opt.outWidth / width;
                int scaleH = opt.outHeight / height;
                scale = Math.max(scaleW, scaleH);
            }

            if (SolsConfig.logEnabled()) {
                Log.d("SOLS", this.getClass().getSimpleName() + " : Expected=(" + width + "," + height + ") Original=(" + opt.outWidth + "," + opt.outHeight + ") url= " + url);
            }

            // calculates scale rate.
            opt.inSampleSize = scale;
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inTempStorage = new byte[TEMP_STORAGE_SIZE];
            bitmap = BitmapFactory.decodeFile(result, opt);

            if (bitmap != null && DEFAULT_SCALE < scale) {
                if (bitmap.getWidth() < width || bitmap.getHeight() < height) {

                    // downloaded image is under expected value.
                    // retrieve original image.
                    opt.inSampleSize = DEFAULT_SCALE;
                    bitmap = BitmapFactory.decodeFile(result, opt);
                }
            }

            if (useBitmapCache) {
                // Bitmaps reaching 480 on both sides are returned but not kept in memory.
                if (!isLargeFile(bitmap)) {
                    // Store in bitmap cache.
                    bitmapCache.setBitmap(mContext, bitmap, url);
                }
            }

        } catch (Exception e) {
            // error
            Log.e("SOLS", this.getClass().getSimpleName() + " : getImageBitmap Error.:" + e.getMessage());

        } catch (OutOfMemoryError e) {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            Log.e("SOLS", this.getClass().getSimpleName() + ":" + e.getMessage() + "..."
                    + "VMHeapAllocatedSize: " + String.valueOf(memoryInfo.dalvikPrivateDirty) + "KB");
            // Entries are dropped but not recycled, so bitmaps already handed to callers stay
            // drawable.
            bitmapCache.clearCache(false);
        }

        return bitmap;

    }

    /**
     * Retrieve image path. if cache doesn't exist, retrieves images from inet.
     *
     * @param url
     *            URL
     * @return image full path
     */
    public final String getImagePath(String url) {

        String result = null;

        if (url == null || url.length() == 0) {
            // invalid parameter
            return null;
        }

        // query cache to DB.
        result = queryCache(url);

        if (result != null) {
            // cache exists
            File file = new File(result);
            if (!file.exists()) {
                // cache mismatch. restore it.
                initializeCache(mContext);
                return null;
            } else {
                return result;
            }
        }

        // download the image to cache storage.
        String path = mDownloader.download(url);

        if (path == null) {
            // failed to download
            return null;
        }

        synchronized (sSynchronizer) {
            // insert to db.
            boolean success = insertToDB(url, path);

            if (success) {
                // delete old data from storage if needed.
                deleteCacheIfNeeded(mContext);

                return path;

            } else {
                // if failed to update db, delete downloaded file.
                ImageFileMgr.deleteFile(path);
            }
        }
        return path;
    }

    /**
     * Judges cache exists or not
     *
     * @param url
     *            URL key.
     * @param useBitmapCache
     *            true to check the bitmap cache on memory, false to check the file cache
     * @return boolean type
     */
    public final boolean cacheExists(String url, boolean useBitmapCache) {

        // Passing true checks memory only and, on a hit, moves the entry to most recent. Passing
        // false checks the provider only.
        if (useBitmapCache) {
            ImageRetrieverBitmapCache cache = ImageRetrieverBitmapCache.getInstance();
            if (cache.cacheExist(url)) {
                return true;
            }
        } else {

            String result = queryCache(url);
            if (result != null) {
                return true;
            }
        }
        return false;
    }


    // query cache from DB.
    private String queryCache(String url) {
        Cursor c = null;
        String result = null;

        try {
            String where = "url = ?";
            ContentResolver obj = mContext.getContentResolver();

            // Only the query itself runs under the lock. The cursor is read and closed outside it.
            synchronized (sSynchronizer) {
                c = obj.query(ImageCacheColumns.CONTENT_URI, new String[] {
                        "_data",
                }, where, new String[] {
                        String.valueOf(url),
                }, null);
            }

            if (c != null) {
                // If several rows match, the path from the first row is returned.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int idx = c.getColumnIndex("_data");
                    result = c.getString(idx);
                }
                c.close();
            }
        } catch (Exception e) {
            Log.e("SOLS", this.getClass().getSimpleName() + " : cannot query.:" + e.getMessage());
            if (c != null) {
                c.close();
            }
        }
        return result;
    }


    private boolean insertToDB(String url, String path) {
        boolean result = false;

        // An existing row counts as success and keeps its own path, so this method never inserts a
        // URL twice.
        if (cacheExists(url, false)) {
            return true;

        }

        // insert to db.
        try {
            // get date and filesize
            File newfile = new File(path);
            // The row's timestamp is the file's modification time, not the time of the insert.
            long date = newfile.lastModified();
            long size = newfile.length();

            // insert to database.
            ContentValues values = new ContentValues();
            values.put("timestamp", Long.valueOf(date));
            values.put("url", url);
            values.put("_data", path);
            values.put("filesize", Long.valueOf(size));

            mContext.getContentResolver().insert(ImageCacheColumns.CONTENT_URI, values);
            result = true;
        } catch (Exception e) {
            Log.e("SOLS", this.getClass().getSimpleName() + " : insertToDB Error.:" + e.getMessage());
        }
        return result;
    }


    // delete cache
    private static void initializeCache(Context cx) {
        try {
            synchronized (sSynchronizer) {
                // A null selection deletes every row in the table.
                cx.getContentResolver().delete(ImageCacheColumns.CONTENT_URI, null, null);
            }
            ImageRetrieverBitmapCache.getInstance().clearCache(false);
        } catch (Exception e) {
            Log.e("SOLS", "ImageRetriever : initializeCache Error.:" + e.getMessage());
        }
    }

    // judge whether the bitmap is large or not
    private boolean isLargeFile(Bitmap bitmap) {
        boolean largeFile = false;
        if (bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Both sides must reach the limit, so 480x300 is not large and still goes to the
            // memory cache.
            if (width >= ImageRetrieverConstants.LARGE_IMAGE_WIDTH
                    && height >= ImageRetrieverConstants.LARGE_IMAGE_HEIGHT) {
                largeFile = true;
            }
        }
        return largeFile;
    }

    // delete cache in case of surplus of MAX cache size
    private static boolean deleteCacheIfNeeded(Context cx) {
        // get db
        Cursor c = null;
        // The callers in this class hold sSynchronizer while this runs.
        long cached_filesize = 0;

        try {
            // get current cached size
            c = cx.getContentResolver().query(ImageCacheColumns.CONTENT_URI, new String[] {
                    "_id",
                    "_data",
                    "filesize", },
                    null, null, null);

            if (c != null) {

                if (c.moveToFirst()) {
                    // it means cursor has record.

                    long filesize;

                    int index_of_filesize = c.getColumnIndex(
                            "filesize");

                    // This sums filesize over every row, e.g. 16 rows of 1 MB give 16777216 bytes.
                    do {
                        filesize = c.getLong(index_of_filesize);
                        cached_filesize += filesize;
                    } while (c.moveToNext());

                    // Trimming starts only when the total exceeds 15728640 bytes.
                    if (ImageRetrieverConstants.CACHE_MAX_FILE_SIZE < cached_filesize) {
                        if (SolsConfig.logEnabled()) {
                            Log.d("SOLS", "ImageRetriever : cached size=" + cached_filesize);
                        }

                        // move to first record.
                        c.moveToFirst();

                        // get index of column.
                        int index_of_filepath = c.getColumnIndex("_data");

                        // Rows are removed in cursor order, file first and then row, at least one
                        // per pass. With 16 rows of 1 MB, only the first goes, leaving exactly 15
                        // MB, which stops the loop.
                        do {
                            String filepath;

                            // get path of old file.
                            filepath = c.getString(index_of_filepath);

                            // get filesize.
                            filesize = c.getLong(index_of_filesize);

                            // delete file from storage
                            ImageFileMgr.deleteFile(filepath);

                            // delete record with old data from ContentProvider.
                            long rec_id = c.getLong(c.getColumnIndex("_id"));
                            String where = "_id = " + Long.toString(rec_id);
                            cx.getContentResolver().delete(
                                    ImageCacheColumns.CONTENT_URI, where, null);

                            cached_filesize -= filesize;

                        } while (c.moveToNext() && cached_filesize
                                > ImageRetrieverConstants.CACHE_MAX_FILE_SIZE);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("SOLS", "ImageRetriever : Delete Cache Error.:" + e.getMessage());
            // Files and rows removed before the error stay removed.
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

}
