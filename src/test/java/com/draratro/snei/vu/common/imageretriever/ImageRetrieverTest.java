/*
 * Exercises ImageRetriever against image servers started fresh for each test, with the retriever
 * built only after they are up. getImageBitmap and getImagePath fetch an image into the app cache.
 * cacheExists and getImageBitmapIfCacheExist answer from what was stored, and they also see rows
 * written straight through ImageCacheColumns.CONTENT_URI, which the tests use to shape the cache
 * first. Network use is judged by the server's imagesServed counter before and after a call, so an
 * unchanged count means a cache hit.
 */
package com.draratro.snei.vu.common.imageretriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.Authenticator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServers;

/**
 * The image cache over the stand-in CDN, with ImageCacheProvider as the manifest registers it. A
 * plain Application hosts the test, as the manifest's StoreClientApplication is not written yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRetrieverTest {

    /**
     * Every image URL in these tests starts with this prefix, and the sign-in test checks the host
     * it names.
     */
    private static final String CDN = "https://video.dl.playstation.net/cdn/video/";

    private final Application mApp = RuntimeEnvironment.getApplication();

    private StandInServers mServers;

    private ImageRetriever mRetriever;

    @Before
    public void setUp() throws Exception {
        mServers = StandInServers.start();
        mRetriever = new ImageRetriever(mApp);
    }

    @Test
    public void fetchedImageIsStoredAndFoundAgainWithoutTheNetwork() {
        String url = CDN + "p/MV0001.png";
        // Comparing against this baseline keeps the test independent of how many images the server
        // had already served.
        int served = mServers.cdn.imagesServed();

        // This first fetch must reach the network, adding one to the count; 16 is the width of the
        // served image.
        Bitmap first = mRetriever.getImageBitmap(url, false);
        assertEquals(16, first.getWidth());
        assertEquals(served + 1, mServers.cdn.imagesServed());
        assertTrue(mRetriever.cacheExists(url, false));

        assertNotNull(mRetriever.getImageBitmap(url, false));
        // Neither the repeat fetch nor the 8 by 8 cached read adds to the count, so both came from
        // the stored file.
        assertNotNull(mRetriever.getImageBitmapIfCacheExist(url, 8, 8, false));
        assertEquals(served + 1, mServers.cdn.imagesServed());
    }

    @Test
    public void theImageServersSignInGoesToItsHostAlone() {
        // The test expects that, after a fetch, the process's default Authenticator answers for
        // the image host.
        assertNotNull(mRetriever.getImageBitmap(CDN + "p/MV0002.png", false));

        assertNotNull(Authenticator.requestPasswordAuthentication(
                "video.dl.playstation.net", null, 443, "https", "cdn", "basic"));
        // another server of the process asks for a sign-in
        assertNull(Authenticator.requestPasswordAuthentication(
                "store.example.net", null, 443, "https", "store", "basic"));
    }

    @Test
    public void oldestImageIsExpiredWhenTheCacheExceeds15MB() throws Exception {
        String oldest = CDN + "cat/movies.png";
        // getImagePath fetches a missing image before returning its path, so this file exists and
        // has a real modification time.
        File oldestFile = new File(mRetriever.getImagePath(oldest));
        long oldestTime = oldestFile.lastModified();

        // Another cached file, newer, that fills the cache up to exactly 15 MB.
        File filler = new File(mApp.getCacheDir(), "IR_filler.png");
        try (RandomAccessFile f = new RandomAccessFile(filler, "rw")) {
            // setLength sizes the filler so that the two files together equal the limit exactly:
            // if the oldest file is 2,000 bytes, the filler is the limit minus 2,000.
            f.setLength(ImageRetrieverConstants.CACHE_MAX_FILE_SIZE - oldestFile.length());
        }
        ContentValues values = new ContentValues();
        // One millisecond newer than the oldest image, so the filler ranks after it when entries
        // are expired by age.
        values.put("timestamp", oldestTime + 1);
        values.put("url", CDN + "banner/1.png");
        values.put("_data", filler.getPath());
        values.put("filesize", filler.length());
        mApp.getContentResolver().insert(ImageCacheColumns.CONTENT_URI, values);

        // A newer image of the same size goes over the limit: only the oldest one goes.
        String newest = CDN + "cat/tv.png";
        // The fetch stores this image, which takes the total over the limit.
        assertNotNull(mRetriever.getImagePath(newest));

        assertFalse(mRetriever.cacheExists(oldest, false));
        // Expiry removes both the row and the file on disk.
        assertFalse(oldestFile.exists());
        assertTrue(mRetriever.cacheExists(CDN + "banner/1.png", false));
        assertTrue(mRetriever.cacheExists(newest, false));

        int served = mServers.cdn.imagesServed();
        // Asking for the expired image again has to go back to the server.
        assertNotNull(mRetriever.getImagePath(oldest));
        assertEquals(served + 1, mServers.cdn.imagesServed());
    }

    @Test
    public void aMissingFileForgetsTheWholeCache() {
        String lost = CDN + "p/MV0002.png";
        String kept = CDN + "p/MV0003.png";
        // The file is deleted behind the retriever's back while its row remains; kept is fetched
        // afterwards.
        new File(mRetriever.getImagePath(lost)).delete();
        File keptFile = new File(mRetriever.getImagePath(kept));

        // Finding a row whose file is gone makes the retriever return null and drop every entry,
        // deleting the kept image's file too.
        assertNull(mRetriever.getImagePath(lost));
        assertFalse(mRetriever.cacheExists(kept, false));
        assertFalse(keptFile.exists());
    }
}
