/*
 * Fetches the root categories for the country of the current store session and reports them once
 * to an IListener. get() marks the instance started and calls getRootChild. That method reads the
 * country code from the store NativeSession and asks the retriever for the root categories,
 * leaving out those in the exclude list. The Handler built for each call routes the reply to
 * notifyComplete, which calls the listener and then clears mStarted.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.os.Handler;
import android.os.Message;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;

import java.util.ArrayList;
import java.util.List;

/***
 * The class to obtain the root category information for the country
 * of the current store session.
 */
public class StoreClientRootCategoryGetter
{
    private final StoreClientBrowseRetriever mRetriever;
    private final IListener mListener;
    private final ArrayList<String> mExcludeCategories;
    private boolean mStarted = false;
 
    public interface IListener
    {   
        void notifyRootCategoryGetComplete(int errorCode, List<BrowseMwListingResult> rootList);
    }

    public StoreClientRootCategoryGetter(IListener listener, StoreClientBrowseRetriever retriever, ArrayList<String> exclude) {
        mListener = listener;
        mRetriever = retriever;
        mExcludeCategories = exclude;
    }
    
    /**
     * Returns false if a fetch is already running; a new one can start only after the listener has
     * been notified.
     */
    public boolean get() {
        boolean ok = true;
        if (mStarted) {
            StoreClientConstants.errorLog(getClass().getSimpleName(), "Already started.");
            ok = false;
        }
        else
        {
            mStarted = true;
            getRootChild();
        }
        return ok;
    }

    private Handler createHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case 100:
                    notifyComplete((Integer) msg.obj, null);
                    break;
                // The obj of this message is taken as the category list and reported with code
                // 101.
                case 11:
                    List<BrowseMwListingResult> temp = (ArrayList<BrowseMwListingResult>)msg.obj;
                    notifyComplete(101, temp);
                    break;
                case 2:
                    // re-issue the request
                    getRootChild();
                    break;
                default:
                    break;
                }                 
            }
        };
        return handler;
    }

    /**
     * Runs again on each retry message, so the country code is read afresh from the session each
     * time.
     */
    private void getRootChild() {
        NativeSession nativeSession = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
        
        String countryCode = nativeSession.getAccountInfo().getCountryCode();    

        // get RootChild
        mRetriever.getRootChild(countryCode,mExcludeCategories, createHandler());
    }

    private void notifyComplete(int errCode, List<BrowseMwListingResult> rootCategory) {
        mListener.notifyRootCategoryGetComplete(errCode, rootCategory);
        mStarted = false;
    }
}
