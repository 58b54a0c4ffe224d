package com.draratro.snei.vu.common.sessionmanager;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClient.ApiType;
import com.draratro.snei.np.nativeclient.NativeClient.ServiceEntity;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.AcceptEula;
import com.draratro.snei.np.nativeclient.api.Authenticate;
import com.draratro.snei.np.nativeclient.api.CreateGuestSession;
import com.draratro.snei.np.nativeclient.api.CreateSession;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.vu.common.GeoFilterHandler;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.deviceidutil.DuidGenerator;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr.DateStrings;
import com.draratro.snei.vu.tracker.GASessionManager;
import com.draratro.snei.vu.tracker.GATrackerConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Class NativeSessionMgr.
 */
public final class NativeSessionMgr {

    /**
     * The Constant DEFAULT_GUEST_AGE : DEFAULT GUEST AGE.
     */
    public static final int DEFAULT_GUEST_AGE = 17;

    /**
     * The month offset.
     */
    public static final int MONTH_OFFSET = 1;

    /**
     * The Enum ServiceType.
     */
    public enum ServiceType {
        VIDEO,
        MUSIC,
        COMIC,
        GAME
    }

    /**
     * This instance is created on first use by getInstance.
     */
    private static NativeSessionMgr mOwnInstance;
    /**
     * currentSession appends a session only when no entry has the same client type. All access to
     * the list takes the list's own lock.
     */
    private List<NativeSession> mSessionList;
    private SessionMgrAuthHandler mAuthHandler;
    private SessionMgrGuestInfoHandler mGuestInfoHandler;
    /**
     * This caches the value from DuidGenerator after its first non-null result.
     */
    private String mConsoleID;

    /**
     * The STORE session is present from the start. Other types are added on demand by
     * currentSession.
     */
    private NativeSessionMgr() {

        /* default session */
        final NativeSession storeSession = new NativeSession(ApiType.STORE);

        /* create Session List */
        this.mSessionList = new ArrayList<NativeSession>();
        this.mSessionList.add(storeSession);

        // The guest handler is not created here because it needs a Context. Each method that uses
        // it creates it on first use.
        this.mAuthHandler = new SessionMgrAuthHandler();
    }

    /**
     * Gets the single instance of NativeSessionMgr.
     *
     * @return single instance of NativeSessionMgr
     */
    public static synchronized NativeSessionMgr getInstance() {
        // Creation runs under the class lock, so only one instance is ever built.
        if (mOwnInstance == null) {
            mOwnInstance = new NativeSessionMgr();
        }

        return mOwnInstance;
    }

    /**
     * Gets the Date Of Birth for auto guest.
     *
     * @return the Date Of Birth for auto guest
     */
    public static DateStrings getDobForAutoGuest() {
        // Calendar.add moves back whole years and clamps the day when the target month is shorter,
        // so 29 February becomes 28 February in a non-leap year.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -DEFAULT_GUEST_AGE);
        final DateStrings dob = new DateStrings(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + MONTH_OFFSET,
                cal.get(Calendar.DAY_OF_MONTH));
        return dob;
    }

    /**
     * Creates the user session.
     * Use saved credential information.
     *
     * @param context the context
     * @param username the username
     * @param password the password
     * @param isManualInput true if manual sign in page for information input
     * @return the sessionError
     */
    public synchronized SessionError createUserSession(final Context context,
            final String username, final String password, final boolean isManualInput) {

        // savePasswd is derived from whether a password is already stored, so the current
        // save-password choice carries over to the next sign-in.
        boolean savepassword = false;
        final boolean autoSignin = SolsSettingsMgr.getAutoSigninSetting(context);
        if (!SolsSettingsMgr.getSignInPasswd(context, false).isEmpty()) {
            savepassword = true;
        }

        return createUserSession(context, username, password, autoSignin, savepassword, isManualInput);
    }

    /**
     * Creates the user session.
     *
     * @param context the context
     * @param username the username
     * @param password the password
     * @param autoSignIn auto sign in flag
     * @param savePasswd save password flag
     * @param isManualInput true if manual sign in page for information input
     * @return the sessionError
     */
    public synchronized SessionError createUserSession(final Context context,
            final String username, final String password,
            final boolean autoSignIn, final boolean savePasswd, final boolean isManualInput) {

        final ApiType apiType = ApiType.STORE;
        String usrID = null;
        String pwd = null;

        // Manual input is checked only for null, so empty strings reach the server. Stored
        // credentials must be non-empty and auto sign-in must be on.
        if (isManualInput) {
            if ((username == null) || (password == null)) {
                return SessionError.INVALID_ACCOUNT_ERROR;
            }
            usrID = username;
            pwd = password;
        } else {
            usrID = SolsSettingsMgr.getSignInID(context);
            pwd = SolsSettingsMgr.getSignInPasswd(context);
            if ((usrID == null) || (usrID.length() == 0) || (pwd == null)
                    || (pwd.length() == 0) || !SolsSettingsMgr.getAutoSigninSetting(context)) {
                return SessionError.MANUAL_SIGN_IN_REQUIRED;
            }
        }

        final String consoleID = getConsoleID(context);
        if (consoleID == null) {
            printErrorLog("consoleId is null in createUserSession-1");
            return SessionError.UNKNOWN_ERROR;
        }

        // In this overload the gateway is checked before the session is created. The two
        // ServiceType overloads below create the session first, because their service ID is read
        // from the new session.
        SessionError err = mAuthHandler.processAuthGatewayApi(context, usrID, pwd, consoleID,
                SolsConfig.getServiceId(context), SessionMgrConstants.SERVICE_ENTITY);
        if (SessionError.SUCCESS != err) {
            // Even when reapproval is needed, the credentials are stored so that acceptEula can
            // later read them from settings. Stored account info is reused only when the same user
            // ID was saved before. A failure to save is only logged, and the reapproval error is
            // still returned.
            if (SessionError.EULA_REAPPROVAL_REQUIRED == err) {
                AccountInfoTLV accountInfo = null;
                try {
                    final String oldUserID = SolsSettingsMgr.getSignInID(context);
                    if (usrID.equals(oldUserID)) {
                        accountInfo = currentSession(apiType).getAccountInfo();
                    }
                    saveCredentialData(context, usrID, pwd, autoSignIn, savePasswd, accountInfo);
                } catch (final IOException e) {
                    printExceptionLog(e);
                }
            } else if (SessionError.UNKNOWN_ERROR == err) {
                // Only an unknown gateway error is remapped. Every other gateway error is returned
                // as it is.
                err = SessionMgrUtility.convertNetworkErrorIfOutOfRange(context);
            }
            return err;
        }

        /* Create User Session */
        err = doCreateSession(context, SessionMgrConstants.DEFAULT_SERVICE_TYPE, usrID, pwd, autoSignIn, savePasswd);
        if (SessionError.SUCCESS == err) {
            /* GA log signed in */
            GASessionManager.getInstance().setCustomDimension(
                    GATrackerConstants.CustomDimension.Index.REPEAT_USERS,
                    "signed");
        }

        return err;
    }

