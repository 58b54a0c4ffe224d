/*
 * Declares what a commerce engine offers: setup with a device token, app secret and secure flag,
 * password confirmation, task status and cancellation, release, purchase and content update.
 */
package com.draratro.snei.vu.commerce;

/**
 * Interface class of engine class inside CommerceUtil
 */
interface CommerceUtilEngine {

    public void initialize(String deviceToken, String appSecret,
            boolean secureCheck);

    public void setPasswordConfirmation(boolean isConfirmed);

    public void getPasswordConfirmation();

    public boolean isTaskProcessing();

    public void cancelTask();

    public void release();

    public void purchase(String contentId, String priceId, String isReplenishable);

    public void update(String contentIdList, boolean rightCheck);

}
