/*
 * Runs product-rating votes and lookups on a background thread and reports each outcome to a
 * caller-supplied Handler. The public entry points check arguments, read the network environment
 * and region from the current STORE session, and then do one of two things. If another task is
 * running on an exclusive instance, they store the request and return PENDING. Otherwise they pack
 * a positional parameter list and start a thread, which dispatch routes to the matching doProcess
 * method. Each worker ends in finishProcess, which clears the busy state and posts either the
 * result or an error code. Fetched ratings are kept in a static cache shared by every instance.
 */
package com.draratro.snei.vu.common;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.draratro.snei.np.gateway.AuthGatewayAPI;
import com.draratro.snei.np.gateway.GatewayServerException;
import com.draratro.snei.np.gateway.HttpResponseException;
import com.draratro.snei.np.gateway.ReasonCode;
import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.rating.ApiGetRating;
import com.draratro.snei.np.rating.ApiVoteStar;
import com.draratro.snei.np.rating.RatingClient;
import com.draratro.snei.np.rating.RatingClientError;
import com.draratro.snei.np.rating.RatingClientException;
import com.draratro.snei.np.rating.RatingResult;
import com.draratro.snei.np.rating.RatingServerException;
import com.draratro.snei.np.rating.RatingServerResponseCode;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.deviceidutil.DuidGenerator;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionMgrConstants;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.playstation.np.tcm.UnsupportedVersionException;
import net.playstation.np.ticket.BrokenTicketException;

/**
 * このクラスは、評価（Rating）機能を提供します。<p>
 * {@link #getInstance() getInstance()}で取得した単一のインスタンスは、一つのタスクのみ同時に処理します。<br>
 * 他のタスクが処理中の場合、{@link Result#PENDING Result.PENDING}（処理中）が返ります。<br>
 * 取得した評価は最長3時間の間キャッシュされます。
 */
public class SolsRatingClient extends SessionMgrConstants {

    /**
     * 処理の状態を表す列挙型です。
     * @see SolsRatingClient#voteRating(String, int, Context, Handler)
     *         voteRating(String productId, int rateValue, Context context, Handler listener)
     * @see SolsRatingClient#retrieveRating(ArrayList, Context, Handler)
     *         retrieveRating(ArrayList<String> pids, Context context, Handler listener)
     * @see SolsRatingClient#retrieveRating(String, Context, Handler)
     *         retrieveRating(String pid, Context context, Handler listener)
     * @see SolsRatingClient#retrieveRating(Map, Context, Handler)
     *         retrieveRating(Map<String, String> pids, Context context, Handler listener)
     */
    public enum Result {
        /**
         * 受付<br>
         * 処理が受け付けられた場合、本値が返ります。<br>
         * 処理の結果は引数のHandler経由で通知されます。
         */
        ACCEPTED,
        /**
         * 処理中<br>
         * 他のタスクが処理中の場合、本値が返ります。<br>
         * 処理の結果は引数のHandler経由で通知されます。
         */
        PENDING,
        /**
         * 失敗<br>
         * 処理受付時の引数が不正の場合などに本値が返ります。<br>
         * 本値の場合Handler経由での通知はありません。
         */
        FAILED,
    }
	
    /**
     * 処理中断を表す。メッセージ送信時に使用される。
     */
    public static final int MSG_RATE_PROCESS_INTERRUPT = 1;
    /**
     * 中断された処理の再開を表す。メッセージ送信時に使用される。
     */
    public static final int MSG_RATE_PROCESS_RETRY = 2;
    /**
     * 評価の投票完了を表す。メッセージ送信時に使用される。
     */
    public static final int MSG_RATE_VOTE = 10;
    /**
     * Result message for the list form of retrieveRating; its payload is a LinkedHashMap from
     * product ID to RatingResultItem.
     */
    public static final int MSG_RATE_GET_RATE = 11;
    /**
     * Result message for the single-ID form of retrieveRating. It is processed the same way as
     * MSG_RATE_GET_RATE, so its payload is also a map, holding one entry.
     */
    public static final int MSG_RATE_GET_RATE_SINGLE = 12;
    /**
     * Result message for the keyed form of retrieveRating; its payload maps the caller's own keys
     * to RatingResultItem.
     */
    public static final int MSG_RATE_GET_RATE_WITH_KEY = 13;
    /**
     * Error message whose obj is an Integer holding one of the ERR_RATE_ codes below.
     */
    public static final int MSG_RATE_ERROR = 100;

    /**
     * エラーなしを表す。
     */
    public static final int ERR_RATE_NONE = 101;
    /**
     * リクエストが正常に処理されていない場合に発生する。
     * 評価入力時に評価値が0～5ではない場合に発生することがある。
     */
    public static final int ERR_RATE_BAD_REQUEST = 102;
    /**
     * Reported when the server's response code maps to an invalid target string in
     * determineRateServerError.
     */
    public static final int ERR_RATE_INVALID_PRODUCT_ID = 103;
    /**
     * ネットワークエラーを表す。
     */
    public static final int ERR_RATE_NETWORK_ERR = 104;
    /**
     * 本アプリ側で不明な挙動を引き起こすエラーを表す。
     */
    public static final int ERR_RATE_UNKNOWN = 105;
    /**
     * サーバ側からレスポンスがオブジェクトとして取得できない場合に発生する。
     */
    public static final int ERR_RATE_INVALID_RESPONSE = 200;
    /**
     * ブラックリストに登録されている(評価が明記されない場合もこれに該当する）
     */
    public static final int ERR_RATE_VOTE_BLACK_LISTED = 210;
    /**
     * サービス期間外
     */
    public static final int ERR_RATE_VOTE_OUT_OF_SERVICE = 211;
    /**
     * メンテナンス中
     */
    public static final int ERR_RATE_VOTE_MAINTENANCE = 212;
    /**
     * チケットエラーを表す。
     */
    public static final int ERR_RATE_INVALID_TICKET = 300;
    /**
     * バージョン非対応エラーを表す。
     */
    public static final int ERR_RATE_INVAL_VERSION = 301;
    /**
     * 利用規約に同意していないエラーを表す。
     */
    public static final int ERR_RATE_REQ_EULA = 302;
    /**
     * 利用規約に同意していないエラーを表す。
     */
    public static final int ERR_RATE_MASTER_REQ_EULA = 303;
    /**
     * アカウントが利用できない状態を表す。
     */
    public static final int ERR_RATE_ACC_INACTIVE = 304;
    /**
     * ユーザIDまたはパスワードが無効を表す。
     */
    public static final int ERR_RATE_ACC_INVALID = 305;
    /**
     * デバイスが利用できない状態を表す。
     */
    public static final int ERR_RATE_DEV_INACTIVE = 306;
    /**
     * Reported when building or configuring the auth gateway throws anything; createAuthGateway
     * wraps every such failure in this code.
     */
    public static final int ERR_RATE_KEY_OPE = 307;