    /**
     * Creates the user session.
     *
     * @param context the context
     * @param username the username
     * @param password the password
     * @param serviceType the service type
     * @param serviceInfoSupplier the service id supplier
     * @return the sessionError
     */
    public synchronized SessionError createUserSession(final Context context,
            final String username, final String password, final ServiceType serviceType,
            final SessionMgrServiceInfoSupplier serviceInfoSupplier) {
        final ApiType apiType = ApiType.STORE;

        if (username == null || password == null) {
            return SessionError.INVALID_ACCOUNT_ERROR;
        }

        if (serviceInfoSupplier == null) {
            printErrorLog("serviceInfoSupplier is null");
            return SessionError.UNKNOWN_ERROR;
        }

        /* Create User Session */
        SessionError err = doCreateSession(context, serviceType, username, password);
        if (SessionError.SUCCESS == err) {

            /* create AuthGatewayApi session */
            final String serviceID = serviceInfoSupplier.getServiceID(currentSession(apiType));
            final String consoleID = getConsoleID(context);
            if (consoleID == null) {
                printErrorLog("consoleId is null in createUserSession-2");
                return SessionError.UNKNOWN_ERROR;
            }
            err = mAuthHandler.processAuthGatewayApi(context, username, password, consoleID,
                    serviceID, getServiceEntity(serviceType));
            // If the gateway refuses, the STORE session that was just created is closed, so the
            // caller is not left with a half-established sign-in.
            if (SessionError.SUCCESS != err) {
                /* establishment of close session */
                closeSession(apiType);
            }
            /* GA log signed in */
            GASessionManager.getInstance().setCustomDimension(
                    GATrackerConstants.CustomDimension.Index.REPEAT_USERS,
                    "signed");
        }

        return err;
    }

    /**
     * Create a guest session.
     *
     * @param context the context
     * @return the sessionError
     */
    public synchronized SessionError createGuestSession(final Context context) {

        // Created on first use because the handler needs a Context.
        if (mGuestInfoHandler == null) {
            mGuestInfoHandler = new SessionMgrGuestInfoHandler(context);
        }

        SessionError e;
        if (!mGuestInfoHandler.isSetGuestInfo()) {
            e = SessionError.GUEST_INFORMATION_REQUIRED;
        } else {
            NativeSession.SessionType sessiontype;
            String year = null;
            String month = null;
            String day = null;
            // A stored birthday selects a normal guest built from the handler's date. Without one,
            // the session is an auto guest and the date is filled in later.
            if (SolsSettingsMgr.getBirthday(context) != null) {
                sessiontype = NativeSession.SessionType.GUEST;
                year = mGuestInfoHandler.getBirthtYear();
                month = mGuestInfoHandler.getBirthtMonth();
                day = mGuestInfoHandler.getBirthtDay();
            } else {
                sessiontype = NativeSession.SessionType.AUTO_GUEST;
            }

            final String country = mGuestInfoHandler.getCountry();
            final String language = mGuestInfoHandler.getLanguage();
            e = createGuestSession(context,
                    sessiontype,
                    year,
                    month,
                    day,
                    country,
                    language);
        }

        return e;
    }

