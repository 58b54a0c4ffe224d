/*
 * Creates a directory along with any missing parents and maps the outcome to a VUError.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.device.Storage;

import java.io.File;

class FolderMaker {

    private FolderMaker() {
    }


    /*package*/ static VUError make(String path, Storage.StorageType type) {
        // An existing directory gives SUCCESS, a failed mkdirs gives ERROR_UNKNOWN_WHILE_DOWNLOAD,
        // an existing non-directory gives ERROR_OVERWRITE, and a SecurityException gives
        // ERROR_UNKNOWN.
        VUError reason = VUError.SUCCESS;

        try {
            File folder = new File(path);
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Logger.w("Cannot make directory");
                    reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                }
            } else if (! folder.isDirectory()) {
                Logger.w(path + " is not directory");
                reason = VUError.ERROR_OVERWRITE;
            }
        } catch (SecurityException e) {
            Logger.e("SecurityException occurred: ", e);
            reason = VUError.ERROR_UNKNOWN;
        }
        return reason;
    }

}
