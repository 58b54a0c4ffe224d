/*
 * Switches a guest session back to a user session. operate acts only when the dealer reports a
 * guest session, asking the creator for a user session with empty sign-in id and password and no
 * manual input, and returns whether it started one. SwitchListener hides the progress indicator
 * and calls onSwitchedToUserSession with true on success and false on cancel; errors keep the base
 * listener's handling.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.content.Context;

import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

public class StoreClientSwitchToUserSessionOperator extends StoreClientSessionOperator<StoreClientSwitchToUserSessionOperator.IHandler>
{
    public StoreClientSwitchToUserSessionOperator(StoreClientApplication app, Context context, StoreClientSwitchToUserSessionOperator.IHandler handler)
    {
        super(app, context, handler, 0);
    }

    @Override
    protected StoreClientSessionCreator doCreateSessionCreator(StoreClientApplication app, int id)
    {
        return new StoreClientSessionCreator(app, id, new SwitchListener(), true);
    }

    @Override
    public boolean operate()
    {
        boolean ret = false;
        // Returns false without touching the creator when the current session is not a guest
        // session.
        if (this.getApp().getNpDealer().isGuestSession())
        {
            this.getCreator().createUserSession("", "", false);
            ret = true;
        } 

        return ret;
    }

    public static interface IHandler extends StoreClientSessionOperator.IHandler
    {
        void onSwitchedToUserSession(boolean isOriginalSessionValid);
    }

    private class SwitchListener extends UserSessionListener
    {
        private SwitchListener()
        {
        }

        @Override
        protected void doHandleSucceeded()
        {
            StoreClientSwitchToUserSessionOperator.this.onHideProgressIndicator();
            StoreClientSwitchToUserSessionOperator.this.getHandler().onSwitchedToUserSession(true);
        }

        @Override
        protected void doHandleCancelled()
        {
            StoreClientSwitchToUserSessionOperator.this.onHideProgressIndicator();
            StoreClientSwitchToUserSessionOperator.this.getHandler().onSwitchedToUserSession(false);
        }
    }
}