    /**
     * Create a guest session.
     *
     * @param context the context
     * @param sessionType the guest session type to be create
     * @param year the birthday year
     * @param month the birthday month
     * @param day the birthday day
     * @param country the country
     * @param language the language
     * @return the sessionError
     */
    public synchronized SessionError createGuestSession(final Context context,
            final NativeSession.SessionType sessionType,
            final String year, final String month, final String day,
            final String country, final String language) {

        final ApiType apiType = ApiType.STORE;
        /* get guest information */
        String y = year;
        String m = month;
        String d = day;

        // For an auto guest, any year, month and day passed in are replaced by the date from
        // getDobForAutoGuest.
        if (sessionType == NativeSession.SessionType.AUTO_GUEST) {
            final DateStrings dob = getDobForAutoGuest();
            y = dob.year;
            m = dob.month;
            d = dob.day;
        }

        if (mGuestInfoHandler == null) {
            mGuestInfoHandler = new SessionMgrGuestInfoHandler(context);
        }

        SessionError e;
        // A false result means the guest data was refused, and nothing is sent to the server.
        if (!mGuestInfoHandler.resetGuestInfo(y, m, d, country, language)) {
            e = SessionError.GUEST_INFORMATION_REQUIRED;
        } else {
            /* Create Guest Session */
            try {
                final NativeClient nativeclient = currentSession(apiType).getNativeClient(context);
                final String consoleID = getConsoleID(context);
                if (consoleID == null) {
                    printErrorLog("consoleId is null in createGuestSession");
                    return SessionError.UNKNOWN_ERROR;
                }

                final CreateGuestSession api = NativeClientAPI.createGuestSession(nativeclient,
                        "16", country, language, y, m, d, consoleID);

                // Element 1 of the response is the part that checkResponse validates. Any other
                // value ends the call with UNKNOWN_ERROR.
                if (!SessionMgrUtility.checkResponse(api.getResponse()[1])) {
                    printErrorLog("Unknown Response");
                    return SessionError.UNKNOWN_ERROR;
                }

                // The geo check runs after the server session exists but before setSessionInfo. A
                // refused location therefore leaves the previous session fields untouched.
                e = executeCountryCheck(country, context);
                if (e != SessionError.SUCCESS) {
                    printErrorLog("Country Check error. Result = " + e);
                    return e;
                }

                final TLVParser parser = api.getParser();
                setSessionInfo(currentSession(apiType),
                        nativeclient,
                        sessionType,
                        parser);

                // Auto guests save only a marker. A normal guest also stores the account info that
                // setSessionInfo just set.
                if (sessionType == NativeSession.SessionType.AUTO_GUEST) {
                    mGuestInfoHandler.saveAutoGuestData();
                } else {
                    /* save guest information */
                    mGuestInfoHandler.saveGuestData(currentSession(apiType).getAccountInfo());
                }
            } catch (final NativeServerException exception) {
                printNativeServerExceptionLog(exception);
                // Only a server-side error resets the session fields. Network, HTTP and parse
                // errors leave them as they were.
                releaseSessionInfo(currentSession(apiType));
                return SessionMgrUtility.convertExceptionCodeToError(exception.getCode());
            } catch (final HttpResponseException exception) {
                printHttpResponseExceptionLog(exception);
                return SessionMgrUtility.convertHttpResponseToError(exception.getReasonCode()
                        .getCode());
            } catch (final NativeClientException exception) {
                printExceptionLog(exception);
                return SessionMgrUtility.convertNetworkErrorIfOutOfRange(context);
            } catch (final UndefinedServerException exception) {
                printExceptionLog(exception);
                return SessionError.UNKNOWN_ERROR;
            } catch (final IllegalArgumentException exception) {
                printExceptionLog(exception);
                return SessionError.UNKNOWN_ERROR;
            } catch (final IOException exception) {
                printExceptionLog(exception);
                return SessionError.UNKNOWN_ERROR;
            }

            /* GA log guest */
            String demensionValue;
            if (sessionType == NativeSession.SessionType.AUTO_GUEST) {
                demensionValue = "auto_guest";
            } else {
                demensionValue = "guest";
            }
            GASessionManager.getInstance().setCustomDimension(
                    GATrackerConstants.CustomDimension.Index.REPEAT_USERS,
                    demensionValue);
            e = SessionError.SUCCESS;
        }

        return e;
    }

    /**
     * Create a session automatically selected according to the state.
     *
     * @param context the context
     * @return the sessionError
     */
    public SessionError createSessionAutoSelect(final Context context) {
        SessionError err;

        final String usrID = SolsSettingsMgr.getSignInID(context);
        final String pwd = SolsSettingsMgr.getSignInPasswd(context);
        // The guest session is used only when both the stored ID and the stored password are
        // missing or empty. Either one alone sends the user to the sign-in path.
        if (((usrID == null) || (usrID.length() <= 0))
                && ((pwd == null) || (pwd.length() <= 0))) {
            /* Create Guest Session */
            err = createGuestSession(context);
        } else {
            if (SolsSettingsMgr.getAutoSigninSetting(context)) {
                /* Create User Session */
                err = createUserSession(context, null, null, false);
            } else {
                err = SessionError.MANUAL_SIGN_IN_REQUIRED;
            }
        }

        return err;
    }

    /**
     * Creates the Registration Session.
     *
     * @param context the context
     * @return the sessionError
     */
    public SessionError createRegSession(final Context context) {
        return SessionError.UNKNOWN_ERROR;
    }

    /**
     * Creates the Camera Session.
     *
     * @param context the context
     * @param username the username
     * @param password the password
     * @return the sessionError
     */
    public synchronized SessionError createCamSession(final Context context,
            final String username, final String password) {
        final ApiType apiType = ApiType.CAM;

        final String consoleID = getConsoleID(context);
        if (consoleID == null) {
            printErrorLog("consoleId is null in createCamSession-1");
            return SessionError.UNKNOWN_ERROR;
        }

        // Same order as the four-argument user sign-in: first the gateway, then authenticate on
        // the CAM client.
        SessionError err = mAuthHandler.processAuthGatewayApi(context, username, password, consoleID,
                SolsConfig.getServiceId(context), SessionMgrConstants.SERVICE_ENTITY);
        if (SessionError.SUCCESS != err) {
            if (SessionError.EULA_REAPPROVAL_REQUIRED == err) {
                AccountInfoTLV accountInfo = null;
                try {
                    final String oldUserID = SolsSettingsMgr.getSignInID(context);
                    if (username.equals(oldUserID)) {
                        accountInfo = currentSession(apiType).getAccountInfo();
                    }
                    // This overload keeps the stored auto sign-in and save-password choices and
                    // only replaces the credentials and account info.
                    saveCredentialData(context, username, password, accountInfo);
                } catch (final IOException e) {
                    printExceptionLog(e);
                }
            }
            return err;
        }

        /* Create Session */
        err = authenticate(context,
                SessionMgrConstants.DEFAULT_SERVICE_TYPE,
                apiType,
                username,
                password);

        return err;
    }