    /**
     * Lazily created exclusive instance returned by getInstance; createInstance never touches it.
     */
    private static volatile SolsRatingClient sInstance = null;
    // exclusive execution
    private volatile boolean mThreadExclusive = true;

    // status
    private volatile boolean mStarted = false;
    /**
     * Set when a request arrives while an exclusive task is running; finishProcess reads it to
     * decide whether to post INTERRUPT/RETRY messages instead of the normal result.
     */
    private volatile boolean mIntr = false;

    // interrupted command data
    private ArrayList<Object> mPending = new ArrayList<Object>();

    /**
     * One cache shared by all instances. Compound reads and writes lock on this object, which is
     * the same monitor its synchronized methods use, so a check-then-update sequence cannot
     * interleave.
     */
    private static volatile RateResultCacher sRateCacher = new RateResultCacher();

    /**
     * Sonyオンラインサービスの評価概念をラップするクラスです。<p>
     *
     */
    public static class RatingResultItem {
        /**
         * Stays null when the server returned no score; that null is what both getAverage and
         * isBlackListed test.
         */
        private String mAverage = null;
        /**
         * Time from getCurrentTime() when the item was built; RateResultCacher.isExpired adds
         * three hours to it.
         */
        private long mTimeThres = 0;

        /**
         * <p>
         * 指定された各引数を基に、RatingResultItemオブジェクトを構築します。<br>
         * </p>
         * @param rateStr 評価<p/>
         * @param caughtDate キャッシュの有効期限判定に使用する生成時刻
         */
        public RatingResultItem(String rateStr, long caughtDate) {
            // 空文字列もブラックリスト扱いにする
            if(rateStr == null || rateStr.length() == 0) {
                // Null and "" both map to null, so one test in each accessor covers both cases.
                this.mAverage = null;
            } else {
                this.mAverage = rateStr;
            }
            // Callers pass SystemClock.elapsedRealtime(), so this is milliseconds since boot, not
            // wall-clock time.
            this.mTimeThres = caughtDate;
        }

        /**
         * Returns -1 for a blacklisted item; otherwise it parses the stored string, and
         * Float.valueOf throws NumberFormatException if the text is not numeric.
         */
        public float getAverage() {
            // 平均評価
            return this.mAverage == null ? -1.f : Float.valueOf(this.mAverage);
        }

        /**
         * True exactly when the server score was null or empty.
         */
        public boolean isBlackListed() {
            // ブラックリスト扱いの場合は、true
            return this.mAverage == null;
        }
    }

    /**
     * Instantiate a new SolsRatingClient.
     */
    public static SolsRatingClient createInstance() {
        // Returns a non-exclusive instance: with mThreadExclusive false, every accepted call
        // starts its own thread, and no call is queued as PENDING.
        return doCreateInstance(false);
    }

    /**
     * Get an instance of {@link SolsRatingClient}.<br>
     * The client object is a singleton instance.
     * @return {@link SolsRatingClient} object.
     */
    public static synchronized SolsRatingClient getInstance() {
        // The method is synchronized, so concurrent first calls cannot build two exclusive
        // instances.
        if (sInstance == null) {
            sInstance = doCreateInstance(true);
        }
        return sInstance;
    }

    /**
     * 処理が実行中かを判定します。
     * @return 処理が実行中の場合true
     */
    public synchronized boolean isAlive() {
        // mStarted becomes true when a request is accepted and false in finishProcess, once the
        // outcome has been decided.
        return this.mStarted;
    }

    /**
     * このAPIは評価を投票します。
     * @param productId 製品ID
     * @param rateValue 評価値
     * @param context コンテキスト
     * @param listener リスナ
     * @return 正常に処理が受け付けられた場合{@code Result.ACCEPTED}、
     * 他のタスクが処理中の場合{@code Result.PENDING}、引数が正常でない場合{@code Result.FAILED}
     */
    public synchronized Result voteRating(String productId, int rateValue, Context context, Handler listener) {
        // FAILED returns happen before any state changes, and the Handler receives no message for
        // them.
        if(productId == null || productId.length() == 0) {
            errorLog(getClass().getSimpleName(), "pid is null or empty");
            return Result.FAILED;
        }
        // Only 0 through 5 are accepted; for example, 6 or -1 returns FAILED without contacting
        // the server.
        if(rateValue < 0 || rateValue > 5) {
            errorLog(getClass().getSimpleName(), "invalid rating value");
            return Result.FAILED;
        }
        // The Handler is required because every accepted or pending request reports only through
        // it.
        if (context == null || listener == null) {
            errorLog(getClass().getSimpleName(), "context or handler is null");
            return Result.FAILED;
        }

        // Works on a fresh copy of the ID string instead of the caller's reference.
        String pId = String.copyValueOf(productId.toCharArray());
        final int rate = rateValue;
        final HashMap<String, Object> env = new HashMap<String, Object>();

        // Fails when there is no STORE session, no flow-control info or no configured environment;
        // see getEnv.
        if(!getEnv(context, env)) {
            return Result.FAILED;
        }

        final String npEnv = (String) env.get("npEnv");
        final Long region = (Long) env.get("region");

        // Read here on the caller's thread, because the worker receives no Context other than the
        // application Context.
        boolean isSSLIgnored = this.isSSLIgnored(context);

        // Only the newest pending request is kept: clear() drops any earlier one, and that earlier
        // caller never receives a RETRY message. The stored layout is handler, message kind, then
        // arguments.
        if(this.mThreadExclusive && this.mStarted) {
            this.mIntr = true;
            this.mPending.clear();
            this.mPending.add(listener);
            this.mPending.add(MSG_RATE_VOTE);
            this.mPending.add(pId);
            this.mPending.add(rate);
            return Result.PENDING;
        } else {
            // Marks the instance busy before the thread starts, so a call that follows immediately
            // sees mStarted and becomes PENDING.
            this.mStarted = true;
            this.mIntr = false;

            // The order of these elements is a contract with doProcessRating, which reads indices
            // 0 to 6 by position; changing the order here requires changing it there.
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(listener);
            param.add(pId);
            param.add(rate);
            param.add(npEnv);
            param.add(region);
            param.add(isSSLIgnored);
            // Passes the application Context so the worker thread does not hold on to the caller's
            // Context.
            param.add(context.getApplicationContext());
            startMainThread(SolsRatingClient.MSG_RATE_VOTE, param);
            return Result.ACCEPTED;
        }
    }

