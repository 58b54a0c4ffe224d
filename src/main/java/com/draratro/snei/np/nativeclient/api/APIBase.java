/*
 * Base for each request to the native endpoint. A subclass fixes the action name and fills params
 * through its setParams methods. The caller then runs execute, which posts params to a URL built
 * in the constructor from the client type and checks the binary reply. The reply header is four
 * bytes: the status code sits at offset 1, and a 16-bit value at offset 2 is compared with the
 * packet length. Error statuses become exceptions, and a reply that passes is kept in response for
 * getParser and the subclasses' printResult methods. Calls must go constructor, setParams,
 * execute, then parse or print.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.InputErrorReason;
import com.draratro.snei.np.nativeclient.exception.InputFieldId;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.InputErrorTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.RequiredFieldTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * abstract class for API
 */
public abstract class APIBase {

    // -----------------------------------------------------------------------
    // static fields
    // -----------------------------------------------------------------------
    private static String baseUrl    = "/native";
    /**
     * Path segments placed between baseUrl and the action name, one for each client type that has
     * a case in the constructor.
     */
    private static String storeUrl   = "/store/";
    private static String regUrl     = "/reg/";
    private static String camUrl     = "/cam/";
    private static String upgradeUrl = "/upgrade/";
    private static String s2sUrl     = "/s2s/";


    // -----------------------------------------------------------------------
    // fields
    // -----------------------------------------------------------------------
    private NativeClient client = null;
    /**
     * Filled by subclass setParams methods and posted as they stand by execute; a "version" entry
     * also sets the client's protocol version.
     */
    protected final Map<String,String> params = new HashMap<String,String> ();
    /**
     * Full request path built once in the constructor; setClient does not rebuild it.
     */
    protected String url = null;
    /**
     * Raw reply bytes, null until execute has run doPost; later reads go through getParser from
     * offset 4.
     */
    protected byte[] response = null;
    private String action_name = null;