    /**
     * Creates the Camera Session.
     *
     * @param context the context
     * @param username the username
     * @param password the password
     * @param serviceType the service type
     * @param serviceInfoSupplier the service id supplier
     * @return the sessionError
     */
    public synchronized SessionError createCamSession(final Context context,
            final String username, final String password, final ServiceType serviceType,
            final SessionMgrServiceInfoSupplier serviceInfoSupplier) {
        final ApiType apiType = ApiType.CAM;

        if (serviceInfoSupplier == null) {
            printErrorLog("serviceInfoSupplier is null");
            return SessionError.UNKNOWN_ERROR;
        }

        /* Create Session */
        SessionError err = authenticate(context,
                serviceType,
                apiType,
                username,
                password);

        if (SessionError.SUCCESS == err) {
            /* create session */
            final String serviceID = serviceInfoSupplier.getServiceID(currentSession(apiType));
            final String consoleID = getConsoleID(context);
            if (consoleID == null) {
                printErrorLog("consoleId is null in createCamSession-2");
                return SessionError.UNKNOWN_ERROR;
            }
            err = mAuthHandler.processAuthGatewayApi(context,
                    username,
                    password,
                    consoleID,
                    serviceID,
                    getServiceEntity(serviceType));
            // A gateway refusal closes the CAM session, so a session is not kept after a partial
            // success.
            if (SessionError.SUCCESS != err) {
                /* establishment of close session */
                closeSession(apiType);
            }
        }

        return err;
    }

    /**
     * Creates the Upgrade Session.
     *
     * @param context the context
     * @param username the username
     * @param password the password
     * @return the sessionError
     */
    public synchronized SessionError createUpgradeSession(final Context context,
            final String username, final String password) {
        final ApiType apiType = ApiType.UPGRADE;

        final String consoleID = getConsoleID(context);
        if (consoleID == null) {
            printErrorLog("consoleId is null in createUpgradeSession-1");
            return SessionError.UNKNOWN_ERROR;
        }

        // Same order as createCamSession, but with the UPGRADE client.
        SessionError err = mAuthHandler.processAuthGatewayApi(context, username, password, consoleID,
                SolsConfig.getServiceId(context), SessionMgrConstants.SERVICE_ENTITY);
        if (SessionError.SUCCESS != err) {
            if (SessionError.EULA_REAPPROVAL_REQUIRED == err) {
                AccountInfoTLV accountInfo = null;
                try {
                    final String oldUserID = SolsSettingsMgr.getSignInID(context);
                    if (username.equals(oldUserID)) {
                        accountInfo = currentSession(apiType).getAccountInfo();
                    }
                    saveCredentialData(context, username, password, accountInfo);
                } catch (final IOException e) {
                    printExceptionLog(e);
                }
            }
            return err;
        }

        /* Create Session */
        err = authenticate(context,
                SessionMgrConstants.DEFAULT_SERVICE_TYPE,
                apiType,
                username,
                password);

        return err;
    }

    /**
     * Creates the Upgrade Session.
     *
     * @param context the context
     * @param username the username
     * @param password the password
     * @param serviceType the service type
     * @param serviceInfoSupplier the service id supplier
     * @return the sessionError
     */
    public synchronized SessionError createUpgradeSession(final Context context,
            final String username, final String password, final ServiceType serviceType,
            final SessionMgrServiceInfoSupplier serviceInfoSupplier) {
        final ApiType apiType = ApiType.UPGRADE;

        if (serviceInfoSupplier == null) {
            printErrorLog("serviceInfoSupplier is null");
            return SessionError.UNKNOWN_ERROR;
        }

        /* Create Session */
        SessionError err = authenticate(context,
                serviceType,
                apiType,
                username,
                password);

        if (SessionError.SUCCESS == err) {
            /* create session */
            final String serviceID = serviceInfoSupplier.getServiceID(currentSession(apiType));
            final String consoleID = getConsoleID(context);
            if (consoleID == null) {
                printErrorLog("consoleId is null in createUpgradeSession-2");
                return SessionError.UNKNOWN_ERROR;
            }
            err = mAuthHandler.processAuthGatewayApi(context,
                    username,
                    password,
                    consoleID,
                    serviceID,
                    getServiceEntity(serviceType));
            // A gateway refusal closes the UPGRADE session.
            if (SessionError.SUCCESS != err) {
                /* establishment of close session */
                closeSession(apiType);
            }
        }

        return err;
    }

    /**
     * Accept EULA.
     *
     * @param context the context
     * @param apiType the NativeClient api type
     *
     * @return the sessionError
     */
    public SessionError acceptEula(final Context context, final ApiType apiType) {
        return acceptEula(context, SessionMgrConstants.DEFAULT_SERVICE_TYPE, apiType);
    }

