/*
 * Switches the running session to a guest session. operate tries a guest session with empty birth
 * date, country and language only when the dealer reports an auto-guest session; if the creator
 * answers GUESTINFO_REQUIRED, SwitchToGuestListener shows the date-of-birth dialog, whose confirm
 * button validates the date and retries with it plus the saved auto-guest country and language. An
 * invalid date shows an error dialog that leads back to the date picker, so the user stays in that
 * loop until a past date is confirmed or the picker is dismissed. Outcomes reach the handler
 * through onSwitchedToGuestSession, true on success and false on cancel.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientDialogInterfaceListenerWrapper;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

import java.util.Date;
import java.util.GregorianCalendar;

public class StoreClientSwitchToGuestSessionOperator<T extends StoreClientSwitchToGuestSessionOperator.IHandler> extends StoreClientSessionOperator<T>
{
	/**
	 * Default year for guest user
	 */
    public static final int GUEST_INPUT_DEFAULT_YEAR = 1990;
    
    /**
     * Default month for guest user
     */
    public static final int GUEST_INPUT_DEFAULT_MONTH = 1;
    
    /**
     * Default day for guest user
     */
    public static final int GUEST_INPUT_DEFAULT_DAY = 1;

    
    private static final int MONTH_OFFSET = 1; //DatePicker months are 0 based

    
    public StoreClientSwitchToGuestSessionOperator(StoreClientApplication app, Context context, T handler)
    {
        super(app, context, handler, 0);
    }

    @Override
    protected StoreClientSessionCreator doCreateSessionCreator(StoreClientApplication app, int id)
    {
        return new StoreClientSessionCreator(app, id, new SwitchToGuestListener(), true);
    }

    @Override
    public boolean operate()
    {
        // Returns false without starting anything when no auto-guest session is active; the empty
        // strings leave the birth date to be asked for if the creator reports GUESTINFO_REQUIRED.
        if (this.getApp().getNpDealer().isAutoGuestSession())
        {
            this.getCreator().createGuestSession(NativeSession.SessionType.GUEST, "", "", "", "", "");
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) 
    { 
        Dialog dialog = null;
        DialogId mappedId = DialogId.get(id);
        
        // Ids that DialogId does not map yield null; mapped ids other than the two handled here go
        // to the base operator.
        if (mappedId != null)
        {
            switch (mappedId)
            {            
                case DATE_OF_BIRTH:
                    dialog = this.createDobDialog(target);
                    break;

                case ERR_BIRTHDAY_INVALID:
                    dialog = this.createBirthdayInvalidDialog(target);
                    break;

                default:
                    dialog = super.onCreateDialogFragment(id, args, target);
                    break;
            }                
        }

        return dialog; 
    }

    private Dialog createDobDialog(SolsDialogFragment target)
    {
        // The picker is inflated without a parent because it becomes the dialog's view below.
        final DatePicker datePicker =  (DatePicker)LayoutInflater.from(this.getContext()).inflate(R.layout.storeclient_datepicker,null);
        // Starts at the default date; month 1 minus MONTH_OFFSET gives 0, which DatePicker reads
        // as January.
        datePicker.init(StoreClientSwitchToGuestSessionOperator.GUEST_INPUT_DEFAULT_YEAR,
        				StoreClientSwitchToGuestSessionOperator.GUEST_INPUT_DEFAULT_MONTH - StoreClientSwitchToGuestSessionOperator.MONTH_OFFSET, StoreClientSwitchToGuestSessionOperator.GUEST_INPUT_DEFAULT_DAY, null);
        

        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper()
        {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which)
            {
                // Every value other than BUTTON_POSITIVE, including the negative button, sends the
                // cancel message.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth(); // month - 0 based
                    int day = datePicker.getDayOfMonth();
                    
                    if (isBirthdayValid(year, month, day))
                    {
                        onShowProgressIndicator();
                        // Example: picking 5 March 2000 gives month 2, sent as year "2000", month
                        // "3", day "5", together with the country and language saved for auto
                        // guests.
                        getCreator().createGuestSession(NativeSession.SessionType.GUEST, 
                                String.valueOf(year), String.valueOf(month + MONTH_OFFSET), String.valueOf(day),
                                SolsSettingsMgr.getCountryCodeForAutoGuest(getContext()),
                                SolsSettingsMgr.getLanguageForAutoGuest(getContext()));
                    }
                    else
                    {
                        showDialog(DialogId.ERR_BIRTHDAY_INVALID);
                    }
                }
                else //Cancel
                {
                    sendCancelMessage();
                }
            }            
        };

        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this.getContext(), target);
        
        builder.setTitle(R.string.sols_strings_dob_prompt_input_txt);
        builder.setPositiveButton(R.string.sols_strings_button_continuing_txt, listener);
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, listener);
        // One listener serves both buttons and a cancel, telling them apart by which.
        builder.setOnCancelListener(listener);
        builder.setView(datePicker);        

        return builder.create();
    }

    private Dialog createBirthdayInvalidDialog(SolsDialogFragment target)
    {
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper()
        {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which)
            {
                // Every button or cancel returns to the date-of-birth dialog; which is ignored.
                showDialog(DialogId.DATE_OF_BIRTH);      
            }
            
        };
        
        return this.createAlertDialog(R.string.sols_strings_error_birthday_not_correct_dialog_title_txt, R.string.sols_strings_error_birthday_not_correct_txt, listener, listener, target);
    }

    /**
     * Valid only when midnight of the chosen date, in the default time zone, is strictly before
     * now: today passes and any later day fails. GregorianCalendar takes the same 0-based month as
     * DatePicker, so no offset is applied here.
     */
    private boolean isBirthdayValid(int year, int month, int day)
    {
        boolean isValid = false;
        Date current = new Date(System.currentTimeMillis());        
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        Date date = calendar.getTime();
        
        if (date.before(current))
        {
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * Reports the guest switch outcome to the handler; errors not listed below keep the base
     * listener's handling.
     */
    protected class SwitchToGuestListener extends UserSessionListener
    {
        protected SwitchToGuestListener()
        {
        }

        @Override
        protected void doHandleSucceeded()
        {
            StoreClientSwitchToGuestSessionOperator.this.onHideProgressIndicator();
            // Saved auto-guest info is cleared once a guest session succeeds.
            SolsSettingsMgr.resetAutoGuestInfo(StoreClientSwitchToGuestSessionOperator.this.getContext());
            StoreClientSwitchToGuestSessionOperator.this.getHandler().onSwitchedToGuestSession(true);
        }

        @Override
        protected void doHandleCancelled()
        {
            StoreClientSwitchToGuestSessionOperator.this.onHideProgressIndicator();
            StoreClientSwitchToGuestSessionOperator.this.getHandler().onSwitchedToGuestSession(false);
        }

        @Override
        public void onHandleError(StoreClientSessionCreator.IListener.Error error)
        {
            StoreClientSwitchToGuestSessionOperator.this.onHideProgressIndicator();

            switch (error)
            {
                // The base handling is skipped here; the birth date dialog takes over and a
                // confirmed date retries the session.
                case GUESTINFO_REQUIRED:
                    showDialog(DialogId.DATE_OF_BIRTH);
                    break;
    
                case DIFFERENT_ACCOUNT_COUNTRY:
                case DIFFERENT_ACCOUNT_AGE:
                    // Clears the saved auto-guest info, as on success, before the base handling.
                    SolsSettingsMgr.resetAutoGuestInfo(StoreClientSwitchToGuestSessionOperator.this.getContext());
                    super.onHandleError(error);
                    break;
                    
                default:
                    super.onHandleError(error);
                    break;
                
            }
        }
    }

    /**
     * Callback interface for the handler; the flag is true when the guest switch succeeded and
     * false when it was cancelled.
     */
    public static interface IHandler extends StoreClientSessionOperator.IHandler
    {
        void onSwitchedToGuestSession(boolean isOriginalSessionValid);
    }
}
