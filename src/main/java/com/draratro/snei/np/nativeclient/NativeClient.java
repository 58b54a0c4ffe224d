package com.draratro.snei.np.nativeclient;

import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.net.CustomSSLSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * This class processes connection to NP Server
 */
public class NativeClient {
	/** UserAgent Map */
	private static final HashMap<Integer, String> UserAgentMap = new HashMap<Integer, String>();
	static {
		// These are the only versions getDefaultUserAgent accepts; 13 and 14 are not listed, so
		// they are rejected.
		UserAgentMap.put(16, "NP Client Lib/4.4.1");
		UserAgentMap.put(15, "NP Client Lib/4.4.1");
		UserAgentMap.put(12, "NP Client Lib/4.2.2");
		UserAgentMap.put(11, "NP Client Lib/4.2.0");
		UserAgentMap.put(10, "NP Client Lib/4.1.1");
		UserAgentMap.put(9, "NP Client Lib/4.1.0");
		UserAgentMap.put(8, "NP Client Lib/4.0.0");
	}
	/** PS3 Media Information */
	public static final Header X_MEDIA_INFORMATION_PS3 = new BasicHeader(
			"X-MediaInformation", "PS3/1920x1080");
	public static final Header X_MEDIA_INFORMATION_PSP = new BasicHeader(
			"X-MediaInformation", "PSP/480x272");
	public static final Header X_MEDIA_INFORMATION_PC = new BasicHeader(
			"X-MediaInformation", "PC/800x600");
	public static final Header X_MEDIA_INFORMATION_MG = new BasicHeader(
			"X-MediaInformation", "MG/800x600");
	public static final Header X_MEDIA_INFORMATION_XPERIA = new BasicHeader(
			"X-MediaInformation", "XPERIA/480x854");
	public static final Header X_MEDIA_INFORMATION_PSP2 = new BasicHeader(
			"X-MediaInformation", "PSP2/480x272");
	public static final Header X_MEDIA_INFORMATION_SONYTABLET_S1 = new BasicHeader("X-MediaInformation","ST/1280x800");
	public static final Header X_MEDIA_INFORMATION_SONYTABLET_S2 = new BasicHeader("X-MediaInformation","ST/1024x960");
	
	/**
	 * Replaced by init in every constructor; connectionClose and doPost expect it to be non-null.
	 */
	HttpClient client = null;
	String hostname = null;
	boolean useHttps = true;
	/**
	 * The same port is used for the https and http schemes and for the credential scope in doPost.
	 */
	int port = 0;
	
	/** NP Version */
	public int version = 0;
	/**
	 * Sent as Accept-Language only when not null.
	 */
	private String acceptLanguage = null;
	/** Service Type */
	private String service_type = null;
	/** Log */
	private Log log = null;
	/** HTTPHeader Key-Value */
	protected final String USER_AGENT = "User-Agent";
	/** HTTPHeader Key-Value */
	private Header requestHeader = null;
	/** API Type */
	private ApiType type = null;
	
	// BASIC Authentication parameters
	private String username = null;
	private String password = null;
	private String realm = null;
	
	/** 
	 * Service Entity Type <br/>
	 * <br/>
	 * NP: Specifies a service entity array from the Home Service. <br/>
	 * PSN: Specifies a service entity array from the primary account. <br/>
	 * BIVL_VIDEO: Specifies a service entity array from the Bivl Service. <br/>
	 * MUSIC: Specifies a service entity array from the music service. <br/>
	 * MOBILE_VIDEO: Specifies a service entity array from the mobile video service. <br/> 
	 */
	public static enum ServiceEntity{
		/**
		 * Each constant carries a fixed URN, returned by getUrn.
		 */
		NP("urn:service-entity:np"),
		PSN("urn:service-entity:psn"),
		BIVL_VIDEO("urn:service-entity:bivlvideo"),
		MUSIC("urn:service-entity:music"),
		MOBILE_VIDEO("urn:service-entity:mobilevideo")
		;
		String urn;
		ServiceEntity(String urn){
			this.urn = urn;
		}
		/** @return URN */
		public String getUrn(){
			return urn;
		}
	};
	
	/** Platform Type */
	public static enum PlatformType{
		/** PS3 */
		PS3,
		/** PSP */
		PSP,
		/** PC */
		PC,
		MG,
		/** Xperia */
		XPERIA, 
		/** PSP2 */
		PSP2,
		/** Sony Tablet S1*/
		S1,
		/** Sony Tablet S2*/
		S2;
	};
	