    /**
     * Accept EULA.
     *
     * @param context the context
     * @param serviceType the service type
     * @param apiType the nativeclient api type
     *
     * @return the sessionError
     */
    public synchronized SessionError acceptEula(final Context context,
            final ServiceType serviceType, final ApiType apiType) {
        // Uses only the stored credentials. A null value gives MANUAL_SIGN_IN_REQUIRED, but empty
        // strings are passed on.
        final String username = SolsSettingsMgr.getSignInID(context);
        final String password = SolsSettingsMgr.getSignInPasswd(context);
        SessionError err;
        if ((username != null) && (password != null)) {
            // The EULA is always accepted through the CAM client, whatever apiType is.
            err = doAcceptEula(context, serviceType, username, password);
            if (SessionError.SUCCESS == err) {
                if (!SolsConfig.commercialMode()) {
                    // Outside commercial mode the debug flag for EULA acceptance is cleared once
                    // acceptance succeeds.
                    DebugModeUtils.setAcceptanceOfEULA(context, false);
                }
                // The CAM session stays open as doAcceptEula authenticated it. Other types are
                // closed so that their sessions are rebuilt after acceptance.
                if (ApiType.CAM != apiType) {
                    closeSession(apiType);

                    if (ApiType.STORE == apiType) {
                        /* Create User Session */
                        err = doCreateSession(context, serviceType, username, password);
                    } else if (ApiType.REG == apiType) {
                        err = SessionError.UNKNOWN_ERROR;
                    } else if (ApiType.UPGRADE == apiType) {
                        err = SessionError.UNKNOWN_ERROR;
                    }
                }
            }

            if (SessionError.SUCCESS == err) {
                /* GA log signed in */
                GASessionManager.getInstance().setCustomDimension(
                        GATrackerConstants.CustomDimension.Index.REPEAT_USERS,
                        "signed");
            }
        } else {
            err = SessionError.MANUAL_SIGN_IN_REQUIRED;
        }

        return err;
    }

    /**
     * Close NativeClient session.
     *
     * @param apiType the NativeClient api type
     */
    public synchronized void closeSession(final ApiType apiType) {
        // currentSession creates a session if none exists, so closing a type that was never opened
        // still sends nothing: the new session's type is NONE.
        final NativeSession session = currentSession(apiType);
        final NativeClient client = session.getNativeClient();

        try {
            /* remove list */
            synchronized (mSessionList) {
                // The session is taken out of the list before the server call. The next
                // currentSession for this type then builds a new session even if deleteSession
                // throws.
                mSessionList.remove(session);
            }

            // Only a session that was set up by setSessionInfo is deleted on the server.
            // releaseSessionInfo marks it NONE.
            if (session.getSessionType() != NativeSession.SessionType.NONE) {
                NativeClientAPI.deleteSession(client);
            }
        } catch (final NativeServerException exception) {
            printNativeServerExceptionLog(exception);
        } catch (final UndefinedServerException exception) {
            printExceptionLog(exception);
        } catch (final HttpResponseException exception) {
            printExceptionLog(exception);
        } catch (final NativeClientException exception) {
            printExceptionLog(exception);
        } finally {
            // This runs after any of the caught exceptions as well. The connection is closed and
            // the session's fields are cleared even though the session is no longer in the list.
            if (client != null) {
                client.connectionClose();
            }

            releaseSessionInfo(session);
        }
    }

    /**
     * Remove the current session from the session list.
     *
     * @param apiType the NativeClient api type
     */
    public void removeSessionFromList(final ApiType apiType) {
        /* remove from session list */
        synchronized (mSessionList) {
            // The lock on the list is reentrant, so currentSession can take it again here. If no
            // session of this type exists, one is created and removed at once, leaving the list
            // unchanged.
            final NativeSession session = currentSession(apiType);
            mSessionList.remove(session);
        }
    }

    /**
     * Current session.
     *
     * @param apiType the NativeClient api type
     * @return the nativeSession
     */
    public NativeSession currentSession(final ApiType apiType) {
        // Returns the first session whose client reports this type. If none matches, a new session
        // is created and appended, so this never returns null, and a type that was closed comes
        // back as a fresh session. The list has its own lock because this method and
        // removeSessionFromList are not synchronized on the manager.
        synchronized (mSessionList) {
            for (int i = 0; i < this.mSessionList.size(); i++) {
                if (apiType == this.mSessionList.get(i).getNativeClient().getType()) {
                    return this.mSessionList.get(i);
                }
            }

            final NativeSession session = new NativeSession(apiType);
            this.mSessionList.add(session);

            return session;
        }
    }

    /**
     * Gets the supported locale (for guest session).
     *
     * @param context the context
     * @param locale the country information that was acquired newly
     *
     * @return the sessionError
     */
    public synchronized SessionError getSupportedLocale(final Context context,
            final SessionMgrSupportedLocale locale) {
        final ApiType apiType = ApiType.STORE;
        final NativeClient nativeclient = currentSession(apiType).getNativeClient(context);

        try {
            // Created here if no earlier call has done so.
            if (mGuestInfoHandler == null) {
                mGuestInfoHandler = new SessionMgrGuestInfoHandler(context);
            }
            // The country list is fetched through the STORE client and handed to the caller's
            // object. On error the object is left unchanged.
            locale.setCountryList(mGuestInfoHandler.getCountryList(nativeclient));
        } catch (final NativeServerException exception) {
            printNativeServerExceptionLog(exception);
            // A server error resets the STORE session fields. The other errors leave them
            // unchanged.
            releaseSessionInfo(currentSession(apiType));
            return SessionMgrUtility.convertExceptionCodeToError(exception.getCode());
        } catch (final NativeClientException exception) {
            printExceptionLog(exception);
            return SessionMgrUtility.convertNetworkErrorIfOutOfRange(context);
        } catch (final HttpResponseException exception) {
            printHttpResponseExceptionLog(exception);
            return SessionMgrUtility.convertHttpResponseToError(exception.getReasonCode()
                    .getCode());
        } catch (final UndefinedServerException exception) {
            printExceptionLog(exception);
            return SessionError.UNKNOWN_ERROR;
        }

        return SessionError.SUCCESS;
    }

