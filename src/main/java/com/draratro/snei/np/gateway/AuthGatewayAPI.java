/*
 * Builds and sends a form-encoded login request to an NP auth endpoint and keeps the returned
 * ticket. A constructor fixes the endpoint URL, the Accept-Language value and the version string.
 * One of the three setParams methods must then fill the post request inherited from BaseAPI.
 * execute sends that request through doPost with shutdown set and parses the response body into a
 * Ticket without verifying it. getTicket and getIssueDate only read that ticket, so getTicket
 * gives null and getIssueDate throws until execute has succeeded.
 */
package com.draratro.snei.np.gateway;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.playstation.np.tcm.TCMLite;
import net.playstation.np.tcm.UnsupportedVersionException;
import net.playstation.np.ticket.BrokenTicketException;
import net.playstation.np.ticket.Ticket;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * execute passes shutdown=true to doPost, so this instance's connection manager is shut down after
 * the first execute, whether it succeeded or threw.
 */
public class AuthGatewayAPI extends BaseAPI
{
    /**
     * Form field names for the request body; FIRST is always sent as true by the five-argument
     * setParams but is optional in the ten-argument one.
     */
    private final String LOGIN_ID = "loginid";
    private final String PASSWORD = "password";
    private final String DEVICE_ID = "deviceid";
    private final String SERVICE_ID = "serviceid";
    private final String SERVICE_ENTITY = "serviceentity";
    
    private final String TYPE = "type";
    private final String FIRST = "first";
    private final String MAX_SIZE = "maxsize";
    private final String ENTITLEMENT_ID = "entitlementid";
    private final String CONSUMED_COUNT = "consumedcount";
    
    /**
     * Set only by the constructors; every setParams throws AuthGatewayException when it is null,
     * after the body and Content-Type have already been put on the post.
     */
    private String VERSION = null;
    /**
     * Sent as the User-Agent of every request built here.
     */
    private String defaultUserAgent = "NP Client Lib/4.0.0";

    /**
     * Fixed login values used only by setParamsForClockSync, in place of caller credentials.
     */
    private static final String CLOCK_SYNC_USER = "CLOCK_SYNC_USER_PLACEHOLDER";
    private static final String CLOCK_SYNC_PASSWORD = "CLOCK_SYNC_PASSWORD_PLACEHOLDER";

    /**
     * Filled by execute; stays null until a response has been parsed.
     */
    private Ticket ticket = null;
    
    private String acceptLanguage = null;

    /**
     * コンストラクタ
     * 
     * @param env 実行する環境
     */
	public AuthGatewayAPI(String env,int connectTimeout,int socketTimeout,String lang,String ver )
    {
	    // Delegates with retryEnabled false; the retry flag is accepted by every constructor but
	    // never stored or read.
	    this(env,false,connectTimeout,socketTimeout,lang,ver);
    }
	
    /**
     * コンストラクタ
     * 
     * @param env 実行する環境
     */
	public AuthGatewayAPI(String env,String lang,String ver)
    {
        this(env, false,lang,ver);
    }

    /**
     * コンストラクタ
     * 
     * @param env 実行する環境
     */
	public AuthGatewayAPI(String env,HttpParams params ,String lang,String ver)
    {
        this(env, false,params,lang,ver);
    }

    /**
     * コンストラクタ
     * 
     * @param env 実行する環境
     */
	public AuthGatewayAPI(String env, boolean retryEnabled,int connectTimeout,int socketTimeout,String lang,String ver)
	{
	    super();
	    // Fresh parameters carrying only the two timeouts, handed to BaseAPI.init to create the
	    // client.
	    HttpParams params = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
	    HttpConnectionParams.setSoTimeout(params, socketTimeout);
	    super.init(params);
        setUrl("https://auth." + env + ".ac.playstation.net/np/auth");
        acceptLanguage = lang;
        VERSION = ver;
	}
    /**
     * コンストラクタ
     * 
     * @param env 実行する環境
     */
	public AuthGatewayAPI(String env, boolean retryEnabled,String lang,String ver)
	{
	    super();
	    // Null parameters make init build a client with library defaults.
	    super.init(null);
        setUrl("https://auth." + env + ".ac.playstation.net/np/auth");
        acceptLanguage = lang;
        VERSION = ver;
	}
	/**
     * コンストラクタ
     * 
     * @param env 実行する環境
     */
	public AuthGatewayAPI(String env, boolean retryEnabled,HttpParams params ,String lang,String ver)
	{
	    super();
	    super.init(params);
        setUrl("https://auth." + env + ".ac.playstation.net/np/auth");
        acceptLanguage = lang;
        VERSION = ver;
	}
	/**
     * コンストラクタ
     * 
     * @param url 接続先ホスト
     */
	public AuthGatewayAPI(boolean retryEnabled,String lang,String ver,String url)
	{
	    super();
	    super.init(null);
        // url is taken as a host, not a full URL: the https scheme and the /np/auth path are added
        // around it.
        setUrl("https://" + url + "/np/auth");
        acceptLanguage = lang;
        VERSION = ver;
	}
	public void execute() 
	    throws GatewayServerException, BrokenTicketException, UnsupportedVersionException, HttpResponseException, AuthGatewayException
	{
	    // doPost throws on a non-200 status or a non-OK status header, so ticket is only replaced
	    // from a successful body.
	    ticket = TCMLite.getInformationWithoutVerify(super.doPost(true));
	}