    /**
     * このAPIは評価を取得します。
     * @param pids 製品IDのリスト
     * @param context コンテキスト
     * @param listener リスナ
     * @return 正常に処理が受け付けられた場合{@code Result.ACCEPTED}、
     * 他のタスクが処理中の場合{@code Result.PENDING}、引数が正常でない場合{@code Result.FAILED}
     */
    public synchronized Result retrieveRating(ArrayList<String> pids, Context context, Handler listener) {
        // An empty list is rejected here; null elements are not checked.
        if(pids == null || pids.size() == 0) {
            errorLog(getClass().getSimpleName(), "pid is null or empty");
            return Result.FAILED;
        }
        // Copies the list, so later changes by the caller do not affect the worker thread.
        ArrayList<String> copiedIds = new ArrayList<String>(pids);
        return this.retrieveRating(copiedIds, SolsRatingClient.MSG_RATE_GET_RATE, context, listener);

    }

    /**
     * このAPIは評価を取得します。
     * 評価をキャッシュし、手動で削除可能です。<br>
     * 3時間を経過するとキャッシュは無効になります。<br>
     * @param pid 製品ID
     * @param context コンテキスト
     * @param listener リスナ
     * @return 正常に処理が受け付けられた場合{@code Result.ACCEPTED}、
     * 他のタスクが処理中の場合{@code Result.PENDING}、引数が正常でない場合{@code Result.FAILED}
     */
    public synchronized Result retrieveRating(String pid, Context context, Handler listener) {
        // Wraps the single ID in a one-element list and reuses the list path with its own message
        // kind.
        if(pid == null || pid.length() == 0) {
            errorLog(getClass().getSimpleName(), "pid is null or empty");
            return Result.FAILED;
        }
        ArrayList<String> id = new ArrayList<String>();
        id.add(pid);

        // The listener receives MSG_RATE_GET_RATE_SINGLE with a map of at most one entry.
        return this.retrieveRating(id, SolsRatingClient.MSG_RATE_GET_RATE_SINGLE, context, listener);
    }

    /**
     * このAPIは評価を取得します。<br>
     * 第一引数は呼び出し側が管理するキーと製品IDの組です。結果は同じキーで通知されます。<br>
     * この機能で、呼び出し側は製品IDのリストを管理することなく入出力が行えます。
     * @param pids キーと製品IDの組
     * @param context コンテキスト
     * @param listener リスナ
     * @return 正常に処理が受け付けられた場合{@code Result.ACCEPTED}、
     * 他のタスクが処理中の場合{@code Result.PENDING}、引数が正常でない場合{@code Result.FAILED}
     */
    public synchronized Result retrieveRating(Map<String, String> pids, Context context, Handler listener) {
        // Rejects a null or empty map before copying it.
        if(pids == null || pids.size() == 0) {
            errorLog(getClass().getSimpleName(), "pid is null or empty");
            return Result.FAILED;
        }
        // A LinkedHashMap copy keeps the caller's iteration order, and doProcessGetRatingWKey
        // relies on that order when it builds the ID list and the result.
        LinkedHashMap<String, String> idMap = new LinkedHashMap<String, String>(pids);
        return this.retrieveRating(idMap, SolsRatingClient.MSG_RATE_GET_RATE_WITH_KEY, context, listener);
    }

    /**
     * 現在キャッシュされている評価情報を取得します。<br>
     * キャッシュされていない、または期限切れの場合、nullが返ります。
     * @param pid 製品ID
     * @return RatingResultItemのインスタンスを返す。存在しない場合、nullが返ります。
     * @see RatingResultItem
     */
    public static RatingResultItem getCachedRatingResult(String pid) {
        // Reads the cache only and never contacts the server, so it can be called from any thread
        // without a pending task.
        return getCachedResult(pid);
    }

    /**
     * 評価キャッシュをすべて削除します。
     */
    public static void clearAllCache() {
        // Locks the shared cache, so clearing cannot interleave with a worker's compound update in
        // buildCache.
        synchronized(sRateCacher) {
            sRateCacher.removeAllCache();
        }
    }

    /**
     * 評価キャッシュを一件削除します。
     * @param pid 製品ID
     */
    public static void clearCache(String pid) {
        // Removes only the entry for this ID; a missing ID leaves the cache unchanged.
        synchronized(sRateCacher) {
            sRateCacher.removeFromCache(pid);
        }
    }

    /**
     * The exclusive flag decides whether concurrent requests are queued (true) or each run on its
     * own thread (false).
     */
    protected SolsRatingClient(boolean exclusive) {
        this.mThreadExclusive = exclusive;
    }

    /**
     * Every instance is created through this method, which gives subclasses a single override
     * point.
     */
    protected static SolsRatingClient doCreateInstance(boolean exclusive) {
        return new SolsRatingClient(exclusive);
    }

    /*
     * common
     */
    protected boolean getEnv(Context context, HashMap<String, Object> env) {
        // Starts as false, so every path that does not reach the final branch reports failure.
        boolean result = false;
        // Environment data always comes from the STORE API session, whichever request is being
        // made.
        NativeSession session = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);

