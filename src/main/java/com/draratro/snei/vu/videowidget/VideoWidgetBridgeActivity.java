/*
 * Reads the intent that launched it and forwards a storefront item selection to VideoWidgetService
 * as a select event carrying the item id. It then finishes inside onCreate, so it never stays
 * open.
 */
package com.draratro.snei.vu.videowidget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/*
 *
 * This activity is responsible for handling intents that launched from OS( such
 * as user interacons on widgets) and then creates required service to handle these.
 */
public class VideoWidgetBridgeActivity extends Activity {

    private static final String START_STORECLINET_HOME = "snpwidget_home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = null;

        VideoWidgetLog.d("SOLS", getClass().getSimpleName() + ":onCreate");

        super.onCreate(savedInstanceState);

        intent = this.getIntent();

        handleIntent(intent);

        this.finish();
    }

    private void handleIntent(Intent intent) {
        String action = null;

        if (intent == null) {
            return;
        }

        action = intent.getAction();
        // Only storefront-select intents are acted on. The item id is the data URI's authority, so
        // a URI whose authority is 12345 yields id 12345; a missing URI or an empty authority is
        // dropped.
        if (VideoWidgetConstants.INTENT_ACTION_STOREFRONT_SELECT.equals(action)) {
            Uri data = intent.getData();
            if (data == null){
                return;
            }
            String id = data.getAuthority();
            if ((id != null)&&(id.length()>0)) {
                startStoreActivity(id);
            }

        }
    }

    private void startStoreActivity(String id) {
        Intent serviceIntent = new Intent(this, VideoWidgetService.class);
        serviceIntent.setAction(VideoWidgetConstants.INTENT_ACTION_SELECT + id
                + System.currentTimeMillis());
        serviceIntent.putExtra(
                VideoWidgetConstants.INTENT_EXTRA_SELECT_EVENT,
                VideoWidgetConstants.SELECT_EVENT_OFFSHORECLICK);
        // The home id is not treated as a product, so it is logged as an error and no service is
        // started.
        if (START_STORECLINET_HOME.equals(id)) {
            VideoWidgetLog.e("SOLS", getClass().getSimpleName() + ":startStoreActivity: Wrong way!");
        } else {
            serviceIntent.putExtra(VideoWidgetConstants.INTENT_EXTRA_PRODUCT_ID, id);
            this.startService(serviceIntent);
        }
    }

}