    public Date getIssueDate() {
        // The issued date is treated as epoch milliseconds by the Date constructor; this throws
        // NullPointerException if execute has not succeeded.
        return new Date(ticket.getIssuedDate());
    }
    
    @Override    
    protected String getStatusHeader() {
        // Name of the response header that doPost requires to start with OK.
        return "X-NP-Status";
    }

    /**
     * Ticketクラスを取得する事が出来ます
     */
    public Ticket getTicket() {
        return ticket;
    }

    @Override
    protected String getVersionHeader() {
        return "X-NP-Version";
    }

    public void setParams(String loginid, String password, String deviceId, String serviceId, String serviceEntity)
            throws UnsupportedEncodingException, AuthGatewayException
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(LOGIN_ID, loginid));
        params.add(new BasicNameValuePair(PASSWORD, password));
        params.add(new BasicNameValuePair(DEVICE_ID, deviceId));
        params.add(new BasicNameValuePair(SERVICE_ID, serviceId));
        params.add(new BasicNameValuePair(SERVICE_ENTITY, serviceEntity));
        // This overload always asks for the first page by sending first=true.
        params.add(new BasicNameValuePair(FIRST, "true"));

        // Encodes the pairs as UTF-8 form data, replacing any entity set by an earlier setParams
        // call on the same post.
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        post.setHeader(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
        
        // Sent only when a language was given to the constructor.
        if( acceptLanguage != null ) {
            post.setHeader("Accept-Language", acceptLanguage);
        }
        if( VERSION != null ) {
            post.setHeader(getVersionHeader(), VERSION);
        } else {
            throw new AuthGatewayException("VERSION is null");
        }
        post.setHeader(USER_AGENT,defaultUserAgent);
    }

    public void setParams(String loginid, String password, String deviceId, String serviceId,
            String serviceEntity, String type, String first, String maxSize,
            String entitlementId, String consumedCount) throws UnsupportedEncodingException, AuthGatewayException
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(LOGIN_ID, loginid));
        params.add(new BasicNameValuePair(PASSWORD, password));
        params.add(new BasicNameValuePair(DEVICE_ID, deviceId));
        params.add(new BasicNameValuePair(SERVICE_ID, serviceId));
        params.add(new BasicNameValuePair(SERVICE_ENTITY, serviceEntity));
        
        // Each optional field is left out entirely when null. Passing first as null therefore
        // differs from the five-argument overload, which always sends first=true.
        if(type != null) {
            params.add(new BasicNameValuePair(TYPE, type));
        }
        if(first != null) {
            params.add(new BasicNameValuePair(FIRST, first));
        }
        if(maxSize != null) {
            params.add(new BasicNameValuePair(MAX_SIZE, maxSize));
        }
        if(entitlementId != null) {
            params.add(new BasicNameValuePair(ENTITLEMENT_ID, entitlementId));
        }
        if(consumedCount != null) {
            params.add(new BasicNameValuePair(CONSUMED_COUNT, consumedCount));
        }
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        post.setHeader(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
        
        if( acceptLanguage != null ) {
            post.setHeader("Accept-Language", acceptLanguage);
        }
        if( VERSION != null ) {
            post.setHeader(getVersionHeader(), VERSION);
        } else {
            throw new AuthGatewayException("VERSION is null");
        }
        post.setHeader(USER_AGENT,defaultUserAgent);
    }

    public void setParamsForClockSync(String deviceId, String serviceId,String serviceEntity) throws UnsupportedEncodingException, AuthGatewayException
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends the fixed clock-sync login and no first field; only the device and service fields
        // come from the caller.
        params.add(new BasicNameValuePair(LOGIN_ID, CLOCK_SYNC_USER));
        params.add(new BasicNameValuePair(PASSWORD, CLOCK_SYNC_PASSWORD));
        params.add(new BasicNameValuePair(DEVICE_ID, deviceId));
        params.add(new BasicNameValuePair(SERVICE_ID, serviceId));
        params.add(new BasicNameValuePair(SERVICE_ENTITY, serviceEntity));

        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        post.setHeader(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
        
        if( acceptLanguage != null ) {
            post.setHeader("Accept-Language", acceptLanguage);
        }
        if( VERSION != null ) {
            post.setHeader(getVersionHeader(), VERSION);
        } else {
            throw new AuthGatewayException("VERSION is null");
        }
        post.setHeader(USER_AGENT,defaultUserAgent);
    }
}
