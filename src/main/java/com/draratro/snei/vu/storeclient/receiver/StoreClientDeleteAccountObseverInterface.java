/*
 * Callback pair that StoreClientDeleteAccountReceiver invokes on account deletion and account
 * update changes.
 */
package com.draratro.snei.vu.storeclient.receiver;

public interface StoreClientDeleteAccountObseverInterface {
    void notifyAccountDeleted();
    void notifyAccountChanged();
}
