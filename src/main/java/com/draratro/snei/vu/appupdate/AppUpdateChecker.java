/*
 * Decides whether the installed application must be updated. It posts the package name and version
 * to the update server of the configured NP environment and compares the minimum version in the
 * answer with the installed one. getInstalledVersion picks the version: a debug override outside
 * commercial mode, otherwise the package's versionName. compareVersions and part compare dotted
 * versions number by number. The result is only ever MANDATORY or NONE, always for this
 * application.
 */
package com.draratro.snei.vu.appupdate;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Asks the store's update server whether this version of the application may still be used. The
 * server answers the lowest version it accepts; an older installed version must be updated. Any
 * failure to ask counts as no update, so the store stays usable.
 */
public class AppUpdateChecker {

    private static final String URL = "https://store.%s.ac.playstation.net/appupdate/check";

    private final ContextWrapper mContext;

    public AppUpdateChecker(ContextWrapper context) {
        mContext = context;
    }

    /** Blocks while it asks the server, so it runs on a worker thread. */
    public AppUpdateInfo checkForUpdate() {
        // Starts as NONE so that every failed or non-200 path returns no update.
        AppUpdateInfo.UpdateType type = AppUpdateInfo.UpdateType.NONE;
        String version = getInstalledVersion();
        // A fresh client for each check, closed in the finally block whether the request worked or
        // not.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(String.format(Locale.US, URL, SolsConfig.getNpEnv(mContext)));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("package", mContext.getPackageName()));
            params.add(new BasicNameValuePair("version", version));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String minimum = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
                // For example, installed 1.9 against minimum 1.10 compares 9 with 10, gives a
                // negative result and makes the update mandatory; an equal or newer version leaves
                // NONE.
                if (compareVersions(version, minimum) < 0) {
                    type = AppUpdateInfo.UpdateType.MANDATORY;
                }
            }
        } catch (IOException e) {
            SolsLog.w("SOLS", getClass().getSimpleName() + ": update check failed: " + e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return new AppUpdateInfo(type, AppUpdateInfo.TargetApp.OWN_APP);
    }

    private String getInstalledVersion() {
        // Outside commercial mode, a non-empty custom version from the debug settings replaces the
        // real one, for both the request and the comparison.
        if (!SolsConfig.commercialMode()) {
            String custom = DebugModeUtils.getCustomApkVersion(mContext);
            if (custom != null && custom.length() > 0) {
                return custom;
            }
        }
        try {
            String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // A missing versionName or package counts as 0, which is older than any minimum with a
            // non-zero part, such as 1.0.
            return name == null ? "0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Compares dotted versions number by number: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        // Shorter versions are padded with zeros, so 1.2 equals 1.2.0; the first differing part
        // decides.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // Cuts each part at its first non-digit, so 3-beta counts as 3. A part with no leading
            // digit, one too large for an int, or a missing part counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("[^0-9].*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