	/** Base URL PATH Type */
	public static enum ApiType{
		/** Store Service */
		STORE,
		/** Registration Service */
		REG,
		/** Camera Service */
		CAM,
		/** Upgrade Service */
		UPGRADE,
		/** Store Service Legacy */
		STORE_LEGACY,
		S2S,
		S2SRECOG,
		PWD
	}
	
	
	// Constructor
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param type API Type
	 * @param platform Platform type
	 * @param connectionTimeout Connection Timeout
	 * @param soTimeout Socket Timeout
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, ApiType type, PlatformType platform, int connectionTimeout, int soTimeout, String acceptLanguage){
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		
		init(hostname, port, true, type, platform, httpParams, acceptLanguage);
		// The override runs after init, so an https scheme has already been registered on this
		// port, but doPost will build http URLs. Only ports 80 and 8080 switch to plain HTTP here;
		// constructors taking an explicit useHttps never override it.
		if (port == 80 || port == 8080)
			this.useHttps = false;
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param type API Type
	 * @param platform Platform type
	 * @param connectionTimeout Connection Timeout
	 * @param soTimeout Socket Timeout
	 * @param clientKeyStore Client key store
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, ApiType type, PlatformType platform, int connectionTimeout, int soTimeout, KeyStore clientKeyStore, String acceptLanguage) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException{
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		
		init(hostname, port, true, type, platform, httpParams, new SSLSocketFactory(clientKeyStore), acceptLanguage);
		if (port == 80 || port == 8080)
			this.useHttps = false;
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param type API Type
	 * @param platform Platform type
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, ApiType type, PlatformType platform, String acceptLanguage){
		// A null HttpParams is replaced with empty defaults in init, so no timeouts are set by
		// this constructor.
		this(hostname, port, true, type, platform, null, acceptLanguage);
		if (port == 80 || port == 8080)
			this.useHttps = false;
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param type API Type
	 * @param platform Platform type
	 * @param httpparam HTTP parameters
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, ApiType type, PlatformType platform, HttpParams httpparam, String acceptLanguage){
		this(hostname, port, true, type, platform, httpparam, acceptLanguage);
		if (port == 80 || port == 8080)
			this.useHttps = false;
	}	
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param type API Type
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, ApiType type, String acceptLanguage){
		// The platform defaults to PS3, so the X-MediaInformation header is "PS3/1920x1080".
		this(hostname, port, true, type, PlatformType.PS3, null, acceptLanguage);
		if (port == 80 || port == 8080)
			this.useHttps = false;
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, String acceptLanguage){
		// This defaults to the STORE API type, and to https unless the port is 80 or 8080.
		this(hostname, port, ApiType.STORE, acceptLanguage);
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param useHttps Specify usage of HTTPS
	 * @param type API Type
	 * @param platform Platform type
	 * @param connectionTimeout Connection Timeout
	 * @param soTimeout Socket Timeout
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, int connectionTimeout, int soTimeout, String acceptLanguage){
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		init(hostname, port, useHttps, type, platform, httpParams, acceptLanguage);
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param useHttps Specify usage of HTTPS
	 * @param type API Type
	 * @param platform Platform type
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, String acceptLanguage){
		this(hostname, port, useHttps, type, platform, null, acceptLanguage);
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param useHttps Specify usage of HTTPS
	 * @param type API Type
	 * @param platform Platform type
	 * @param acceptLanguage Accept-Language header value
	 * @param clientKeyStore Client key store
	 */
	public NativeClient(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, String acceptLanguage, KeyStore clientKeyStore) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException{
		this(hostname, port, useHttps, type, platform, null, acceptLanguage, clientKeyStore);
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param useHttps Specify usage of HTTPS
	 * @param type API Type
	 * @param platform Platform type
	 * @param httpParams HTTP parameters
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, HttpParams httpParams, String acceptLanguage){
		init(hostname, port, useHttps, type, platform, httpParams, acceptLanguage);
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param useHttps Specify usage of HTTPS
	 * @param type API Type
	 * @param platform Platform type
	 * @param httpParams HTTP parameters
	 * @param acceptLanguage Accept-Language header value
	 * @param clientKeyStore Client key store
	 */
	public NativeClient(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, HttpParams httpParams, String acceptLanguage, KeyStore clientKeyStore) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException{
		init(hostname, port, useHttps, type, platform, httpParams, acceptLanguage, clientKeyStore);
	}
	
	/**
	 * Constructor for NativeClient <br/>
	 * <br/>
	 * @param hostname Hostname
	 * @param port Port number
	 * @param useHttps Specify usage of HTTPS
	 * @param acceptLanguage Accept-Language header value
	 */
	public NativeClient(String hostname, int port, boolean useHttps, String acceptLanguage){
		// Unlike the port-based constructors, the given useHttps is kept even on port 80 or 8080.
		this(hostname, port, useHttps, ApiType.STORE, PlatformType.PS3, null, acceptLanguage);
	}	
	
	/**
	 * Only the protocol versions keyed in UserAgentMap are accepted, so the default version of 0
	 * makes every doPost throw until setVersion is given one of them. For example, version 12 with
	 * service type "abc" yields "NP Client Lib/4.2.2 abc".
	 */
	private String getDefaultUserAgent(int version) throws NativeClientException {
		if (!UserAgentMap.containsKey(version))
			throw new NativeClientException("UnSupported Protocol Version.");
		
		// The service type is appended after one space only when one has been set.
		if (service_type != null){
			return (String) UserAgentMap.get(version) + " " + service_type;
		} else {
			return (String) UserAgentMap.get(version);
		}
	}

	private void init(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, HttpParams httpParams, String acceptLanguage){
		// Establish connection
		
		init(hostname, port, useHttps, type, platform, httpParams, null, acceptLanguage);
	}
	
	private void init(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, HttpParams httpParams, String acceptLanguage, KeyStore clientKeyStore) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException{
		// The SSL factory argument is passed as null, so HTTPS on this path always uses the
		// factory built from clientKeyStore with strict host name checks.
		this.init(hostname, port, useHttps, type, platform, httpParams, null, acceptLanguage, clientKeyStore);
	}
	
	private void init(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, HttpParams httpParams, SSLSocketFactory clientSSLSocketFactory, String acceptLanguage){
		// initialize settings
		this.hostname = hostname;
		this.port = port;
		this.useHttps = useHttps;
		this.acceptLanguage = acceptLanguage;
		
		// Establish connection
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		if (httpParams == null)
			httpParams = new BasicHttpParams();
		if (useHttps){
			// A caller-supplied factory takes precedence over the library default.
			if(clientSSLSocketFactory != null){
				
				schemeRegistry.register(new Scheme("https", clientSSLSocketFactory, port));
			} else {
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), port));
			}
		}	
		// Plain http is always registered, and on the same port as https, so one client can only
		// reach a single port for both schemes.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
		// A thread-safe manager lets several threads share this client. connectionClose shuts it
		// down for all of them.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		client = new DefaultHttpClient(cm, httpParams);
		this.type = type;
		
		// A null platform throws NullPointerException at this switch. The default branch only
		// matters for a constant added to PlatformType without a case here.
		switch (platform){
		case PS3:
			requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		case PSP:
			requestHeader = X_MEDIA_INFORMATION_PSP;
			break;
		case PC:
			requestHeader = X_MEDIA_INFORMATION_PC;
			break;
		case MG:
			requestHeader = X_MEDIA_INFORMATION_MG;
			break;
		case XPERIA:
			requestHeader = X_MEDIA_INFORMATION_XPERIA;
			break;
		case PSP2:
			requestHeader = X_MEDIA_INFORMATION_PSP2;
			break;
		case S1:
			requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S1;
			break;
		case S2:
			requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S2;
			break;
		default:
			requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		}
	
	}
	
	private void init(String hostname, int port, boolean useHttps, ApiType type, PlatformType platform, HttpParams httpParams, SSLSocketFactory clientSSLSocketFactory, String acceptLanguage, KeyStore clientKeyStore) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException{
		// initialize settings
		this.hostname = hostname;
		this.port = port;
		this.useHttps = useHttps;
		this.acceptLanguage = acceptLanguage;
		// This is built even when useHttps is false. A bad key store therefore fails construction
		// either way.
		SSLSocketFactory clientSSLSocketFactoryParent = new SSLSocketFactory(clientKeyStore);
		clientSSLSocketFactoryParent.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		
		// Establish connection
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		if (httpParams == null)
			httpParams = new BasicHttpParams();
		if (useHttps){
			if(clientSSLSocketFactory != null){
				
				schemeRegistry.register(new Scheme("https", clientSSLSocketFactory, port));
			} else {
				schemeRegistry.register(new Scheme("https", clientSSLSocketFactoryParent, port));
			}
		}	
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		client = new DefaultHttpClient(cm, httpParams);
		this.type = type;
		
		switch (platform){
		case PS3:
			requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		case PSP:
			requestHeader = X_MEDIA_INFORMATION_PSP;
			break;
		case PC:
			requestHeader = X_MEDIA_INFORMATION_PC;
			break;
		case MG:
			requestHeader = X_MEDIA_INFORMATION_MG;
			break;
		case XPERIA:
			requestHeader = X_MEDIA_INFORMATION_XPERIA;
			break;
		case PSP2:
			requestHeader = X_MEDIA_INFORMATION_PSP2;
			break;
		case S1:
			requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S1;
			break;
		case S2:
			requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S2;
			break;
		default:
			requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		}
		
	}
	
	/**
	 * After this the client has no schemes and a shut-down manager, so this instance cannot send
	 * further requests.
	 */
	public void connectionClose(){
		ClientConnectionManager manager = client.getConnectionManager();
		
		if(manager != null){
			SchemeRegistry registry = manager.getSchemeRegistry();
			if (registry != null && registry.getSchemeNames().size() > 0) {
				List<String> names = registry.getSchemeNames();
				for (int i = 0; i < names.size(); i++) { 
					registry.unregister((String) names.get(i));
				}
			}
			manager.shutdown();
		}
	}
	

	public byte[] doPost(String hostname, String path, Map<String, String> parameters) throws NativeClientException, UndefinedServerException, HttpResponseException{
		return doPost(hostname, path, parameters, null);
	}
	
	/**
	 * Execute POST method with specified host <br/>
	 * <br/>
	 * @param hostname Host to send to
	 * @param path Request path
	 * @param parameters Map of name-value pairs representing parameters
	 * @param contentType Content type (not used)
	 * @return Byte array
	 * @throws NativeClientException
	 * @throws UndefinedServerException
	 * @throws HttpResponseException
	 */
	public byte[] doPost(String hostname, String path, Map<String, String> parameters, String contentType) throws NativeClientException, UndefinedServerException, HttpResponseException{
		String protocol = (this.useHttps) ? "https://" : "http://";
		String url = protocol + hostname;
		if (port != 80 && port != 443)
			url = url + ":" + port;
		url = url + path;
		
		HttpPost post = new HttpPost(url);
		
		// HTTP Basic Authentication
		if (username != null && password != null){
			BasicCredentialsProvider credentialProvider = new BasicCredentialsProvider();
			credentialProvider.setCredentials(
				new AuthScope(hostname, port, realm),
				new UsernamePasswordCredentials(username, password));
			((DefaultHttpClient)client).setCredentialsProvider(credentialProvider);
		}
		
		try {
			// This replaces any X-MediaInformation header already on the request with the one
			// chosen by the platform type.
			post.setHeader(requestHeader);
			
			post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// getDefaultUserAgent throws NativeClientException for an unsupported version. It is
			// not an IOException, so it passes straight out of this try block.
			post.setHeader(USER_AGENT, getDefaultUserAgent(version));
			
			if(acceptLanguage != null){
				post.setHeader("Accept-Language", acceptLanguage);
			}
			

			// set the rest parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Entries with null values are left out of the form body but are still logged. A null
			// parameters map throws NullPointerException here.
			for (String key : parameters.keySet()){
				if (parameters.get(key) != null)
					params.add(new BasicNameValuePair(key, parameters.get(key)));
				printDebug("Post param " + key + ":" + parameters.get(key));
			}
			// Keys and values are form-encoded as UTF-8, matching the charset in the Content-Type
			// header above.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			// send/execute
			HttpResponse resp = client.execute(post);
			
			// Any status other than 200 is an error, including other 2xx codes, and the header
			// dump below is skipped in that case.
			if (resp.getStatusLine().getStatusCode() != 200){
				printDebug("HTTP Error " + resp.getStatusLine().getStatusCode());
				post.abort();
				throw new HttpResponseException("HTTPSTATUS", resp.getStatusLine().getStatusCode());
			}	
			// The headers are only printed when a log is set, so nothing is iterated when logging
			// is off.
			if (log != null){
				for (Header header: post.getAllHeaders()){
					printDebug("Request Header " + header.getName() + ":" + header.getValue());
				}
				for (Header header : resp.getAllHeaders()){
					printDebug("Response Header " + header.getName() + ":" +header.getValue());
				}				
			}
			return EntityUtils.toByteArray(resp.getEntity());
		} catch (IOException ex) {
			throw new NativeClientException(ex);
		}
	}

	/**
	 * Execute POST method on the configured host <br/>
	 * <br/>
	 * @param path Request path
	 * @param parameters Map of name-value pairs representing parameters
	 * @return Byte array
	 * @throws NativeClientException
	 * @throws UndefinedServerException
	 * @throws HttpResponseException
	 */
	public byte[] doPost(String path, Map<String, String> parameters) throws NativeClientException, UndefinedServerException, HttpResponseException{
		// This uses the host name given at construction.
		return doPost(hostname, path, parameters);
	}

	
	public Log getLog() {
		return log;
	}

	/**
	 * Get API type <br/>
	 * <br/>
	 *  @return Specified API Type
	 */
	public ApiType getType() {
		return this.type;
	}
	
	public int getVersion(){
		return version;
	}
	
	/**
	 * Register a TLS socket factory for HTTPS on port 443 using the platform's default certificate and host name checks <br/>
	 * <br/>
	 * @throws KeyManagementException  Key Management Exception
	 * @throws NoSuchAlgorithmException No Such Algorithm Exception
	 */
	public void ignoreSslCertificationVerification() throws NoSuchAlgorithmException, KeyManagementException{
		// Passing null managers makes the context use the platform's default key and trust
		// managers.
		// Key store errors from the socket factory come as KeyManagementException.
		CustomSSLSocketFactory sslSocketFactory = CustomSSLSocketFactory.create(null);
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		// This is always registered on port 443, whatever port the client was built with, and
		// replaces any earlier "https" scheme on this client.
		Scheme sch = new Scheme("https", sslSocketFactory, 443);

		client.getConnectionManager().getSchemeRegistry().register(sch);		

	}

	public void printDebug(String msg){
		// Without a log, messages are dropped.
		if(log != null) log.debug(msg);
	}
	
	public void setHttpAuthCredential(String realm, String username, String password){
		this.realm    = realm;
		this.username = username;
		this.password = password;
	}
	
	public void setLog(Log log) {
		this.log = log;
	}

	/**
	 * Set Platform Type <br/>
	 * <br/>
	 * @param type Platform type
	 */
	public void setPlatformType(PlatformType type){
		switch (type){
		case PS3:
			requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		case PSP:
			requestHeader = X_MEDIA_INFORMATION_PSP;
			break;
		case PC:
			requestHeader = X_MEDIA_INFORMATION_PC;
			break;
		case MG:
			requestHeader = X_MEDIA_INFORMATION_MG;
			break;
		case XPERIA:
			requestHeader = X_MEDIA_INFORMATION_XPERIA;
			break;
		case PSP2:
			requestHeader = X_MEDIA_INFORMATION_PSP2;
			break;
		case S1:
			requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S1;
			break;
		case S2:
			requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S2;
			break;
		default:
			requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		}
	}

	/**
	 * Set Platform Type <br/>
	 * <br/>
	 * @param custompaltform Custom X-MediaInformation header value
	 */
	public void setPlatformType(String custompaltform){
		// The value is sent as given, with no format check. It stays in effect until
		// setPlatformType is called again.
		this.requestHeader = new BasicHeader("X-MediaInformation", custompaltform);
	}
	/**
	 * Set Service Type <br/>
	 * <br/>
	 * @param service Servide ID to be specified in UserAgent.
	 */
	public void setServiceType(String service) throws NativeClientException{
		// The limit counts characters, so exactly 64 is accepted. A null service throws
		// NullPointerException here.
		if (service.length() > 64) // Specification for upper limit
			throw new NativeClientException("Out of length Error at setServiceType.(limit 64bit)");
		this.service_type = service;
	}
	public void setVersion(int version){
		this.version = version;
	}
}