    /**
     * Creates the Session for STORE use.
     *
     * @param context the context
     * @param serviceType the service type
     * @param username the username
     * @param password the password
     *
     * @return the sessionError
     * @see com.draratro.snei.np.nativeclient.NativeClientAPI#createSession( com.draratro.snei.np.nativeclient.NativeClient, String , String , String , String , String)
     */
    private SessionError doCreateSession(final Context context, final ServiceType serviceType,
            final String username, final String password) {

        // savePasswd is true exactly when a stored password exists, as read with the flag false.
        boolean savepassword = false;
        final boolean autoSignin = SolsSettingsMgr.getAutoSigninSetting(context);
        if (!SolsSettingsMgr.getSignInPasswd(context, false).isEmpty()) {
            savepassword = true;
        }

        return doCreateSession(context, serviceType, username, password, autoSignin, savepassword);
    }

    /**
     * Creates the Session for STORE use.
     *
     * @param context the context
     * @param serviceType the service type
     * @param username the username
     * @param password the password
     * @param autoSignIn auto sign in flag
     * @param savePasswd save password flag
     *
     * @return the sessionError
     * @see com.draratro.snei.np.nativeclient.NativeClientAPI#createSession( com.draratro.snei.np.nativeclient.NativeClient, String , String , String , String , String)
     */
    private SessionError doCreateSession(final Context context, final ServiceType serviceType,
            final String username, final String password,
            final boolean autoSignIn, final boolean savePasswd) {
        final ApiType apiType = ApiType.STORE;
        // Only null is refused. Empty strings go to the server.
        if ((username == null) || (password == null)) {
            return SessionError.INVALID_ACCOUNT_ERROR;
        }

        /* Create Session */
        try {
            final NativeClient nativeclient = currentSession(apiType).getNativeClient(context);
            final String consoleID = getConsoleID(context);
            if (consoleID == null) {
                printErrorLog("consoleId is null in doCreateSession");
                return SessionError.UNKNOWN_ERROR;
            }

            // The service entity comes from getServiceEntity. A null serviceType gives a null
            // entity.
            final CreateSession api = NativeClientAPI.createSession(
                    nativeclient,
                    "16",
                    username,
                    password,
                    consoleID,
                    getServiceEntity(serviceType));

            if (!SessionMgrUtility.checkResponse(api.getResponse()[1])) {
                printErrorLog("Unknown Response");
                return SessionError.UNKNOWN_ERROR;
            }

            final TLVParser parser = api.getParser();

            // The country code comes from the account info in the server response and is checked
            // before anything is stored.
            final String countryCode = getCountryCode(parser);
            final SessionError e = executeCountryCheck(countryCode, context);
            if (e != SessionError.SUCCESS) {
                printErrorLog("Country Check error. Result = " + e);
                return e;
            }

            // Session fields are set before the credentials are saved. If saving fails, the
            // IOException path returns UNKNOWN_ERROR while the session is already set.
            setSessionInfo(currentSession(apiType),
                    nativeclient,
                    NativeSession.SessionType.USER,
                    parser);
            /* save credential information for next sign in */
            saveCredentialData(context, username, password,
                    autoSignIn, savePasswd, currentSession(apiType).getAccountInfo());
        } catch (final NativeServerException exception) {
            // Unlike the guest path, a server error here does not reset the session fields.
            printNativeServerExceptionLog(exception);
            return SessionMgrUtility.convertExceptionCodeToError(exception.getCode());
        } catch (final HttpResponseException exception) {
            printHttpResponseExceptionLog(exception);
            return SessionMgrUtility.convertHttpResponseToError(exception.getReasonCode()
                    .getCode());
        } catch (final NativeClientException exception) {
            printExceptionLog(exception);
            return SessionMgrUtility.convertNetworkErrorIfOutOfRange(context);
        } catch (final UndefinedServerException exception) {
            printExceptionLog(exception);
            return SessionError.UNKNOWN_ERROR;
        } catch (final IllegalArgumentException exception) {
            printExceptionLog(exception);
            return SessionError.UNKNOWN_ERROR;
        } catch (final IOException exception) {
            printExceptionLog(exception);
            return SessionError.UNKNOWN_ERROR;
        }

        return SessionError.SUCCESS;
    }

