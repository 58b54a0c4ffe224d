/*
 * Registers the device and stores content rights through DlsController, using action tokens
 * obtained from the NP session. Each operation first converts the session's account ID to
 * little-endian hex. It then has the session write a token into a fixed file in the app's files
 * directory, with one name for streaming and another for downloads. The token text is read back
 * and passed to the controller, and the file is deleted afterwards. For offline content, a
 * non-empty license file already on disk can stand in when acquisition fails with
 * ERROR_OBTAIN_LICENSE.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.LicenseDownloadResultInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUDownloadContentInfo;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.drm.DlsController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class LicenseRegister {

    /**
     * Size of the account ID as a Java long.
     */
    private static final int BYTES_OF_ACCOUNT_ID = 8;
    private static final String DOWNLOAD_TOKEN_FILE_NAME = "downloadActionToken.atn";
    private final Context mContext;
    private final NPSession mSession;
    private final DlsController mDlsController;
    private static final String ABS_TOKEN_FILE_NAME = "absActionToken.atn";
    private final Storage.StorageType mStorageType;


    /**
     * Context, session and controller must be non-null; the storage type may be null and is only
     * passed on to FolderMaker.
     */
    public LicenseRegister(Context context, NPSession session, DlsController dlsController, Storage.StorageType type) {
        if (context == null || session == null || dlsController == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mContext = context;
        mSession = session;
        mDlsController = dlsController;
        mStorageType = type;
    }

    /**
     * NPSessionからActionTokenを取得し、DLSにより本体登録するメソッド.
     */
    public VUError registerDevice(boolean isStreaming, LicenseDownloadResultInfo resultInfo) {
        VUError reason = VUError.SUCCESS;

        // A null ID from the session yields null here and therefore ERROR_INVALID_ACCOUNT.
        String accountIdForMarlin = convertAccountIdToMarlinFormat(mSession.getAccountId());
        if (TextUtils.isEmpty(accountIdForMarlin)) {
            reason = VUError.ERROR_INVALID_ACCOUNT;
            return reason;
        }

        File registerToken;
        File tokenFileDir = mContext.getFilesDir();
        if (isStreaming) { // save absActionToken.atn
            registerToken = new File(tokenFileDir, ABS_TOKEN_FILE_NAME);
        } else { // save downloadActionToken.atn for Download
            registerToken = new File(tokenFileDir, DOWNLOAD_TOKEN_FILE_NAME);
        }

        String regFileName = registerToken.getAbsolutePath();

        reason = mSession.getRegistrationActionToken(mContext, regFileName, resultInfo);

        if (reason == VUError.SUCCESS) {
            // The session may report success without writing any bytes; a missing file has length
            // 0, so both cases give a network error.
            if(registerToken.length() <= 0) {
                reason = VUError.ERROR_NETWORK_CONNECTION;
            } else {
                String actionToken = ActionTokenConverter.getActionTokenData(registerToken);
                if (!TextUtils.isEmpty(actionToken)) {
                    // The token file is deleted after activation whatever systemActivate returns;
                    // a failed delete is only logged and does not change the result.
                    reason = mDlsController.systemActivate(true, false, accountIdForMarlin, actionToken);
                    try {
                        if (!registerToken.delete()) {
                            Logger.w("Cannnot delete regActionToken");
                        }
                    } catch (SecurityException e) {
                        Logger.w("Cannnot delete regActionToken: " + e);
                    }
                } else {
                    // The token file holds bytes, but no token text was extracted from it.
                    reason = VUError.ERROR_UNKNOWN;
                }
            }
        }
        return reason;
    }

    /**
     * NPSessionからActionTokenを取得し、DLSにより権利書の更新を行うメソッド.
     */
    public VUError acquireLicense(VUDownloadContentInfo contentInfo, boolean isStreaming, LicenseDownloadResultInfo resultInfo) {
        VUError reason = VUError.SUCCESS;

        String accountIdForMarlin = convertAccountIdToMarlinFormat(mSession.getAccountId());
        if (TextUtils.isEmpty(accountIdForMarlin)) {
            reason = VUError.ERROR_INVALID_ACCOUNT;
            return reason;
        }
        File acquireToken;
        File regFileDir = mContext.getFilesDir();
        if (isStreaming) {
            acquireToken = new File(regFileDir, ABS_TOKEN_FILE_NAME);
        } else {
            acquireToken = new File(regFileDir, DOWNLOAD_TOKEN_FILE_NAME);
        }

        String acquireFileName = acquireToken.getAbsolutePath();
        // Streaming and download acquisitions reuse the same file names as registerDevice for the
        // same mode.
        reason = mSession.getAcquisitionActionToken(mContext, acquireFileName, contentInfo.getContentId(), resultInfo);

        if (reason != VUError.SUCCESS) {
            // For downloads only, ERROR_OBTAIN_LICENSE falls back to a license already on disk;
            // other errors, and any error while streaming, are returned unchanged.
            if (!isStreaming && reason == VUError.ERROR_OBTAIN_LICENSE) {
                reason = checkLicenseFile(contentInfo.getLicensePath());
            }
        } else {
            if (acquireToken.length() <= 0) {
                reason = VUError.ERROR_NETWORK_CONNECTION;
            } else {
                String actionToken = ActionTokenConverter.getActionTokenData(acquireToken);
                if (!TextUtils.isEmpty(actionToken)) {
                    if (!isStreaming) {
                        // Offline rights need storagePath/MLN_ROOT/LICENSE to exist; a folder
                        // error returns early, before the token file is deleted.
                        reason = FolderMaker.make(createLicenseFolderPath(contentInfo.getStoragePath()), mStorageType);
                        if (reason != VUError.SUCCESS) {
                            return reason;
                        }
                    }
                    DlsController.ContentMode mode;
                    if (isStreaming) {
                        mode = DlsController.ContentMode.STREAMING;
                    } else {
                        mode = DlsController.ContentMode.OFFLINE;
                    }
                    String path;
                    if (isStreaming) {
                        path = null;
                    } else {
                        path = contentInfo.getLicensePath();
                    }

                // Streaming rights are saved with a null path, while offline rights go to the
                // content's license path.
                reason = mDlsController.saveRights(mode, accountIdForMarlin, actionToken, path);
                try {
                    if (!acquireToken.delete()) {
                        Logger.w("Cannnot delete regActionToken");
                    }
                } catch (SecurityException e) {
                    Logger.w("Cannnot delete regActionToken: " + e);
                }
                } else {
                    reason = VUError.ERROR_UNKNOWN;
                }
            }
        }
        return reason;
    }


    private String createLicenseFolderPath(String path) {
        final StringBuilder builder = new StringBuilder();
        builder.append(path);
        builder.append(File.separator).append("MLN_ROOT").append(File.separator).append("LICENSE");
        return new String(builder);
    }



    /**
     * An existing non-empty regular file counts as a license and gives SUCCESS. An empty file is
     * deleted and keeps ERROR_OBTAIN_LICENSE, as does a missing path or a directory.
     */
    private VUError checkLicenseFile(String licensePath) {
        VUError reason = VUError.ERROR_OBTAIN_LICENSE;
        File license = new File(licensePath);
        if (license.exists() && license.isFile()) {
            if (license.length() != 0) {
                reason = VUError.SUCCESS;
            } else {
                Logger.w("Existing license file length is 0");
                if (!license.delete()) {
                    Logger.w("Error occurred at deleting license file");
                }
            }

        } else {
            Logger.w("License file does not exist or is directory name");
        }
        return reason;
    }

    /**
     * NPSessionから取得するアカウントIDはString型なので、リトルエンディアンの16進文字列に変換する。
     */
    private String convertAccountIdToMarlinFormat(String accountId) {
        String accountIdLittleEndianHex = null;
        if (accountId != null) {
            ByteBuffer buffer = ByteBuffer.allocate(BYTES_OF_ACCOUNT_ID); // 8 bytes
            // accountId must be a decimal long; otherwise Long.parseLong throws
            // NumberFormatException. The eight bytes are written big-endian.
            buffer.putLong(Long.parseLong(accountId));
            buffer.order(ByteOrder.LITTLE_ENDIAN); // read back as little endian
            // Reading the bytes back little-endian reverses their order, and %016x pads the result
            // to 16 digits. Example: "1" is stored as 00 00 00 00 00 00 00 01 and read back as
            // 0x0100000000000000, giving "0100000000000000".
            accountIdLittleEndianHex = String.format(Locale.US, "%016x", buffer.getLong(0));
        }
        return accountIdLittleEndianHex;
    }
}
