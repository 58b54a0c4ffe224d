/*
 * Receives a deep link intent, asks DeepLinkParser what it points to, and launches the matching
 * store client screen through an implicit intent. It then finishes itself, so it never stays on
 * screen. Invalid links and a missing uri show a failure toast and fall back to the home screen.
 * Every non-null uri is reported as an analytics event.
 */
package com.draratro.snei.vu.common.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.tracker.GASessionManager;

public class DeepLinkBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GASessionManager.getInstance().trackPageView("deeplink/bridge", this);
        Uri uri = getIntent().getData();
        handleUri(uri);
        // finish follows dispatch directly because the started screen opens in its own task and
        // does not need this activity.
        this.finish();
    }

    private void handleUri(Uri uri) {
        DeepLinkParser parser = new DeepLinkParser();
        String action = null;

        if (uri != null) {
            // For SHOW_DETAIL the product id comes from this same parser instance, which stored it
            // during parseUri.
            switch(parser.parseUri(uri)) {
                case SHOW_DETAIL:
                    String productId = parser.getProductId();
                    startStoreClientDetail(productId);
                    action = "Detail";
                    break;

                case SHOW_HOME:
                    startStoreClientHome();
                    action = "Home";
                    break;

                case UNEXPECTED_PATH:
                case UNEXPECTED_QUERY_PARAM:
                case INVALID:
                    handleException();
                    action = "Received invalid url";
                    break;

                default:
                    break;
            }
            // Only the invalid-url event carries the full uri as its label. A null uri takes the
            // else branch and shows the failure without any event.
            if (action != null) {
                if (action.equals("Received invalid url")) {
                    GASessionManager.getInstance().trackEvent("Launched from deeplink", action, uri.toString());
                } else {
                    GASessionManager.getInstance().trackEvent("Launched from deeplink", action);
                }
            }
        } else {
            handleException();
        }
    }

    private void startStoreClientDetail(String productId) {
        if (productId != null) {
            SolsLog.d("SOLS", getClass().getSimpleName()
                    + ": start StoreClient DetailView with " + productId);

            Intent actionIntent = new Intent();
            actionIntent.putExtra("PRODUCT_ID", productId);
            actionIntent.setAction("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL");
            actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK together with MULTIPLE_TASK opens the target in a fresh task even when one
            // already exists for it.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(actionIntent);
        } else {
            // A null id is treated like an invalid link: toast, then the home screen.
            handleException();
        }
    }

    private void startStoreClientHome() {
        SolsLog.d("SOLS", getClass().getSimpleName()
                + ": start StoreClient Home");

        Intent actionIntent = new Intent();
        actionIntent.setAction("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_HOME");
        actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(actionIntent);
    }

    private void handleException() {
        SolsLog.d("SOLS", getClass().getSimpleName() + ": Unsupported link");
        Toast.makeText(this,
                R.string.sols_strings_toast_deep_link_receive_failed_txt,
                Toast.LENGTH_LONG).show();
        // Every failure path ends on the store home screen, so some screen is always opened.
        startStoreClientHome();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing prevents a second finish call, because onCreate has normally already
        // finished the activity before the first pause.
        if (!this.isFinishing()) {
            this.finish();
        }
    }
}
