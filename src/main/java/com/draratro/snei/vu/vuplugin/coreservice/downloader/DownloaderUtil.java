/*
 * Locates the VIDEO and MLN_ROOT/LICENSE directories under a storage root, matching names without
 * regard to case, and lists the storages that can be written to.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.device.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloaderUtil {

    /**
     * VIDEOフォルダのパスを取得する.
     * @param storagePath 取得元のフォルダ
     * @return 見つかったVIDEOフォルダ、一致するものがなければnull
     */
    public static String getVideoDirectoryPath(String storagePath) {
        // listFiles returns null when storagePath is not a readable directory, which leads to null
        // here. When several case variants exist, the first one listed wins, and the listing order
        // is not defined.
        final File[] files = new File(storagePath).listFiles();
        if (files != null) {
            for (File folder : files) {
                if (folder.getName().equalsIgnoreCase("VIDEO")) {
                    return folder.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * LICENSEフォルダのパスを取得する.
     * @param storagePath 取得元のフォルダ
     * @return 見つかったLICENSEフォルダ、MLN_ROOT内に無ければその想定パス、MLN_ROOTが無ければnull
     */
    public static String getLicenseDirectoryPath(String storagePath) {
        final File[] files = new File(storagePath).listFiles();
        if (files != null) {
            for (File rootFile : files) {
                // Only the first MLN_ROOT match is examined. Even when it cannot be listed, its
                // LICENSE path is returned, so the result may point to something that does not
                // exist yet.
                if (rootFile.getName().equalsIgnoreCase("MLN_ROOT")) {
                    File[] licFiles = rootFile.listFiles();
                    if (licFiles != null) {
                        for (File license : licFiles) {
                            if (license.getName().equalsIgnoreCase("LICENSE")) {
                                return license.getAbsolutePath();
                            }
                        }
                        return rootFile.getAbsolutePath() + File.separator + "LICENSE";
                    } else {
                        return rootFile.getAbsolutePath() + File.separator + "LICENSE";
                    }
                }
            }

        }
        return null;
    }

    /**
     * 利用可能なストレージの一覧を取得する.
     * @param storageUtil ストレージの情報
     * @return 利用可能なストレージのリスト
     */
    public static List<Storage> getAvailableStorage(final StorageUtil storageUtil) {
        // Internal storage comes first when present. The external card is added only when it is
        // neither unmounted nor mounted read-only; any other state qualifies.
        List<Storage> types = new ArrayList<>();
        Storage internalStorage = storageUtil.getStorage(Storage.StorageType.INTERNAL);
        if (internalStorage != null) {
            types.add(internalStorage);
        }
        Storage externalStorage = storageUtil.getStorage(Storage.StorageType.EXTERNAL_CARD);
        if (externalStorage != null) {
            if (externalStorage.getStorageState() != Storage.StorageState.UNMOUNTED
                    && externalStorage.getStorageState() != Storage.StorageState.MOUNTED_READ_ONLY) {
                types.add(externalStorage);
            }
        }

        return types;


    }


}
