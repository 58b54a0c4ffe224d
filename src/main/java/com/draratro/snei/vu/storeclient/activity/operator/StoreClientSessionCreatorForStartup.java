/*
 * Creates sessions at startup and, whenever a non-negative age is held, runs a service validity
 * check alongside session creation, holding back the session outcome until both have finished.
 * Each create call clears the three result fields, lets the base class start the session, then
 * starts the check. createUserSessionHandler swaps in InternalHandler, which parks a success flag
 * or an error while the check result is missing, and the checker's listener replays whatever was
 * parked once it arrives. Whichever of the two arrives second triggers the handling, so neither
 * order loses the outcome. An age of -1, as set by initialize, falls back to the base behaviour
 * throughout.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.os.Handler;

import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientValidityChecker;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

public class StoreClientSessionCreatorForStartup extends StoreClientSessionCreator
{

    /**
     * Session error that arrived before the validity result, kept so the validity listener can
     * replay it; null when none is pending.
     */
    private ResultForCreateSession mResultForCreateSession; 
    /**
     * Result of the latest validity check; null until its listener runs, and InternalHandler uses
     * it to decide whether to handle an outcome now or defer it.
     */
    private StoreClientValidityChecker.IListener.Result mResultForValidityCheck;
    /**
     * Set when session success arrives before the validity result; cleared once the listener
     * consumes it.
     */
    private boolean mSessionSucceeded;
    /**
     * Kept so the validity listener can replay a deferred error through the same handler that was
     * handed to the session.
     */
    private InternalHandler mInternalHandler;

    private String mCountryCode;
    private String mLanguage; 
    /**
     * A negative age turns off the validity check path in every override below.
     */
    private int mAge; 

    public StoreClientSessionCreatorForStartup(StoreClientApplication app, int id, IListener listener, boolean isStrictAccountCheckEnabled, String countryCode, String language, int age)
    {
        super(app, id, listener, isStrictAccountCheckEnabled);

        this.mResultForCreateSession = null;
        this.mResultForValidityCheck = null;

        this.mInternalHandler = null;

        this.mCountryCode = countryCode;
        this.mLanguage = language;
        this.mAge = age; 

    }

    @Override
    public boolean createSession()
    {
        // Clears outcomes left by an earlier attempt, so a stale result cannot release the new
        // session early.
        this.mResultForCreateSession = null;
        this.mSessionSucceeded = false;
        this.mResultForValidityCheck = null;

        boolean ret = super.createSession();

        // The check starts only after the base call returns, so the session outcome may come
        // before or after the check result; InternalHandler and the listener cover both orders.
        if (this.mAge >= 0)
        {
            this.checkServiceValidity();
        }

        return ret;

    }

    @Override
    public boolean createUserSession(String signInId, String password, boolean autoSignin, boolean savePasswd, boolean isManualInput)
    {
        // initialize sets the age to -1, so this path skips the validity check and
        // createUserSessionHandler returns the base handler.
        this.initialize();
        return super.createUserSession(signInId, password, autoSignin, savePasswd, isManualInput);
    }

    @Override
    public boolean createUserSession(String signInId, String password, boolean isManualInput)
    {
        // Only manual input discards the startup country, language and age; otherwise they are
        // kept and the check below still runs.
        if (isManualInput)
        {
            this.initialize();    
        }

        boolean ret = super.createUserSession(signInId, password, isManualInput);
                
        if (this.mAge >= 0)
        {
            this.checkServiceValidity();
        }
        
        return ret;

    }

    @Override
    public boolean createGuestSession(NativeSession.SessionType sessionType, String year, String month, String day, String countryCode, String language)
    {
        this.mResultForCreateSession = null;
        this.mSessionSucceeded = false;
        this.mResultForValidityCheck = null;

        // An automatic guest takes the passed country and language and a fixed age of 17, so the
        // check below always runs for it; other guest types keep the age already held, which may
        // be -1.
        if (sessionType == NativeSession.SessionType.AUTO_GUEST)
        {
            this.mCountryCode = countryCode;
            this.mLanguage = language;
            this.mAge = 17;

            this.mHandler = null;
        }
        
        boolean ret = super.createGuestSession(sessionType, year, month, day, countryCode, language);

        if (this.mAge >= 0)
        {
            this.checkServiceValidity();
        }

        return ret;
    }

    @Override
    public void release()
    {
        super.release();
        this.mInternalHandler = null;
    }

    @Override
    protected Handler createUserSessionHandler()
    {
        // With a non-negative age, a fresh InternalHandler is wrapped and its reference kept, so
        // deferred outcomes from this attempt route through it.
        if (this.mAge < 0)
        {
            return super.createUserSessionHandler();    
        }
        else
        {
            this.mInternalHandler = new InternalHandler();    
            return new InnerHandler(this.mInternalHandler);    
        }
    }

    @Override
    public void checkServiceValidity()
    {        
        if (this.mAge < 0)
        {
            super.checkServiceValidity();
        }
        else
        {
            // Any previous checker is released before a new one is taken from the application's
            // dealer.
            if (this.mValidityChecker != null)
            {
                this.mValidityChecker.release();
            }

            this.mResultForValidityCheck = null;
           	this.mValidityChecker = this.mApp.getNpDealer().getValidityChecker();
            
            StoreClientValidityChecker.IListener listener = new StoreClientValidityChecker.IListener()
            {
                @Override
                public void onCheckedValidity(StoreClientValidityChecker.IListener.Result result)
                {
                	// The result is stored before anything else, so InternalHandler sees it even
                	// when the rest of this callback is skipped.
                	StoreClientSessionCreatorForStartup.this.mResultForValidityCheck = result;

                    // A null checker means nothing is replayed; clearing the field below makes any
                    // repeated callback fall into this branch.
                    if (StoreClientSessionCreatorForStartup.this.mValidityChecker == null)
                    {
                        StoreClientLogger.d(StoreClientSessionCreatorForStartup.this, "check service validity is ignored");
                    }
                    else
                    {    
                    	StoreClientSessionCreatorForStartup.this.mValidityChecker = null;        

                    	if ( StoreClientSessionCreatorForStartup.this.mResultForCreateSession != null )
                    	{
                    		// Replays a deferred error: because the result was stored above,
                    		// onHandleSessionError now passes it to the base handling instead of
                    		// deferring it again.
                    		StoreClientSessionCreatorForStartup.this.mInternalHandler.onHandleSessionError(StoreClientSessionCreatorForStartup.this.mResultForCreateSession.error, StoreClientSessionCreatorForStartup.this.mResultForCreateSession.what );
                    	}

                    	// A session success that arrived first is handled now with the result.
                    	if ( StoreClientSessionCreatorForStartup.this.mSessionSucceeded )
                    	{
                    		// Cleared before handling so the success is handled only once.
                    		StoreClientSessionCreatorForStartup.this.mSessionSucceeded = false;
                    		StoreClientSessionCreatorForStartup.this.onHandleValidityCheck(result);
                    	}
                    }
                }
            };
            
            this.mValidityChecker.check(this.mApp, listener, this.mCountryCode, this.mLanguage, this.mAge); 
            
        }
    }

    /**
     * Returns to the state without startup data: age -1 makes every override fall back to the base
     * class, and the cleared results mean no deferred outcome carries over.
     */
    private void initialize()
    {
        this.mResultForCreateSession = null;
        this.mResultForValidityCheck = null;

        this.mInternalHandler = null;

        this.mCountryCode = null;
        this.mLanguage = null;
        this.mAge = -1;
        this.mSessionSucceeded = false;

       	this.mHandler = null;        
    }

    /**
     * Pair of a session error and its what code, held until the validity result allows it to be
     * handled.
     */
    private static class ResultForCreateSession
    {
        public final SessionError error; 
        public final int what;

        public ResultForCreateSession(SessionError error, int what)
        {
            this.error = error;
            this.what = what;
        }
    }

    /**
     * Session handler that gates each outcome on the validity result: handled at once when the
     * result is present, parked otherwise for the listener to replay.
     */
    private class InternalHandler extends UserSessionHandler
    {

        public InternalHandler()
        {
        }

        @Override
        protected StoreClientSessionCreator.IListener.Error onHandleSessionSuccess() 
        {
            //only check if service is valid or not
            if ( StoreClientSessionCreatorForStartup.this.mResultForValidityCheck != null )
            {
                StoreClientSessionCreatorForStartup.this.onHandleValidityCheck(StoreClientSessionCreatorForStartup.this.mResultForValidityCheck);
            }
            else
            {
                StoreClientSessionCreatorForStartup.this.mSessionSucceeded = true;
            }
            return null;
        }

        @Override
        protected void onHandleSessionError(SessionError error, int what)
        {
        	StoreClientLogger.e(this,"SOLS_Performance onHandleSessionError end");
        	// Example: an error arriving before the check result is stored as a
        	// ResultForCreateSession; when the result comes, the listener calls this method again
        	// and it takes this first branch.
        	if ( StoreClientSessionCreatorForStartup.this.mResultForValidityCheck != null )
        	{
        		super.onHandleSessionError(error, what);
        	}
        	else
        	{
        		StoreClientSessionCreatorForStartup.this.mResultForCreateSession = new ResultForCreateSession(error, what);
        	}
        }

    }

}