    /**
     * User authentication.
     *
     * @param context the context
     * @param serviceType the service type
     * @param apiType The NativeClient API type
     * @param username the username
     * @param password the password
     *
     * @return the sessionError
     * @see com.draratro.snei.np.nativeclient.NativeClientAPI#authenticate( NativeClient , String , String , String , String , String)
     */
    private SessionError authenticate(final Context context, final ServiceType serviceType,
            final ApiType apiType, final String username, final String password) {
        // Only null is refused. Empty strings go to the server.
        if ((username == null) || (password == null)) {
            return SessionError.INVALID_ACCOUNT_ERROR;
        }

        /* Execute Authenticate */
        try {
            final NativeClient nativeclient = currentSession(apiType).getNativeClient(context);
            final String consoleID = getConsoleID(context);
            if (consoleID == null) {
                printErrorLog("consoleId is null in authenticate");
                return SessionError.UNKNOWN_ERROR;
            }

            final Authenticate api = NativeClientAPI.authenticate(nativeclient,
                    "16",
                    username,
                    password,
                    consoleID,
                    getServiceEntity(serviceType));

            if (!SessionMgrUtility.checkResponse(api.getResponse()[1])) {
                printErrorLog("Unknown Response");
                return SessionError.UNKNOWN_ERROR;
            }

            final TLVParser parser = api.getParser();

            final String countryCode = getCountryCode(parser);
            final SessionError e = executeCountryCheck(countryCode, context);
            if (e != SessionError.SUCCESS) {
                printErrorLog("Country Check error. Result = " + e);
                return e;
            }

            setSessionInfo(currentSession(apiType),
                    nativeclient,
                    NativeSession.SessionType.USER,
                    parser);
            /* save credential information for next sign in */
            saveCredentialData(context, username, password, currentSession(apiType).getAccountInfo());
        } catch (final NativeServerException exception) {
            printNativeServerExceptionLog(exception);
            return SessionMgrUtility.convertExceptionCodeToError(exception.getCode());
        } catch (final HttpResponseException exception) {
            printHttpResponseExceptionLog(exception);
            return SessionMgrUtility.convertHttpResponseToError(exception.getReasonCode()
                    .getCode());
        } catch (final NativeClientException exception) {
            printExceptionLog(exception);
            return SessionMgrUtility.convertNetworkErrorIfOutOfRange(context);
        } catch (final UndefinedServerException exception) {
            printExceptionLog(exception);
            return SessionError.UNKNOWN_ERROR;
        } catch (final IllegalArgumentException exception) {
            printExceptionLog(exception);
            return SessionError.UNKNOWN_ERROR;
        } catch (final IOException exception) {
            printExceptionLog(exception);
            return SessionError.UNKNOWN_ERROR;
        }

        return SessionError.SUCCESS;
    }

    /**
     * Perform acceptEula.
     *
     * @param context the context
     * @param serviceType the service type
     * @param username the username
     * @param password the password
     *
     * @return the sessionError
     * @see com.draratro.snei.np.nativeclient.NativeClientAPI#acceptEula
     */
    private SessionError doAcceptEula(final Context context, final ServiceType serviceType,
            final String username, final String password) {
        // Acceptance needs an authenticated CAM session, so authenticate runs first on that
        // client.
        final ApiType apiType = ApiType.CAM;

        /* execute authenticate */
        SessionError err = SessionError.SUCCESS;
        err = authenticate(context,
                serviceType,
                apiType,
                username,
                password);
        if (err == SessionError.SUCCESS) {

            /* execute AcceptEula */
            final NativeClient nativeclient = currentSession(apiType).getNativeClient();

            try {
                final AcceptEula api = NativeClientAPI.acceptEula(nativeclient);

                // A bad response is turned into UNKNOWN_ERROR. The errors below are stored in err
                // rather than returned, so every path reaches the final return.
                if (!SessionMgrUtility.checkResponse(api.getResponse()[1])) {
                    printErrorLog("Unknown Response");
                    err = SessionError.UNKNOWN_ERROR;
                }
            } catch (final NativeServerException exception) {
                printNativeServerExceptionLog(exception);
                err = SessionMgrUtility.convertExceptionCodeToError(exception.getCode());
            } catch (final HttpResponseException exception) {
                printHttpResponseExceptionLog(exception);
                err = SessionMgrUtility.convertHttpResponseToError(exception.getReasonCode()
                        .getCode());
            } catch (final NativeClientException exception) {
                printExceptionLog(exception);
                err = SessionMgrUtility.convertNetworkErrorIfOutOfRange(context);
            } catch (final UndefinedServerException exception) {
                printExceptionLog(exception);
                err = SessionError.UNKNOWN_ERROR;
            }
        }

        return err;
    }

    /**
     * Set the session information to NativeSession.
     *
     * @param session Session data
     * @param nativeclient NativeClient client data
     * @param type Session type
     * @param parser TLV parser container
     *
     * @throws NativeClientException Native client exception
     * @throws IllegalArgumentException Invalid Argument exception
     */
    private void setSessionInfo(final NativeSession session,
            final NativeClient nativeclient, final NativeSession.SessionType type, final TLVParser parser)
                    throws NativeClientException,
                    IllegalArgumentException {
        if ((session == null) || (parser == null)) {
            throw new IllegalArgumentException("Parameter is null");
        }

        // This cast and the ones below assume the parser returns these TLV classes for the given
        // tags.
        final AccountInfoTLV accountInfo = (AccountInfoTLV)parser.getInstance(Tag.ACCOUNT_INFO_TLV);

        final ListTLV tlv = (ListTLV)parser.getInstance(Tag.LIST, Tag.CURRENCY_INFO_TLV);
        CurrencyInfoTLV currencyInfo = null;
        if (tlv != null) {
            final List<? extends TLV> list = tlv.getTlvList();
            // A missing or empty currency list leaves the currency info null.
            if ((list != null) && (list.size() > 0)) {
                /* Only the first CurrencyInfoTLV is used */
                currencyInfo = (CurrencyInfoTLV)list.get(0);
            }
        }

        final FlowControlInfoTLV flowControlInfo =
                (FlowControlInfoTLV)parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);

        // The client is stored with the session so that closeSession can delete it and close its
        // connection later.
        session.setNativeClient(nativeclient);
        session.setSessionType(type);

