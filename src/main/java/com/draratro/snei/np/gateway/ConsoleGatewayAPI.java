/*
 * Sends start and finish notices for downloads and streaming to four account-gateway endpoints,
 * reusing one client across calls. Each public method picks an ApiType and passes it to the
 * private setParams. setParams builds the endpoint URL and form body and sets the version and
 * User-Agent headers, the latter from the DeviceType chosen at construction. execute then runs
 * doPost without shutting the connection manager down. A call returns normally only when BaseAPI's
 * status checks pass, and the response body is discarded.
 */
package com.draratro.snei.np.gateway;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *NPゲートウェイアクセスライブラリ（DLC/体験版用）
 */
public class ConsoleGatewayAPI extends BaseAPI
{
	/**
	 * デバイスタイプ
	 */
	public enum DeviceType
	{
		/** Media Go  */
		MEDIA_GO,
		/** XPERIA  */
		XPERIA,
		/** デフォルト */
		OTHER
	}
	
    /**
     * 実際のリクエスト種別（開始、終了）
     */
	private enum ApiType
	{
		/**
		 * Each value selects one endpoint path in setParams.
		 */
		START_DOWNLOAD,
		FINISH_DOWNLOAD,
		START_STR,
		FINISH_STR
	}
	
	private final String LOGIN_ID = "loginid";
	/**
	 * Form field names for the request body; the first three are always sent and the rest only
	 * when given.
	 */
	private final String CONSOLE_ID = "consoleid";
	private final String CONTENT_ID = "contentid";
	private final String LINK_SPEED = "linkspeed";
	private final String LINK_SPEED_MULTIPLIER = "linkspeedmultiplier";
	private final String ASSET_MULTIPLIER = "assetmultiplier";
	private final String EXIT_TIMESTAMP = "exittimestamp";
	
	/**
	 * Fixed value of the version header for every request, whereas AuthGatewayAPI takes its
	 * version from the caller.
	 */
	private final String VERSION = "1.0";
	private final String PATH_START_DL = "startDownloadDRM";
	private final String PATH_FINISH_DL = "finishDownloadDRM";
	private final String PATH_START_STR = "startStreamingDRM";
	private final String PATH_FINISH_STR = "finishStreamingDRM";

	/**
	 * Chosen at construction and used by setParams to pick the User-Agent; a null value makes the
	 * switch there throw NullPointerException.
	 */
	private DeviceType deviceType = null;
	/**
	 * Environment name inserted as a host label in every endpoint URL.
	 */
	private String env = null;
	/**
	 * [デバイスタイプ]
	 */
	private final static String USER_AGENT_MEDIA_GO = "le prototype est a la porte";
	private final static String USER_AGENT_XPERIA = "Demain est un jour nouveau";
    private final static String USER_AGENT_DEFAULT = "NP Client Lib/4.0.0";

	/**
	 * コンストラクタ
	 * 
	 * @param env 実行する環境
	 * @param type デバイスタイプ
	 */
	public ConsoleGatewayAPI(String env,DeviceType type) {
		super();
		this.env = env;
		this.deviceType = type;
		// No URL is set here; post stays null until a public call runs setParams.
		super.init(null);
    }

	/**
	 * コンストラクタ
	 * 
	 * @param env 実行する環境
	 * @param type デバイスタイプ
	 * @param connectTimeout
	 * @param socketTimeout
	 */
    public ConsoleGatewayAPI(String env,DeviceType type,int connectTimeout,int socketTimeout) {
        super();
        this.env = env;
        this.deviceType = type;
        // Only the two timeouts are set; everything else keeps the client defaults.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        super.init(params);
    }

    /**
     * コンストラクタ
     * 
     * @param env 実行する環境
     * @param type デバイスタイプ
     * @param params HTTP/HTTPSクライアントのパラメータ
     */
    public ConsoleGatewayAPI(String env,DeviceType type,HttpParams params) {
        super();
        this.env = env;
        this.deviceType = type;
        super.init(params);
    }


	/**
	 * APIコール
	 * 
	 * @throws GatewayServerException
	 * @throws HttpResponseException
	 * @throws AuthGatewayException
	 */
	private void execute()
			throws GatewayServerException, HttpResponseException, AuthGatewayException
	{
		// shutdown false keeps the connection manager open so later calls on this instance reuse
		// the client; the returned bytes are ignored.
		doPost(false);
	}

