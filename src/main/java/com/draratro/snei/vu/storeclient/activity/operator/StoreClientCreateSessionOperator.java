package com.draratro.snei.vu.storeclient.activity.operator;

import android.content.Context;

import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

/**
 * Manage auto-sign-in processing.
 */
public class StoreClientCreateSessionOperator extends StoreClientSessionOperator<StoreClientCreateSessionOperator.IHandler> {

    /**
     * When true, every session error reaches the base listener as UNKNOWN, whatever the real
     * cause.
     */
    private final boolean mAllErrorHandledAsUnknown;

    /**
     * Construct the class.
     * Perform initialization.
     * <p/>
     * allErrorHandledAsUnknown makes any error handled as "other unknown errors".
     *
     * @param application - the application
     * @param context   - the access context of the application
     * @param handler   - handler to transmit this operation
     */
    public StoreClientCreateSessionOperator(final StoreClientApplication application, final Context context, final IHandler handler, final boolean allErrorHandledAsUnknown) {
        super(application, context, handler, 0);

        mAllErrorHandledAsUnknown = allErrorHandledAsUnknown;
    }

    /**
     * Create the logic layer object to auto-sign-in.
     */
    protected StoreClientSessionCreator doCreateSessionCreator(final StoreClientApplication application, final int requestCodeBase) {
        // Results of auto-sign-in arrive at AutoSelectListener.
        return new StoreClientSessionCreator(application, requestCodeBase, new AutoSelectListener(), true);
    }

    /**
     * Start auto-sign-in.
     *
     * @return - true in every case
     */
    @Override
    public boolean operate() {

        // No credentials are passed, unlike createCamSession in the password operator.
        getCreator().createSession();

        return true;
    }

    /**
     * Response listener of auto-sign-in processing.
     */
    private class AutoSelectListener extends UserSessionListener {
        @Override
        protected void doHandleSucceeded() {

            // The progress indicator is hidden before the result is reported.
            onHideProgressIndicator();
            getHandler().onCreatedSession(true);
        }

        @Override
        protected void doHandleCancelled() {
            onHideProgressIndicator();
            getHandler().onCreatedSession(false);
        }

        @Override
        public void onHandleError(StoreClientSessionCreator.IListener.Error errorId) {

            StoreClientSessionCreator.IListener.Error error = errorId;
            if (mAllErrorHandledAsUnknown) {
                // The original error code is dropped entirely, not kept alongside UNKNOWN.
                error = StoreClientSessionCreator.IListener.Error.UNKNOWN;
            }

            // Dialog selection for the resulting error is left to UserSessionListener.
            super.onHandleError(error);
        }
    }

    /**
     * Interface to represent the final result of this class.
     */
    public interface IHandler extends StoreClientSessionOperator.IHandler {

        /**
         * Receiver of auto-sign-in results.
         *
         * @param succeeded - True if auto-sign-in has succeeded
         */
        void onCreatedSession(final boolean succeeded);
    }
}
