package com.draratro.snei.vu.vuplugin.coreservice;

/**
 * Download events of IVUCoreService.download. vuError is a VUError code.
 */
interface IVUCoreServiceDlCallback {
    void onDlStarted(String contentId);
    void onDlProgressChanged(String contentId, long totalSize, long downloadedSize,
            boolean readyToPlay, String contentPath);
    void onDlError(String contentId, int vuError);
    void onDlErrorWithLicenseInfo(String contentId, int vuError, int httpStatus, int mdsError);
    void onDlCompleted(String contentId, String contentPath);
}