	/**
	 * リクエストパラメータ設定
	 * 
	 * @param apiType リクエスト種別
	 * @param loginid Trueloginid
	 * @param consoleid Trueconsoleid
	 * @param contentid Contentid
	 * @param linkspeed ダウンロード速度
	 * @param linkspeedmultiplier 不明
	 * @param assetmultiplier 不明
	 * @param exittimestamp ストリーミング終了時の時刻
	 * @throws UnsupportedEncodingException
	 */
	private void setParams(ApiType apiType,String loginid,String consoleid,String contentid,
			String linkspeed, String linkspeedmultiplier, String assetmultiplier, String exittimestamp) 
					throws UnsupportedEncodingException
					{
		switch (apiType) {
		case START_DOWNLOAD:
			super.setUrl("https://account." + env + ".ac.playstation.net/ecomm/ingame/"+PATH_START_DL);
			break;
		case FINISH_DOWNLOAD:
			super.setUrl("https://account." + env + ".ac.playstation.net/ecomm/ingame/"+PATH_FINISH_DL);
			break;
		case START_STR:
			super.setUrl("https://account." + env + ".ac.playstation.net/ecomm/ingame/"+PATH_START_STR);
			break;
		case FINISH_STR:
			super.setUrl("https://account." + env + ".ac.playstation.net/ecomm/ingame/"+PATH_FINISH_STR);
			break;
		default:
			break;
		}
		// loginid, consoleid and contentid are always added, even when null; the four later fields
		// are added only when not null.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(LOGIN_ID,loginid));
		params.add(new BasicNameValuePair(CONSOLE_ID,consoleid));
		params.add(new BasicNameValuePair(CONTENT_ID,contentid));
		if(linkspeed != null) {
			params.add(new BasicNameValuePair(LINK_SPEED,linkspeed));
		}
		if(linkspeedmultiplier != null) {
			params.add(new BasicNameValuePair(LINK_SPEED_MULTIPLIER,linkspeedmultiplier));
		}
		if(assetmultiplier != null) {
			params.add(new BasicNameValuePair(ASSET_MULTIPLIER,assetmultiplier));
		}
		if(exittimestamp != null) {
			params.add(new BasicNameValuePair(EXIT_TIMESTAMP,exittimestamp));
		}
		post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		post.setHeader(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
		// The header name comes from getVersionHeader, so here it is X-I-5-DL-Version.
		post.setHeader(getVersionHeader(),VERSION);
		switch (deviceType) {
		case MEDIA_GO:
		    post.setHeader(USER_AGENT,USER_AGENT_MEDIA_GO);
			break;
		case XPERIA:
            post.setHeader(USER_AGENT,USER_AGENT_XPERIA);
			break;
		// OTHER falls through to default, which only breaks, so the outcome is the same as an
		// explicit break.
		case OTHER:
            post.setHeader(USER_AGENT,USER_AGENT_DEFAULT);
		default:
			break;
		}
	}

	/**
	 * ダウンロード処理終了 API
	 * 
	 * @param loginid Trueloginid
	 * @param consoleid Trueconsoleid
	 * @param contentid Contentid
	 * @throws UnsupportedEncodingException
	 * @throws GatewayServerException
	 * @throws HttpResponseException
	 * @throws AuthGatewayException
	 */
	public void finishDownloadDRM(String loginid,String consoleid,String contentid)
			throws UnsupportedEncodingException, GatewayServerException,
			HttpResponseException, AuthGatewayException
	{
		// Download calls send only the three ID fields.
		this.setParams(ApiType.FINISH_DOWNLOAD, loginid, consoleid, contentid, null, null, null, null);
		this.execute();
	}

	/**
	 * ストリーミング処理終了 API
	 * 
	 * @param loginid Trueloginid
	 * @param consoleid Trueconsoleid
	 * @param contentid Contentid
	 * @param linkspeed ダウンロード速度
	 * @param linkspeedmultiplier 不明
	 * @param assetmultiplier 不明
	 * @param exittimestamp ストリーミング終了時の時刻
	 * @throws UnsupportedEncodingException
	 * @throws GatewayServerException
	 * @throws HttpResponseException
	 * @throws AuthGatewayException
	 */
	public void finishStreamingDRM(String loginid,String consoleid,String contentid,
			String linkspeed,String linkspeedmultiplier,String assetmultiplier,String exittimestamp) 
					throws UnsupportedEncodingException, GatewayServerException,
					HttpResponseException, AuthGatewayException
	{
		// Finishing a stream may send all four optional fields, each left out when null.
		this.setParams(ApiType.FINISH_STR, loginid, consoleid, contentid, linkspeed, linkspeedmultiplier, assetmultiplier, exittimestamp);
		this.execute();
	}

	@Override
	protected String getStatusHeader() {
		// doPost requires this response header to be present and to start with OK.
		return "X-I-5-DL-Status";
	}

	@Override
	protected String getVersionHeader() {
		return "X-I-5-DL-Version";
	}

	/**
	 * ダウンロード処理開始 API
	 * 
	 * @param loginid Trueloginid
	 * @param consoleid Trueconsoleid
	 * @param contentid Contentid
	 * @throws UnsupportedEncodingException
	 * @throws GatewayServerException
	 * @throws HttpResponseException
	 * @throws AuthGatewayException
	 */
	public void startDownloadDRM(String loginid,String consoleid,String contentid) 
			throws UnsupportedEncodingException, GatewayServerException,
			HttpResponseException, AuthGatewayException
	{
		this.setParams(ApiType.START_DOWNLOAD, loginid, consoleid, contentid, null, null, null, null);
		this.execute();
	}

	/**
	 * ストリーミング処理開始 API
	 * 
	 * @param loginid Trueloginid
	 * @param consoleid Trueconsoleid
	 * @param contentid Contentid
	 * @param linkspeed ダウンロード速度
	 * @throws UnsupportedEncodingException
	 * @throws GatewayServerException
	 * @throws HttpResponseException
	 * @throws AuthGatewayException
	 */
	public void startStreamingDRM(String loginid,String consoleid,String contentid,
			String linkspeed) 
					throws UnsupportedEncodingException, GatewayServerException,
					HttpResponseException, AuthGatewayException
	{
		// Starting a stream adds only linkspeed to the three ID fields.
		this.setParams(ApiType.START_STR, loginid, consoleid, contentid, linkspeed, null, null, null);
		this.execute();
	}
}
