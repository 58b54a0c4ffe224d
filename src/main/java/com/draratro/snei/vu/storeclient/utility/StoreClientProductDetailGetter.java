/*
 * Fetches one product's details through StoreClientBrowseRetriever and reports the outcome once to
 * a Listener. A request starts either from a known product id (getProductInfo) or from a content
 * or file id that the retriever resolves (getProductInfoWithConvert). Each path passes a fresh
 * Handler whose messages end in notifyComplete. mStarted lets only one request run at a time, and
 * notifyComplete clears it after the listener has been called. The Handlers are created on the
 * caller's thread, so that thread needs a Looper, and the results arrive on it.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.os.Handler;
import android.os.Message;

import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;

import java.util.ArrayList;

public class StoreClientProductDetailGetter
{
    private Listener mListener = null;
    private StoreClientBrowseRetriever mRetriever = null;
    /**
     * Kept so that the retry branch of the product handler can resend the same id; the convert
     * path sets it to null.
     */
    private String mProductId = null;
    private boolean mStarted = false;
    
    public interface Listener
    {
        public void notifyProductGetComplete(int errorCode, BrowseMwProduct result);
    }
    
    public StoreClientProductDetailGetter(Listener listener, StoreClientBrowseRetriever retriever) {
        mListener = listener;
        mRetriever = retriever;
    }

    /**
     * Returns false without touching the retriever if a request is already running. With
     * isClearCache true, the cached product entry for this id is cleared before the fetch is
     * issued.
     */
    public synchronized boolean getProductInfo(String productId, boolean isClearCache) {
        boolean ok = true;
        if (mStarted) {
            StoreClientConstants.errorLog(getClass().getSimpleName(), "Already started.");
            ok = false;
        }
        else
        {
            mStarted = true;
            mProductId = productId;
            if(isClearCache)    mRetriever.clearCache(StoreClientBrowseRetriever.ClearType.PRODUCT, mProductId);
            
            mRetriever.getProductInfo(mProductId, createGetProductHandler());
        }
        return ok;
    }
    
    public synchronized boolean getProductInfoWithConvert(String contentId, String fileId) {
        return getProductInfoWithConvert(contentId, fileId, false);
    }
    
    public synchronized boolean getProductInfoWithConvert(String contentId, String fileId, boolean isClearCache) {       
        boolean ok = false;
        
        if (mStarted) {
            StoreClientConstants.errorLog(getClass().getSimpleName(), "Already started.");
        }
        else
        {
            // At least one id must be non-empty. For example, contentId "" with fileId null fails
            // here: the parameters are logged and false is returned with mStarted still false.
            if ((contentId != null && contentId.length() > 0) ||
                (fileId != null && fileId.length() > 0)) {
                mStarted = true;
                mProductId = null;
                mRetriever.findProductId(contentId, fileId, isClearCache, createFindProductIdsHandler());
                ok = true;
            }
            else
            {
                StoreClientConstants.errorLog(getClass().getSimpleName(), "ParamError. contentId = " + contentId + ", finleId = " + fileId);
            }
        }
        return ok;
    }
    
    private Handler createGetProductHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                // Message 100 carries an Integer error code in obj, which is forwarded with no
                // product.
                case 100:
                    notifyComplete((Integer)msg.obj, null);
                    break;
                case 15:
                    BrowseMwProduct productInfo = (BrowseMwProduct)msg.obj;
                    // A success message with a null product is reported as 107 instead of 101.
                    if (productInfo == null) {
                        StoreClientConstants.errorLog(getClass().getSimpleName(), "A value from getProductInfo() of NativeAPI is unjust. Unjust product id = " + mProductId);
                        notifyComplete(107, null);
                        break;
                    }
                    notifyComplete(101, productInfo);
                    break;
                case 2:
                    // re-issue the request
                    mRetriever.getProductInfo(mProductId, createGetProductHandler());
                    break;
                default:
                    break;
                }
            }
        };
        return handler;
    }

    private Handler createFindProductIdsHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                case 100:
                {
                    notifyComplete((Integer) msg.obj, null);
                    break;
                }
                case 2:
                {
                    // re-issue the request with the arguments handed back
                    ArrayList<Object> arg = (ArrayList<Object>)msg.obj;
                    // The first element must be the Integer 21; elements 1 to 3 are resent as
                    // contentId, fileId and the clear-cache flag, so [21, "c1", null, false]
                    // repeats findProductId("c1", null, false, ...). Any other first value drops
                    // the retry, and no completion is reported.
                    if ((Integer)(arg.get(0)) == 21) {
                        mRetriever.findProductId((String)arg.get(1), (String)arg.get(2), (Boolean)arg.get(3), createFindProductIdsHandler());
                    }
                    break;
                }
                case 21:
                {
                    if(msg.obj == null) {
                        notifyComplete(107, null);
                        break;
                    }
                    BrowseMwProduct product = (BrowseMwProduct)msg.obj;
                    notifyComplete(101, product);
                    break;
                }
                default:
                    break;
                }
            }
        };
        return handler;
    }

    /**
     * The listener runs before mStarted is cleared, so a new request started from inside the
     * callback is refused as already started.
     */
    private synchronized void notifyComplete(int errCode, BrowseMwProduct productInfo) {
        mListener.notifyProductGetComplete(errCode, productInfo);
        mStarted = false;
    } 
}