        // A session of type NONE means no sign-in is established, so no request can go ahead.
        if (session.getSessionType() == NativeSession.SessionType.NONE) {
            // session is not obtained
            errorLog(getClass().getSimpleName(), "Session none");
        } else {
            // The region used by RatingClient is taken from this flow-control record.
            FlowControlInfoTLV flowCtrlTLV = session.getFlowControl();

            if (flowCtrlTLV == null) {
                errorLog(getClass().getSimpleName(), "flowctrl null");
            } else {
                String npEnv = SolsConfig.getNpEnv(context);

                // A null or empty environment name fails, so the worker never receives an empty
                // environment.
                if (npEnv == null || npEnv.length() == 0) {
                    errorLog(getClass().getSimpleName(), "np empty");
                } else {
                    // The keys "npEnv" and "region" are read back by name in voteRating and
                    // retrieveRating.
                    env.put("npEnv", npEnv);
                    env.put("region", flowCtrlTLV.getRegion());
                    result = true;
                }
            }
        }

        // On false, env may be left empty, and callers return FAILED.
        return result;
    }

    protected AuthGatewayAPI createAuthGateway(String npEnv, String duid, Context context) throws RateExceptions {
        // Sign-in credentials come from stored settings, not from the caller.
        String signInId = SolsSettingsMgr.getSignInID(context);
        String signInPwd = SolsSettingsMgr.getSignInPasswd(context);

        // Missing credentials are reported as ERR_RATE_ACC_INVALID before any network object is
        // created.
        if(signInId == null || signInId.length() == 0 || signInPwd == null || signInPwd.length() == 0) {
            throw new RateExceptions("invalid user or pwd", ERR_RATE_ACC_INVALID);
        }

        // === create authGateway
        AuthGatewayAPI auth;
        // Any exception from building the gateway, checked or not, becomes ERR_RATE_KEY_OPE.
        try {
            auth = this.doCreateAuthGateway(npEnv, context);
        } catch (Exception e) {
            throw new RateExceptions(e.getMessage(), ERR_RATE_KEY_OPE);
        }

        // The outer try also catches RateExceptions thrown by the inner block and rewraps them
        // with the same code and message.
        try {
            boolean commercial = SolsConfig.commercialMode();
            // Certificate checks are turned off only when the build is not in commercial mode and
            // the debug setting is enabled, the same rule used by isSSLIgnored.
            if (!commercial && DebugModeUtils.getNavOnlyNp(context)) {
                auth.ignoreSslCertificationVerification();
            }
        
            try {
                // Attaches the credentials, DUID, service ID and the inherited SERVICE_ENTITY to
                // the gateway.
                auth.setParams(signInId, signInPwd, duid, SolsConfig.getServiceId(context), SERVICE_ENTITY);
            } catch (Exception e) {
                throw new RateExceptions(e.getMessage(), ERR_RATE_KEY_OPE);
            }
        } catch (Exception e) {
            throw new RateExceptions(e.getMessage(), ERR_RATE_KEY_OPE);
        }

        // Returned fully configured; the caller passes it to RatingClient.setParamToVote.
        return auth;
    }

    protected AuthGatewayAPI doCreateAuthGateway(String npEnv, Context context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException{
        // Both 90000 values are passed straight to SolsAuthGatewayUtils.createAPI, the same values
        // createRatingClient uses.
        return SolsAuthGatewayUtils.createAPI(npEnv, 90000, 90000, context);
    }

    /**
     * Builds a client for reading or voting; credentials are attached separately, only on the vote
     * path.
     */
    protected RatingClient createRatingClient(String npEnv, long region, boolean isSSLIgnored) {
        // === create RatingClient
        RatingClient ratingClient = new RatingClient(npEnv, (int) region, false, 90000, 90000);
        try {
            // A failure to turn off certificate checks is only logged; the client is still
            // returned.
            if (isSSLIgnored) {
                ratingClient.ignoreSslCertificationVerification();
            }
        } catch (KeyManagementException e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
        }
        return ratingClient;

    }

    /**
     * Factory method, so subclasses can supply their own vote call.
     */
    protected ApiVoteStar doCreateVoteStar(RatingClient ratingClient) {
        return new ApiVoteStar(ratingClient);
    }

    /**
     * Factory method, so subclasses can supply their own rating fetch.
     */
    protected ApiGetRating doCreateGetRating(RatingClient ratingClient) {
        return new ApiGetRating(ratingClient);
    }

    /**
     * Converts each library exception into one ERR_RATE_ code inside a RateExceptions, the only
     * checked type the worker handles in detail.
     */
    protected RatingResult doVoteRating(RatingClient ratingClient, String pid, int rateValue) throws RateExceptions {
        ApiVoteStar voteStar = this.doCreateVoteStar(ratingClient);
        try {
            // The first argument passed to execute is always false.
            return voteStar.execute(false, pid, rateValue);
        } catch (BrokenTicketException e) {
            throw new RateExceptions(e.getMessage(), ERR_RATE_INVALID_TICKET);
        } catch (UnsupportedVersionException e) {
            throw new RateExceptions(e.getMessage(), ERR_RATE_INVAL_VERSION);
        } catch (RatingServerException e) {
            // Server response codes go through determineRateServerError, so, for example, a
            // maintenance response reaches the listener as ERR_RATE_VOTE_MAINTENANCE.
            int rateServerErrCode = this.determineRateServerError(e.getCode());
            throw new RateExceptions(e.getMessage(), rateServerErrCode);
        } catch (RatingClientException e) {
            int rateClientErrCode = this.determineRateClientError(e.getError());
            throw new RateExceptions(e.getMessage(), rateClientErrCode);
        } catch (HttpResponseException e) {
            throw new RateExceptions(e.getMessage(), ERR_RATE_NETWORK_ERR);
        } catch (GatewayServerException e) {
            // Gateway failures are classified by their reason code, which covers terms-of-service,
            // account and device states.
            int duidErrCode = this.determineAuthError(e.getReasonCode().getCode());
            throw new RateExceptions(e.getMessage(), duidErrCode);
        }
    }

    /**
     * Only server and client rating exceptions are converted here; any other exception reaches the
     * worker's generic catch and is reported as ERR_RATE_UNKNOWN.
     */
    protected List<RatingResult> doGetRating(RatingClient ratingClient, List<String> pids) throws RateExceptions {
        ApiGetRating getRating = doCreateGetRating(ratingClient);
        try {
            // One request fetches every ID in the list; the returned list is expected to line up
            // with pids by index, which buildCache relies on.
            return getRating.execute(false, pids);
        } catch (RatingServerException e) {
            int rateServerErrCode = this.determineRateServerError(e.getCode());
            throw new RateExceptions(e.getMessage(), rateServerErrCode);
        } catch (RatingClientException e) {
            int rateClientErrCode = this.determineRateClientError(e.getError());
            throw new RateExceptions(e.getMessage(), rateClientErrCode);
        }
    }

    /**
     * Any code not listed below is reported as ERR_RATE_UNKNOWN.
     */
    protected int determineAuthError(int code) {
        int error = ERR_RATE_UNKNOWN;

        // Both of these reason codes map to the same terms-of-service error.
        if (ReasonCode.REASON_CODE_32.getCode() == code || ReasonCode.REASON_CODE_40.getCode() == code) {
            error = ERR_RATE_REQ_EULA;
        } else if (ReasonCode.REASON_CODE_4f.getCode() == code) {
            error = ERR_RATE_MASTER_REQ_EULA;
        } else if (ReasonCode.REASON_CODE_30.getCode() == code || ReasonCode.REASON_CODE_31.getCode() == code || ReasonCode.REASON_CODE_51.getCode() == code) {
            error = ERR_RATE_ACC_INACTIVE;
        } else if (ReasonCode.REASON_CODE_21.getCode() == code) {
            error = ERR_RATE_ACC_INVALID;
        } else if (ReasonCode.REASON_CODE_UNKNOWN.getCode() == code) {
            error = ERR_RATE_NETWORK_ERR;
        } else if (ReasonCode.REASON_CODE_27.getCode() == code) {
            error = ERR_RATE_DEV_INACTIVE;
        }

        return error;
    }

    /**
     * Starts at ERR_RATE_UNKNOWN, so unlisted codes and the branches that assign nothing both
     * report unknown.
     */
    protected int determineRateServerError(int errCode) {
        int error = ERR_RATE_UNKNOWN;

        // Deliberately left empty, so a bad-request response keeps the default ERR_RATE_UNKNOWN.
        if (RatingServerResponseCode.NP_BAD_REQUEST.getCode() == errCode) {
        // bad request is reported as unknown error
        } else if (RatingServerResponseCode.NP_FSR_BEFORE_SERVICE.getCode() == errCode ||
                RatingServerResponseCode.NP_FSR_END_OF_SERVICE.getCode() == errCode) {
            // out of service
            error = ERR_RATE_VOTE_OUT_OF_SERVICE;
        } else if (RatingServerResponseCode.NP_FSR_INVALID_TARGET_STRING.getCode() == errCode) {
            // The server rejected the product ID string itself.
            error = ERR_RATE_INVALID_PRODUCT_ID;
        } else if (RatingServerResponseCode.NP_FSR_MAINTENANCE.getCode() == errCode) {
            error = ERR_RATE_VOTE_MAINTENANCE;
        } else if (RatingServerResponseCode.NP_FSR_RATING_OUT_OF_BOUNDS.getCode() == errCode) {
            // Reported as ERR_RATE_BAD_REQUEST, matching the 0 to 5 rule that voteRating checks
            // locally.
            error = ERR_RATE_BAD_REQUEST;
        } else if (RatingServerResponseCode.NP_FSR_TITLE_MASTER_NOT_FOUND.getCode() == errCode) {
            error = ERR_RATE_UNKNOWN;
        } else if (RatingServerResponseCode.NP_INTERNAL_SERVER_ERROR.getCode() == errCode) {
            error = ERR_RATE_UNKNOWN;
        } else if (RatingServerResponseCode.NP_INVALID_JID.getCode() == errCode ||
                RatingServerResponseCode.NP_BLACKLISTED_ID.getCode() == errCode) {
            // Both of these account-related server codes become ERR_RATE_ACC_INVALID.
            error = ERR_RATE_ACC_INVALID;
        } else if (RatingServerResponseCode.NP_EXPIRED_TICKET.getCode() == errCode ||
                RatingServerResponseCode.NP_INVALID_SIGNATURE.getCode() == errCode ||
                RatingServerResponseCode.NP_INVALID_TICKET.getCode() == errCode ||
                RatingServerResponseCode.NP_BANNED.getCode() == errCode ||
                RatingServerResponseCode.NP_INVALID_ANTICHEAT_DATA.getCode() == errCode) {
            // Every ticket, signature, ban and anti-cheat rejection listed here becomes
            // ERR_RATE_INVALID_TICKET.
            error = ERR_RATE_INVALID_TICKET;
        }

        return error;
    }

    /**
     * Maps client-side failures, and a null errCode falls through to ERR_RATE_UNKNOWN.
     */
    protected int determineRateClientError(RatingClientError errCode) {
        int error = ERR_RATE_UNKNOWN;

        if (RatingClientError.BAD_RESPONSE == errCode) {
            // A response that could not be parsed into an object is reported as
            // ERR_RATE_INVALID_RESPONSE.
            error = ERR_RATE_INVALID_RESPONSE;
        } else if (RatingClientError.INTERNAL_ERROR == errCode) {
            error = ERR_RATE_UNKNOWN;
        } else if (RatingClientError.INVALID_ARGUMENT == errCode) {
            error = ERR_RATE_BAD_REQUEST;
        } else if (RatingClientError.INVALID_SIGNATURE == errCode) {
            error = ERR_RATE_INVALID_TICKET;
        } else if (RatingClientError.NETWORK_CONNECTION == errCode) {
            error = ERR_RATE_NETWORK_ERR;
        } else if (RatingClientError.NOT_INITIALIZED == errCode) {
            // An uninitialised client is reported as a bad request, the same as an invalid
            // argument.
            error = ERR_RATE_BAD_REQUEST;
        } else if (RatingClientError.SERVER_STATUS_CODE == errCode) {
            error = ERR_RATE_UNKNOWN;
        }

        return error;
    }

    /**
     * Worker body for votes; the indices below must match the order in which voteRating filled
     * param.
     */
    protected void doProcessRating(ArrayList<Object> param) {
        Handler listener = (Handler) param.get(0);
        final String pid = (String) param.get(1);
        final Integer rateValue = (Integer) param.get(2);
        String npEnv = (String) param.get(3);
        Long region = (Long) param.get(4);
        boolean isSSLIgnored = (Boolean) param.get(5);
        Context context = (Context) param.get(6);
        // Starts as an empty map, so a failure path still passes a non-null result to
        // finishProcess.
        LinkedHashMap<String, RatingResultItem> result = new LinkedHashMap<String, RatingResultItem>();

        int err = ERR_RATE_NONE;
        try {
            // The order of steps matters: read the current rating, obtain a DUID, authenticate,
            // then vote. A failure at any step ends the task with that step's error code.
            RatingClient ratingClient = this.createRatingClient(npEnv, region, isSSLIgnored);
            // Single-element list for the fetch before the vote.
            final List<String> pids = Arrays.asList(new String[] {pid});

            // あらかじめ、評価がブラックリストに入ってないか確認する
            List<RatingResult> ratings = this.doGetRating(ratingClient, pids);

            // The check applies only when exactly one result comes back; any other count skips it
            // and the vote goes ahead.
            if(ratings != null &&  ratings.size() == 1) {
                String score = ratings.get(0).score;
                // 空文字列もブラックリスト扱いにする
                // 投票時は仕様上エラー扱いにする。
                if(score == null || score.length() == 0) {
                    // ブラックリスト扱いと一緒
                    throw new RateExceptions("b listed pid", ERR_RATE_VOTE_BLACK_LISTED);
                }
            }

            // A DUID is required both to authenticate and to vote.
            String duid = DuidGenerator.getDuid(context);
            if(duid == null || duid.isEmpty()) {
                errorLog(getClass().getSimpleName(), "DUID is null or Empty.");
                err = ERR_RATE_UNKNOWN;
                // This return still runs the finally block, so the listener receives
                // ERR_RATE_UNKNOWN and the busy flag is cleared.
                return;
            }
            AuthGatewayAPI authGateway = this.createAuthGateway(npEnv, duid, context);
            // Attaches the gateway and DUID only now, so the earlier fetch ran without
            // credentials.
            ratingClient.setParamToVote(authGateway, duid);

            // rateValue is unboxed from the Integer stored at param index 2.
            RatingResult loaded =  this.doVoteRating(ratingClient, pid, rateValue);
            LinkedHashMap<String, RatingResultItem> packed =
                this.buildCache(Arrays.asList(new String[]{pid}), Arrays.asList(new RatingResult[]{loaded}), true);
            result = packed;
        } catch (RateExceptions e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = e.mError;
        } catch (OutOfMemoryError e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = ERR_RATE_UNKNOWN;
        } catch (Exception e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = ERR_RATE_UNKNOWN;
        } finally {
            // Always runs, so every accepted task ends with exactly one finishProcess call, which
            // also clears mStarted.
            this.finishProcess(MSG_RATE_VOTE, result, listener, err);
        }
    }

    /**
     * Worker for the list and single-ID lookups; msgType is passed through so the listener gets
     * the same kind that was requested.
     */
    protected void doProcessGetRating(ArrayList<Object> param, int msgType) {
        Handler listener = (Handler) param.get(0);
        ArrayList<String> pids = (ArrayList<String>) param.get(1);
        String npEnv = (String) param.get(2);
        Long region = (Long) param.get(3);
        boolean isSSLIgnored = (Boolean) param.get(4);
        LinkedHashMap<String, RatingResultItem> result = new LinkedHashMap<String, RatingResultItem>();

        int err = ERR_RATE_NONE;
        try {
            // Tries the cache first, using the current time as the expiry reference.
            LinkedHashMap<String, RatingResultItem> loaded = this.containsInCache(pids, getCurrentTime());

            // A null result means some ID is missing. A smaller map means some entries expired, or
            // that the list contains duplicate IDs, which a map holds only once. In either case
            // everything is fetched again.
            if(loaded == null || loaded.size() != pids.size()) {
                RatingClient ratingClient = this.createRatingClient(npEnv, region, isSSLIgnored);
                List<RatingResult> ratings = this.doGetRating(ratingClient, pids);
                LinkedHashMap<String, RatingResultItem> packed =
                    this.buildCache(pids, ratings, false);
                loaded = packed;
            }

            // The map is keyed by product ID, in the order of the request list.
            result = loaded;
        } catch (RateExceptions e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = e.mError;
        } catch (OutOfMemoryError e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = ERR_RATE_UNKNOWN;
        } catch (Exception e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = ERR_RATE_UNKNOWN;
        } finally {
            this.finishProcess(msgType, result, listener, err);
        }
    }
	
    /**
     * Worker for the keyed lookup: it resolves product IDs and returns results under the caller's
     * keys.
     */
    protected void doProcessGetRatingWKey(ArrayList<Object> param, int msgType) {
        Handler listener = (Handler) param.get(0);
        LinkedHashMap<String, String> idwk = (LinkedHashMap<String, String>) param.get(1);
        String npEnv = (String) param.get(2);
        Long region = (Long) param.get(3);
        boolean isSSLIgnored = (Boolean) param.get(4);
        LinkedHashMap<String, RatingResultItem> result = new LinkedHashMap<String, RatingResultItem>();

        Iterator<Map.Entry<String, String>> iter;
        int err = ERR_RATE_NONE;
        try {
            // Takes the product IDs in key order; two keys may name the same ID.
            List<String> pids = Arrays.asList(idwk.values().toArray(new String[]{}));

            LinkedHashMap<String, RatingResultItem>
                loaded = this.containsInCache(pids, getCurrentTime());

            // Uses the same all-present, none-expired rule as the list lookup.
            if(loaded == null || loaded.size() != pids.size()) {
                RatingClient ratingClient = this.createRatingClient(npEnv, region, isSSLIgnored);
                List<RatingResult> ratings = this.doGetRating(ratingClient, pids);
                // 新規に取得した評価をキャッシュ化して、キーを転換する。
                LinkedHashMap<String, RatingResultItem>
                    packed = this.buildCache(pids, ratings, false);

                // Translates product IDs back to caller keys; a key whose ID got no result is left
                // out instead of mapped to null.
                iter = idwk.entrySet().iterator();
                while(iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String id = entry.getValue();
                    if(packed.containsKey(id)) {
                        result.put(key, packed.get(id));
                    }
                }
            } else {
                // キーを転換する。
                iter = idwk.entrySet().iterator();
                while(iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String id = entry.getValue();
                    result.put(key, loaded.get(id));
                }
            }
        } catch (RateExceptions e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = e.mError;
        } catch (OutOfMemoryError e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = ERR_RATE_UNKNOWN;
        } catch (Exception e) {
            this.errorLog(getClass().getSimpleName(), e.getMessage());
            err = ERR_RATE_UNKNOWN;
        } finally {
            this.finishProcess(msgType, result, listener, err);
        }
    }

    /**
     * Turns a fetched list into cache entries and returns the items it stored, keyed by ID. In
     * normal mode every ID is stored; in override mode only IDs that were already cached are
     * replaced.
     */
    protected LinkedHashMap<String, RatingResultItem>
    buildCache(List<String> pids, List<RatingResult> ratings, boolean override) {
        // The lists must line up by index; on a size mismatch nothing is cached and an empty map
        // is returned.
        if(pids.size() != ratings.size()) {
            errorLog(getClass().getSimpleName(), "size of id and result does not much");
            return new LinkedHashMap<String, RatingResultItem>();
        }

        if(pids.size() == 0 || ratings.size() == 0) {
            return new LinkedHashMap<String, RatingResultItem>();
        }

        LinkedHashMap<String, RatingResultItem> result = new LinkedHashMap<String, RatingResultItem>();

        // Holds the cache lock for the whole loop, so lookups and clears on other threads see
        // either none of the updates or all of them.
        synchronized(sRateCacher) {
            int index = 0;
            // index advances with the ID iterator, so ratings.get(index) always pairs with the
            // current ID.
            Iterator<String> idIer = pids.iterator();
            // Every item in one batch gets the same timestamp.
            long thres = getCurrentTime();
            while(idIer.hasNext()) {
                String id = idIer.next();

                // キャッシュ済みの場合、キャッシュを置き換える
                if(sRateCacher.contains(id)) {
                    if(override) {
                        // Only an expired entry is removed first; an unexpired one is simply
                        // overwritten by addToCache below.
                        if(sRateCacher.isExpired(id, thres)) {
                            sRateCacher.removeFromCache(id);
                        }
                    } else {
                        // Removing before re-adding moves the ID to the end of the insertion
                        // order, so it becomes the last one addToCache evicts.
                        sRateCacher.removeFromCache(id);
                    }
                } else if(override) {
                    // override時は、キャッシュ済みのIDのみ置き換える
                    index++;
                    continue;
                }

                RatingResult rate = ratings.get(index);

                // An empty or null score becomes a blacklisted item.
                RatingResultItem item = new RatingResultItem(rate.score, thres);
                sRateCacher.addToCache(id, item);
                result.put(id, item);
                index++;
            }
        }

        return result;
    }

    /**
     * Returns null if any ID has never been cached. Otherwise it returns a map of the unexpired
     * entries only, and callers compare its size with pids.size() to spot expiry.
     */
    protected LinkedHashMap<String, RatingResultItem> containsInCache(List<String> pids, long thres) {

        synchronized(sRateCacher) {
            // Checking for all IDs first lets a single miss skip the per-ID loop.
            if(!sRateCacher.containsAll(pids)) {
                return null;
            } else {
                LinkedHashMap<String, RatingResultItem> result = new LinkedHashMap<String, RatingResultItem>();
                Iterator<String> idIer = pids.iterator();
                while(idIer.hasNext()) {
                    String id = idIer.next();
                    RatingResultItem item = sRateCacher.getResult(id);

                    // Expired entries are left in the cache; buildCache replaces them after the
                    // next fetch.
                    if(!sRateCacher.isExpired(item, thres)) {
                        result.put(id, sRateCacher.getResult(id));
                    }
                }
                return result;
            }
        }
    }

    /**
     * Looks up one ID and hides expired items by returning null, without removing them.
     */
    protected static RatingResultItem getCachedResult(String pids) {
        synchronized(sRateCacher) {
            long thres = getCurrentTime();
            RatingResultItem item = sRateCacher.getResult(pids);
            if(item == null || sRateCacher.isExpired(item, thres)) {
                item = null;
            }
            return item;
        }
    }

    /**
     * Synchronized with voteRating and retrieveRating, so mIntr and mPending cannot change while
     * they are read and reset.
     */
    protected synchronized void finishProcess(int msgType, Object result, Handler listener, int err) {

        boolean wk = this.mIntr;
        // Clones the pending request before clearing it, because the RETRY message needs its
        // contents after the shared list is emptied.
        ArrayList<Object> command = (ArrayList<Object>) this.mPending.clone();

        // Clears the busy state before messages are posted, so a handler that resubmits when it
        // gets a message is accepted instead of getting PENDING.
        this.mStarted = false;
        this.mIntr = false;
        this.mPending.clear();

        // Without an interruption, the listener gets the result under msgType, or MSG_RATE_ERROR
        // with the code.
        if(!wk) {
            if(err == ERR_RATE_NONE) {
                listener.sendMessage(listener.obtainMessage(msgType, result));
            } else {
                listener.sendMessage(listener.obtainMessage(MSG_RATE_ERROR, Integer.valueOf(err)));
            }
        } else {
            if(err == ERR_RATE_NONE) {
                // After an interruption, a success is posted as MSG_RATE_PROCESS_INTERRUPT instead
                // of the normal message kind.
                listener.sendMessage(listener.obtainMessage(MSG_RATE_PROCESS_INTERRUPT, result));

                // Element 0 is the pending caller's Handler; removing it leaves the message kind
                // followed by that request's arguments, for example [MSG_RATE_VOTE, pid, rate].
                Handler retryListener = (Handler) command.get(0);
                command.remove(0);
                // ask the pending request to be retried
                retryListener.sendMessage(retryListener.obtainMessage(MSG_RATE_PROCESS_RETRY, command));
            } else {
                // The error itself is reported normally, and the pending caller is still asked to
                // retry.
                listener.sendMessage(listener.obtainMessage(MSG_RATE_ERROR, Integer.valueOf(err)));

                Handler retryListener = (Handler) command.get(0);
                command.remove(0);
                // ask the pending request to be retried
                retryListener.sendMessage(retryListener.obtainMessage(MSG_RATE_PROCESS_RETRY, command));
            }
        }
    }

    /**
     * Shared by the three public lookup forms; pids is either an ArrayList of IDs or a
     * LinkedHashMap of keys to IDs, and msgKind tells the worker which one it is.
     */
    private synchronized Result retrieveRating(final Object pids, final int msgKind, Context context, Handler listener) {
        if (pids == null) {
            errorLog(getClass().getSimpleName(), "object is null");
            return Result.FAILED;
        }

        if (context == null || listener == null) {
            errorLog(getClass().getSimpleName(), "context or handler is null");
            return Result.FAILED;
        }

        final HashMap<String, Object> env = new HashMap<String, Object>();

        if(!getEnv(context, env)) {
            return Result.FAILED;
        }

        final String npEnv = (String) env.get("npEnv");
        final Long region = (Long) env.get("region");
        boolean isSSLIgnored = this.isSSLIgnored(context);

        // The pending layout is handler, message kind, then the ID object, so a RETRY message
        // carries [msgKind, pids].
        if(this.mThreadExclusive && this.mStarted) {
            this.mIntr = true;
            this.mPending.clear();
            this.mPending.add(listener);
            this.mPending.add(msgKind);
            this.mPending.add(pids);
            return Result.PENDING;

        } else {
            this.mStarted = true;
            this.mIntr = false;
            // Indices 0 to 4 must match what doProcessGetRating and doProcessGetRatingWKey read.
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(listener);
            param.add(pids);
            param.add(npEnv);
            param.add(region);
            param.add(isSSLIgnored);
            this.startMainThread(msgKind, param);
            return Result.ACCEPTED;
        }
    }

    /**
     * Uses elapsedRealtime, which keeps counting during sleep and is not affected by changes to
     * the clock, so the three-hour expiry measures real elapsed time.
     */
    protected static long getCurrentTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Runs on the worker thread and calls exactly one doProcess method per accepted request.
     */
    private void dispatch(int phase, ArrayList<Object> obj) {
        switch(phase) {
        case MSG_RATE_VOTE:
            this.doProcessRating(obj);
            break;
        case MSG_RATE_GET_RATE:
        // The list and single-ID forms share one worker; only the message kind sent back differs.
        case MSG_RATE_GET_RATE_SINGLE:
            this.doProcessGetRating(obj, phase);
            break;
        case MSG_RATE_GET_RATE_WITH_KEY:
            this.doProcessGetRatingWKey(obj, phase);
            break;
        default:
            break;
        }
    }

    /**
     * Each accepted request gets a new thread; no thread is reused.
     */
    private synchronized void startMainThread(int dispatchfunc, ArrayList<Object> obj) {
        Thread th = this.createThread(dispatchfunc, obj);
        th.start();
    }

    private synchronized Thread createThread(final int dispatchfunc, final ArrayList<Object> obj) {
        // The message kind is put in the thread name, which tells threads apart when debugging.
        Thread th = new Thread("SolsRating Thread(" + dispatchfunc + ")") {
            public void run() {
                dispatch(dispatchfunc, obj);
            }
        };
        // Minimum priority keeps this network work below other application threads.
        th.setPriority(java.lang.Thread.MIN_PRIORITY);
        return th;
    }

    /**
     * Same rule as in createAuthGateway: certificate checks are skipped only outside commercial
     * mode when the debug setting is on.
     */
    private boolean isSSLIgnored(Context context) {
        boolean commercial = SolsConfig.commercialMode();
        return (!commercial && DebugModeUtils.getNavOnlyNp(context));
    }

    /**
     * Carries one ERR_RATE_ code from the point of failure to the worker's catch block, which
     * passes it to finishProcess.
     */
    protected static class RateExceptions extends Exception {
        private static final long serialVersionUID = 7623438674081908200L;
        public int mError = ERR_RATE_NONE;

        public RateExceptions(String message, int errCode) {
            super(message);
            this.mError = errCode;
        }
    };

    /**
     * Every message is tagged "SOLS" and prefixed with the class's simple name.
     */
    private void errorLog(String clsName, String message) {
        SolsLog.e("SOLS", clsName + ": " + message);
    }

    /**
     * Bounded map from product ID to RatingResultItem, kept in insertion order so the oldest entry
     * can be found for eviction.
     */
    protected static class RateResultCacher {
        private LinkedHashMap<String, RatingResultItem> mCache = new LinkedHashMap<String, RatingResultItem>();
        /**
         * Maximum number of entries; adding beyond it removes one entry.
         */
        public static final int RATE_MAX_CACHE_VALUE = 300;
        /**
         * Three hours in milliseconds: 60 * 60 * 3 * 1000 = 10,800,000.
         */
        public static final long RATE_CACHE_TIME_THRES = 60 * 60 * 3 * 1000;

        public RateResultCacher() {
            super();
        }

        /**
         * Storing an existing ID replaces its value without growing the map, so eviction happens
         * only when a new ID takes the size past 300.
         */
        public synchronized void addToCache(String id, RatingResultItem result) {
            this.mCache.put(id, result);
            if(this.mCache.size() > RATE_MAX_CACHE_VALUE) {
                // Takes the first key in insertion order, which is the entry added longest ago.
                // For example, the 301st distinct ID evicts the first one stored, bringing the
                // size back to 300.
                ListIterator<String> iIer = Arrays.asList(this.mCache.keySet().toArray(new String[]{})).listIterator();
                String pid = iIer.next();
                this.mCache.remove(pid);
            }
        }

        public synchronized void removeFromCache(String id) {
            this.mCache.remove(id);
        }

        public synchronized void removeAllCache() {
            this.mCache.clear();
        }

        public synchronized RatingResultItem getResult(String id) {
            return this.mCache.get(id);
        }

        public synchronized boolean contains(String id) {
            return this.mCache.containsKey(id);
        }

        /**
         * An empty list returns true.
         */
        public synchronized boolean containsAll(List<String> ids) {
            return this.mCache.keySet().containsAll(ids);
        }

        /**
         * An ID that is not in the cache counts as not expired.
         */
        private synchronized boolean isExpired(String id, long thres) {
            RatingResultItem stored = this.mCache.get(id);

            return isExpired(stored, thres);
        }

        private synchronized boolean isExpired(RatingResultItem item, long thres) {
            if(item != null) {
                long timeThres = item.mTimeThres;
                // Expiry is strict: an item stored at 1,000 is still valid at 10,801,000 and
                // expires at 10,801,001.
                return timeThres + RATE_CACHE_TIME_THRES < thres;
            } else {
                // A null item is treated as fresh, so missing entries must be found through
                // contains or containsAll.
                return false;
            }
        }
    }
}
