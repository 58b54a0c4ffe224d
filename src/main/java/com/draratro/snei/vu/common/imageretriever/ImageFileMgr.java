/*
 * Writes images as "IR_"-prefixed files in the app cache directory, deletes a file by path, and
 * removes every "IR_" file from the cache. The stream variant keeps the given filename, while the
 * bitmap variant builds the name from the filename's hash code. The shared prefix is how
 * deleteAllCacheFiles tells these files apart from other cache contents. Both save methods return
 * an absolute path, or null when an argument is null.
 */
package com.draratro.snei.vu.common.imageretriever;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Util class for handling file manipulation within the package.<br>
 */
public class ImageFileMgr {

    private static final String CLASSNAME = "ImageFileMgr";

    private static final int BUFFER_SIZE = 2048;

    /**
     * Save file to internal from Input stream.<br>
     */
    public static String saveFileToInternal(Context context, String filename, InputStream inputStream) {

        File file = null;
        if (context == null || filename == null || inputStream == null) {
            return null;
        }
        // The prefix is what deleteAllCacheFiles matches on.
        String fname = "IR_" + filename;
        String filepath = null;
        FileOutputStream outputStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            File dir = context.getCacheDir();
            file = new File(dir, fname);

            // createNewFile returns false when the file already exists; nothing is written then,
            // but the existing file's path is still returned below.
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file.getAbsolutePath());
                int size = 0;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                }
                outputStream.flush();
                outputStream.close();
            }
            filepath = file.getAbsolutePath();

        } catch (Exception e) {
            Log.e("SOLS", CLASSNAME + " : " + e.getMessage() + "Could not save file " + fname);
            // clean failed files
            if (file != null && file.exists()) {
                boolean result = file.delete();
                if (!result) {
                    Log.e("SOLS", CLASSNAME + " : " + e.getMessage() + file.getPath());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException io) {
                    Log.e("SOLS", CLASSNAME + " : " + io.getMessage());
                }
            }

        }

        return filepath;
    }

    /**
     * Save file to internal from Bitmap.<br>
     */
    public static String saveFileToInternal(Context context, String filename, Bitmap bitmap) {

        if (context == null || filename == null || bitmap == null) {
            return null;
        }

        // The name comes from the hash code, so "a" (hash 97) becomes "IR_97.png", and a negative
        // hash keeps its minus sign.
        String fname = "IR_" + Integer.toString(filename.hashCode()) + ".png";
        String file = null;
        OutputStream outputStream = null;

        try {

            file = context.getCacheDir() + "/" + fname;

            outputStream = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 80.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            Log.e("SOLS", CLASSNAME + " : " + e.getMessage() + "Could not save file " + filename);
            // close the stream
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException io) {
                    Log.e("SOLS", CLASSNAME + " : " + e.getMessage());
                }
            }

        }

        return file;
    }

    /**
     * Delete file specified file.<br>
     */
    public static void deleteFile(String fileName) {
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                boolean result = file.delete();
                if (!result) {
                    // If deletion fails, deleteOnExit retries when the process exits.
                    file.deleteOnExit();
                    Log.e("SOLS", CLASSNAME + " : deleteFile() error " + file.getPath());
                }
            }
        }
    }

    /**
     * Delete all image files.<br>
     */
    static void deleteAllCacheFiles(Context context) {
        // listFiles returns null when the directory cannot be listed, and the null check skips
        // that case.
        File[] cacheFileList = context.getCacheDir().listFiles();
        if (cacheFileList != null) {
            for (File file : cacheFileList) {
                String filename = file.getName();
                // Only files with the "IR_" prefix are removed; other files in the cache directory
                // stay.
                if (filename != null && filename.startsWith("IR_")) {
                    boolean result = file.delete();
                    if (!result) {
                        file.deleteOnExit();
                    }
                }
            }
        }
    }
}