        session.setCurrencyInfo(currencyInfo);
        session.setAccountInfo(accountInfo);
        session.setFlowControl(flowControlInfo);
    }

    /**
     * Release the session information from NativeSession.
     *
     * @param session Session data
     */
    private void releaseSessionInfo(
            final NativeSession session) {
        // Setting NONE is what makes closeSession skip deleteSession for this session. The native
        // client is left in place.
        session.setSessionType(NativeSession.SessionType.NONE);
        session.setCurrencyInfo(null);
        session.setAccountInfo(null);
        session.setFlowControl(null);
    }

    /**
     * Save credential information for next sign in.
     *
     * @param context the context
     * @param usrID the user ID
     * @param pwd password
     * @param autoSignIn auto sign in flag
     * @param savePasswd save password flag
     * @param accountInfo account information
     *
     * @throws IOException If the credential could not be saved
     */
    private void saveCredentialData(final Context context,
            final String usrID, final String pwd,
            final boolean autoSignIn, final boolean savePasswd,
            final AccountInfoTLV accountInfo) throws IOException {

        // A false result is turned into an IOException so that callers handle it in their existing
        // catch blocks.
        final boolean ret = SolsSettingsMgr.setUserCredentialInfo(context,
                usrID,
                pwd,
                autoSignIn,
                savePasswd,
                accountInfo);
        if (!ret) {
            throw new IOException("Could not save Credential");
        }
    }

    /**
     * Save credential information for next sign in.
     *
     * @param context the context
     * @param usrID the user ID
     * @param pwd password
     * @param accountInfo account information
     *
     * @throws IOException If the credential could not be saved
     */
    private void saveCredentialData(final Context context,
            final String usrID, final String pwd,
            final AccountInfoTLV accountInfo) throws IOException {

        // This reads the current stored flags so that saving new credentials does not change the
        // user's auto sign-in or save-password choices.
        boolean savepassword = false;
        final boolean autoSignin = SolsSettingsMgr.getAutoSigninSetting(context);
        if (!SolsSettingsMgr.getSignInPasswd(context, false).isEmpty()) {
            savepassword = true;
        }

        saveCredentialData(context, usrID, pwd, autoSignin, savepassword, accountInfo);
    }

    /**
     * Gets the console ID.
     *
     * @param context the context
     *
     * @return the console ID
     */
    private String getConsoleID(final Context context) {
        // The ID is cached after the first non-null result. A null result is not cached and is
        // asked for again on the next call.
        if (this.mConsoleID == null) {
            this.mConsoleID = DuidGenerator.getDuid(context);
        }
        return mConsoleID;
    }

    /**
     * Convert service type to entity string for session create api.
     *
     * @param serviceType the service type
     *
     * @return the service entity
     */
    private String getServiceEntity(final ServiceType serviceType) {
        // COMIC and GAME map to the same entity. A null or unmatched type returns null.
        String serviceEntity = null;
        if (ServiceType.VIDEO == serviceType) {
            serviceEntity = ServiceEntity.MOBILE_VIDEO.getUrn();
        } else if (ServiceType.MUSIC == serviceType) {
            serviceEntity = ServiceEntity.MUSIC.getUrn();
        } else if (ServiceType.COMIC == serviceType) {
            serviceEntity = ServiceEntity.PSN.getUrn();
        } else if (ServiceType.GAME == serviceType) {
            serviceEntity = ServiceEntity.PSN.getUrn();
        }

        return serviceEntity;
    }

    /**
     * Print error message.
     *
     * @param errorMessage the error message
     */
    private void printErrorLog(final String errorMessage) {
        Log.e("SOLS", getClass().getSimpleName()
                + " : "
                + errorMessage);
    }

    /**
     * Print exception.
     *
     * @param e the exception
     */
    private void printExceptionLog(final Exception e) {
        Log.e("SOLS", getClass().getSimpleName()
                + " : "
                + e.getClass().getSimpleName()
                + " "
                + e.getMessage());
    }

    /**
     * Print native server exception.
     *
     * @param e the native server exception
     */
    private void printNativeServerExceptionLog(final NativeServerException e) {
        Log.e("SOLS", getClass().getSimpleName()
                + " : "
                + e.getClass().getSimpleName()
                + " code = "
                + e.getCode()
                + " "
                + e.getMessage());
    }

    /**
     * Print Http response exception.
     *
     * @param e the Http response exception
     */
    private void printHttpResponseExceptionLog(final HttpResponseException e) {
        Log.e("SOLS", getClass().getSimpleName()
                + " : "
                + e.getClass().getSimpleName()
                + " "
                + e.getReasonCode().getCode()
                + " "
                + e.getMessage());
    }

    /**
     * Each call creates a new GeoFilterHandler and blocks until it answers. Only 1 means success.
     * -4 maps to NETWORK_ERROR, and every other value maps to INVALID_CURRENT_LOCATION_ERROR.
     */
    private SessionError executeCountryCheck(final String countryCode, final Context context) {
        SessionError sessionError = SessionError.SUCCESS;
        final GeoFilterHandler geoHandler = new GeoFilterHandler(context);
        final int geoResult = geoHandler.checkGeoFilterSynchronous(countryCode);
        if (geoResult != 1) { // 1 = geo filter permitted
            switch (geoResult) {
            case -4: {
                    // Network error
                    sessionError = SessionError.NETWORK_ERROR;
                    break;
                }
            default: {
                    // Any other result is treated as "location outside the area".
                    sessionError = SessionError.INVALID_CURRENT_LOCATION_ERROR;
                    break;
                }
            }
        }

        return sessionError;
    }

    /**
     * A null parser throws IllegalArgumentException, which the callers map to UNKNOWN_ERROR.
     */
    private String getCountryCode(final TLVParser parser)
            throws NativeClientException, IllegalArgumentException {
        if (parser == null) {
            throw new IllegalArgumentException("Parameter is null");
        }

        // The account info must be present in the response, because its country code is read
        // straight away.
        final AccountInfoTLV accountInfo = (AccountInfoTLV)parser.getInstance(Tag.ACCOUNT_INFO_TLV);
        return accountInfo.getCountryCode();

    }
}