    // -----------------------------------------------------------------------
    // constructor
    // -----------------------------------------------------------------------
    /**
     * @param client
     * @param action_name
     */
    protected APIBase (NativeClient client, String action_name) {
    	this.client = client;
    	this.action_name = action_name;
    	
        // Dereferences client, so a null client fails here. Example: type STORE with
        // "crSess.action" gives "/native/store/crSess.action"; a type without a case, such as
        // STORE_LEGACY, falls to default and gives "/native/crSess.action".
        switch (client.getType()) {
        case STORE:
            url = baseUrl + storeUrl + action_name;
            break;
        case REG:
            url = baseUrl + regUrl + action_name;
            break;
        case CAM:
            url = baseUrl + camUrl + action_name;
            break;
        case UPGRADE:
            url = baseUrl + upgradeUrl + action_name;
            break;
        case S2S:
            url = baseUrl + s2sUrl + action_name;
            break;
        default:
            url = baseUrl + "/" + action_name;
            break;
    	}
    }

    
    /**
     * @throws NativeClientException
     * @throws UndefinedServerException
     * @throws NativeServerException
     * @throws NativeInputException
     * @throws HttpResponseException
     */
    public void execute ()
    throws NativeClientException, UndefinedServerException, NativeServerException, NativeInputException, HttpResponseException {
        // -------------------------------------------------------------------
        // 1. set version
        // -------------------------------------------------------------------
        for (String key : params.keySet()) {
            // Only the "version" key counts, and it is applied before doPost. A value that is not
            // an integer is dropped without error, and the client keeps its previous version for
            // parsing the reply.
            if ("version".compareTo(key)==0) {
                try {
                    client.setVersion(Integer.parseInt(params.get(key)));
                } catch (Exception ex) {}
            }
        }

        // -------------------------------------------------------------------
        // 2. doPost and get response
        // -------------------------------------------------------------------
        this.response = client.doPost(this.url, params);

        // -------------------------------------------------------------------
        // 3. analyze response
        // -------------------------------------------------------------------
        // 3-1. check minimum packet size
        if (this.response.length<4) {
            // Fewer than four bytes cannot hold the header read below (status at offset 1, 16-bit
            // value at offsets 2 and 3), so the reply is rejected before any indexing.
            throw new NativeClientException ("Invalid Packet Length : " + this.response.length);
        }

        // 3-2. set server status from the byte at offset 1
        byte code = this.response[1];
        // A status byte with no matching spec gives null and is reported as
        // UndefinedServerException carrying the raw byte.
        NativeServerSpec spec = NativeServerSpec.fromCode (code);
        if (spec==null) {
            throw new UndefinedServerException (code);
        }
        // Built first so that hasResponseBody can decide whether the body is parsed; any status
        // without a body ends here as this exception.
        NativeServerException server_ex = new NativeServerException (spec);

        // 3-3. if the packet has no response body,
        // NativeServerException should be thrown in this stage.
        if (!server_ex.hasResponseBody()) {
            throw server_ex;
        }

        // Legacy store clients get BAD_REQUEST as a plain server exception, skipping the
        // input-error parsing below.
        if ((client.getType() == NativeClient.ApiType.STORE_LEGACY) && spec.getCode() == NativeServerSpec.BAD_REQUEST.getCode()) {
            throw server_ex;
        }

        // 3-4. if the packet has response body,
        // tries to analyze the body.
        // Error pattern 1. Input Error = BAD_REQUEST + list of input errors
        if (spec.getCode()==NativeServerSpec.BAD_REQUEST.getCode()) {
            // The body starts after the 4-byte header and is read with the client's version,
            // possibly just updated from params. If the list is missing, a plain server exception
            // is thrown.
            ListTLV list = (ListTLV) new TLVParser(this.response, 4, this.client.getVersion()).getOptionalInstance (Tag.LIST);
            if (list==null) {
                throw new NativeServerException (spec);
            }
            // Gathers every entry into one exception, so the caller sees all failing fields at
            // once. Each entry is cast to InputErrorTLV, and its numeric field id and reason code
            // are mapped to enums.
            NativeInputException nie = new NativeInputException ();
            for (TLV tlv : list.getTlvList()) {
                InputErrorTLV errorTLV = (InputErrorTLV) tlv;
                nie.addFieldError (
                        InputFieldId.fromId((int) errorTLV.getFieldId()),
                        InputErrorReason.fromCode((int)errorTLV.getErrorCode()));
            }
            throw nie;
        }
        // Error pattern 2. Version Error = UPGRADE_REQUIRED + optional list of required fields
        if (spec.getCode()==NativeServerSpec.UPGRADE_REQUIRED.getCode()) {
            // Required-field entries are only logged at debug level; the call fails with
            // UPGRADE_REQUIRED whether or not the list is present.
            ListTLV list = (ListTLV) new TLVParser(this.response, 4, this.client.getVersion()).getOptionalInstance (Tag.LIST);
            if (list!=null) {
                for (TLV tlv : list.getTlvList()) {
                    RequiredFieldTLV reqTLV = (RequiredFieldTLV) tlv;
                    this.printDebug (reqTLV.toTlvString(0));
                }
            }
            throw new NativeServerException (spec);
        }

        // 3-5. print hex string when the declared length differs from the actual one
        if (BinaryUtil.getUInt16(this.response, 2)!=this.response.length) {
            // Reached only for statuses that carry a body and match neither error pattern. A
            // header length that differs from the real byte count only logs a hex dump; execute
            // still returns normally and keeps response.
            this.printDebug(BinaryUtil.toHexStringForDebug(response));
        }
    }


    // -----------------------------------------------------------------------
    // properties
    // -----------------------------------------------------------------------
    /**
     * @return client
     */
    public NativeClient getClient() { return client; }

    /**
     * @return parser
     * @throws NativeClientException
     */
    public TLVParser getParser ()
    throws NativeClientException {
        // Guards calls made before execute; each call builds a new parser over the same bytes
        // starting at offset 4.
        if (response==null) {
            throw new NativeClientException ("response is null.");
        }

        return new TLVParser (response, 4, this.client.getVersion());
    }

    public byte[] getResponse() {
        return this.response;
    }

    /**
     * @param version
     * @return boolean
     */
    protected boolean isSupportedVersion (int version) {
        // True when the client's protocol version is at least the given one; e.g. a client at 16
        // passes isSupportedVersion(3), one at 2 does not.
        return version<=this.client.getVersion();
    }

    /**
     * Each request type decides what to show of its reply.
     */
    public abstract void printResult() throws NativeClientException;

    /**
     * @throws NativeClientException
     */
    public void printDebug ()
    throws NativeClientException {
        // Dumps the whole reply as hex through the log path below.
        this.printDebug (BinaryUtil.toHexStringForDebug(response));
    }

    /**
     * @param msg
     */
    public void printDebug (String msg) {
    	// Logging is optional: with no log on the client the message is dropped without error.
    	if (client.getLog()!=null) {
    		client.getLog().debug(msg);
    	}
    }

    /**
     * @param client
     */
    public void setClient (NativeClient client) {
        // Only swaps the client used for posting, versioning and logging; url stays as built from
        // the first client's type.
        this.client = client;
    }
}
