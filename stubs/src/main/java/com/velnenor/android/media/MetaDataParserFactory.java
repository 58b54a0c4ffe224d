/*
 * Stand-in for the device maker's media library (com.velnenor.android.media), which no registry
 * serves: gives a MediaParser for a file path, or null when there is no such file.
 */
package com.velnenor.android.media;

import com.velnenor.android.media.internal.MediaParser;

import java.io.File;

public class MetaDataParserFactory {

    public static Object create(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new MediaParser(path);
    }
}
