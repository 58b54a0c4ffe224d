package com.draratro.snei.vu.camclient;

import android.content.Context;

import com.draratro.snei.vu.common.SolsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Generate a file for test.
 * 
 *
 */
class CamClientTestDataGenerator {

    private static String DUMMY_FILE_NAME = "dummy.html";
    private static String FILE_SCHEME = "file://";

    /**
     * Get URL which is specified by test client.
     * 
     * @param context
     * @param inst
     * @return URL
     * @throws IOException
     */
    public static String getTestDataUrl(final Context context, final int inst) throws IOException {
        // Only instruction 1 is supported; any other value logs an error and returns an empty
        // string, not null.
        String url = "";

        if (1 == inst) {
            createDummyHttpFile(context);
            url = FILE_SCHEME + getDummyHtmlFilePath(context);
        } else {
            SolsLog.e("SOLS", "Unsupported test instruction : " + inst);
        }
        return url;
    }

    /**
     * Create dummy html file.
     * 
     * @throws IOException
     */
    private static void createDummyHttpFile(final Context context) throws IOException {
        OutputStream os = null;

        final File file = new File(getDummyHtmlFilePath(context));

        try {
            // An existing file is overwritten. If it cannot be created, nothing is written and no
            // exception is thrown.
            if (file.exists() || file.createNewFile()) {
                final String data = "<html><body>Good luck CamClient Test.</body></html>";
                os = new FileOutputStream(getDummyHtmlFilePath(context));
                os.write(data.getBytes(Charset.defaultCharset()));
                os.close();
            }
        } finally {
            // Closes the stream when write throws before the close in the try block.
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Get dummy html file path which exist under app private data folder.
     * 
     * @return Dummy html file path
     * @throws IOException
     */
    private static String getDummyHtmlFilePath(final Context context) throws IOException {
        // The file lives under the app's private data directory.
        return context.getApplicationContext().getApplicationInfo().dataDir + File.separator + DUMMY_FILE_NAME;
    }
}
