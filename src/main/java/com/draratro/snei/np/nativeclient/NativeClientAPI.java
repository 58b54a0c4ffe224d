/*
 * Gives one static entry point for each remote request type. Each entry point builds a new request
 * object bound to the caller's NativeClient, fills in its parameters, runs it and hands the
 * finished object back. Every method that does not forward to an overload follows the same order:
 * write a banner line to the client's log, construct the request, call setParams when there is
 * anything to set, call execute, then call printResult. The class keeps no state of its own; the
 * only thing shared between calls is the NativeClient passed in, and logging happens only when
 * that client returns a non-null log. Checked exceptions from setParams, execute or printResult
 * are not caught, so a failed request reaches the caller before any result is printed or returned.
 */
package com.draratro.snei.np.nativeclient;

import com.draratro.snei.np.nativeclient.api.APIBase;
import com.draratro.snei.np.nativeclient.api.AcceptEula;
import com.draratro.snei.np.nativeclient.api.ActivationType;
import com.draratro.snei.np.nativeclient.api.AddCartItem;
import com.draratro.snei.np.nativeclient.api.Authenticate;
import com.draratro.snei.np.nativeclient.api.AuthenticateMasterAccount;
import com.draratro.snei.np.nativeclient.api.BindAccount;
import com.draratro.snei.np.nativeclient.api.CancelSubscription;
import com.draratro.snei.np.nativeclient.api.ChangeSubscription;
import com.draratro.snei.np.nativeclient.api.CheckAccountEula;
import com.draratro.snei.np.nativeclient.api.ClearCartItems;
import com.draratro.snei.np.nativeclient.api.ConsoleType;
import com.draratro.snei.np.nativeclient.api.CreateGuestSession;
import com.draratro.snei.np.nativeclient.api.CreateSession;
import com.draratro.snei.np.nativeclient.api.CreateSessionByExpiredTicket;
import com.draratro.snei.np.nativeclient.api.CreateSessionByTicket;
import com.draratro.snei.np.nativeclient.api.DeleteSession;
import com.draratro.snei.np.nativeclient.api.DeregisterDevice;
import com.draratro.snei.np.nativeclient.api.DoTopupFromCreditCard;
import com.draratro.snei.np.nativeclient.api.DoTopupFromEdy;
import com.draratro.snei.np.nativeclient.api.EsnDuid;
import com.draratro.snei.np.nativeclient.api.GetAccountEntitlementState;
import com.draratro.snei.np.nativeclient.api.GetAccountServiceDetail;
import com.draratro.snei.np.nativeclient.api.GetAccountServices;
import com.draratro.snei.np.nativeclient.api.GetAccountSubscriptions;
import com.draratro.snei.np.nativeclient.api.GetActivationCode;
import com.draratro.snei.np.nativeclient.api.GetAddressFromPostalCode;
import com.draratro.snei.np.nativeclient.api.GetBillingAddress;
import com.draratro.snei.np.nativeclient.api.GetBillingInfo;
import com.draratro.snei.np.nativeclient.api.GetCartItems;
import com.draratro.snei.np.nativeclient.api.GetCategoryContents;
import com.draratro.snei.np.nativeclient.api.GetConsoleActivationStatus;
import com.draratro.snei.np.nativeclient.api.GetCreditCardInfo;
import com.draratro.snei.np.nativeclient.api.GetDrmContentInfo;
import com.draratro.snei.np.nativeclient.api.GetEncryptedPassword;
import com.draratro.snei.np.nativeclient.api.GetMasterBillingInfo;
import com.draratro.snei.np.nativeclient.api.GetMasterResidentialAddress;
import com.draratro.snei.np.nativeclient.api.GetName;
import com.draratro.snei.np.nativeclient.api.GetOptIn;
import com.draratro.snei.np.nativeclient.api.GetPaymentMethods;
import com.draratro.snei.np.nativeclient.api.GetPivotsForProduct;
import com.draratro.snei.np.nativeclient.api.GetProductIds;
import com.draratro.snei.np.nativeclient.api.GetProductInfo;
import com.draratro.snei.np.nativeclient.api.GetProductInfoList;
import com.draratro.snei.np.nativeclient.api.GetProductsForPivots;
import com.draratro.snei.np.nativeclient.api.GetProvinces;
import com.draratro.snei.np.nativeclient.api.GetRecommendedProducts;
import com.draratro.snei.np.nativeclient.api.GetResidentialAddress;
import com.draratro.snei.np.nativeclient.api.GetRewardInfo;
import com.draratro.snei.np.nativeclient.api.GetSecurityQuestions;
import com.draratro.snei.np.nativeclient.api.GetSkuInfoList;
import com.draratro.snei.np.nativeclient.api.GetSupportedCountries;
import com.draratro.snei.np.nativeclient.api.GetTransactionDetail;
import com.draratro.snei.np.nativeclient.api.GetTransactionHistory;
import com.draratro.snei.np.nativeclient.api.GetUsersFromConsoleID;
import com.draratro.snei.np.nativeclient.api.GetWalletInfo;
import com.draratro.snei.np.nativeclient.api.GetWalletOptions;
import com.draratro.snei.np.nativeclient.api.PostEventLog;
import com.draratro.snei.np.nativeclient.api.Purchase;
import com.draratro.snei.np.nativeclient.api.PurchasePreview;
import com.draratro.snei.np.nativeclient.api.RegisterCreditCardInfo;
import com.draratro.snei.np.nativeclient.api.RegisterDevice;
import com.draratro.snei.np.nativeclient.api.RemoveCartItem;
import com.draratro.snei.np.nativeclient.api.RemovePaymentInfo;
import com.draratro.snei.np.nativeclient.api.ResetAccountPassword;
import com.draratro.snei.np.nativeclient.api.ResetSubAccountPassword;
import com.draratro.snei.np.nativeclient.api.ReverifyBillingInfo;
import com.draratro.snei.np.nativeclient.api.SearchProducts;
import com.draratro.snei.np.nativeclient.api.SendConsentEmail;
import com.draratro.snei.np.nativeclient.api.SendPasswordResetEmail;
import com.draratro.snei.np.nativeclient.api.SendResultOfTopupFromEdy;
import com.draratro.snei.np.nativeclient.api.SetAccountCredentials;
import com.draratro.snei.np.nativeclient.api.SetAccountLanguage;
import com.draratro.snei.np.nativeclient.api.SetLoginId;
import com.draratro.snei.np.nativeclient.api.SetName;
import com.draratro.snei.np.nativeclient.api.SetOnlineId;
import com.draratro.snei.np.nativeclient.api.SetOptIn;
import com.draratro.snei.np.nativeclient.api.SetRRN;
import com.draratro.snei.np.nativeclient.api.SetResidentialAddress;
import com.draratro.snei.np.nativeclient.api.SetSecurityQuestion;
import com.draratro.snei.np.nativeclient.api.SetSubAccountControls;
import com.draratro.snei.np.nativeclient.api.SetWalletOptions;
import com.draratro.snei.np.nativeclient.api.StartRegistration;
import com.draratro.snei.np.nativeclient.api.SubmitRegistration;
import com.draratro.snei.np.nativeclient.api.SubmitUpgrade;
import com.draratro.snei.np.nativeclient.api.UpdatePassword;
import com.draratro.snei.np.nativeclient.api.UseEntitlement;
import com.draratro.snei.np.nativeclient.api.VerifyBillingInfo;
import com.draratro.snei.np.nativeclient.api.VerifyDoB;
import com.draratro.snei.np.nativeclient.api.VerifyMasterBillingInfo;
import com.draratro.snei.np.nativeclient.api.VerifyOnlineId;
import com.draratro.snei.np.nativeclient.api.VerifySecurityAnswer;
import com.draratro.snei.np.nativeclient.api.VoucherRedemption;
import com.draratro.snei.np.nativeclient.api.VoucherRedemptionPreview;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;

/**
 * Holds only static methods and no fields, so callers never need an instance. Overloads that
 * differ only in trailing arguments do one of two things: they forward to a fuller overload with
 * null in the missing slot, or they build their own request using a shorter setParams form of the
 * same request class.
 */
public class NativeClientAPI {
	
	/**
	 * Shares its name with the SetAccountLanguage request type it returns, which Java allows
	 * because method and type names live in separate namespaces. The single string argument goes
	 * to setParams unchanged.
	 */
	public static SetAccountLanguage SetAccountLanguage(NativeClient client, String placeholder) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		// The banner is written only when client.getLog() is non-null. A null client makes this
		// first call fail with a NullPointerException before any request object exists, and the
		// same holds for every public method here.
		printDebug(client,"[ SetAccountLanguage ] --------------------------------------------------------------------------\n");
		
		// A new request object is built on every call, so nothing from an earlier
		// SetAccountLanguage call carries over through this class.
		SetAccountLanguage api = new SetAccountLanguage(client);
		api.setParams(placeholder);
		// execute runs only after setParams has stored the value. If execute throws, printResult
		// below is never reached and no object is returned.
		api.execute();
		// The logging check sits inside printResult, so with no log set this line does nothing and
		// cannot raise NativeClientException.
		printResult(api);	
		
		// The caller receives the executed request object itself, not a parsed value, and reads
		// the outcome from it.
		return api;
	}


	/**
	 * Runs AcceptEula without calling setParams, so the request carries only what the client and
	 * the AcceptEula constructor supply. The overload below differs only by storing pubAcctId
	 * first.
	 */
	public static AcceptEula acceptEula(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ acceptEula ] --------------------------------------------------------------------------\n");
		
		AcceptEula acceptEula = new AcceptEula(client);
		
		acceptEula.execute();
		printResult(acceptEula);	
		
		return acceptEula;
	}

	/**
	 * Same sequence as the client-only overload, with pubAcctId stored through setParams before
	 * execute.
	 */
	public static AcceptEula acceptEula(NativeClient client, String pubAcctId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ acceptEula ] --------------------------------------------------------------------------\n");
		
		AcceptEula acceptEula = new AcceptEula(client);
		acceptEula.setParams(pubAcctId);
		
		acceptEula.execute();
		printResult(acceptEula);	
		
		return acceptEula;
	}
	
	/**
	 * Two-identifier form of the cart add: productId and skuId go to setParams in that order, with
	 * no euroMethodId.
	 */
	public static AddCartItem addCartItem(NativeClient client, String productId, String skuId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ addCartItems ] --------------------------------------------------------------------------\n");
		
		AddCartItem api = new AddCartItem(client);
		
		api.setParams(productId, skuId);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Same as the two-identifier overload but uses the three-argument setParams, adding
	 * euroMethodId after productId and skuId. The banner text is identical, so the log does not
	 * show which overload ran.
	 */
	public static AddCartItem addCartItem(NativeClient client, String productId, String skuId, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ addCartItems ] --------------------------------------------------------------------------\n");
		
		AddCartItem api = new AddCartItem(client);
		
		api.setParams(productId, skuId, euroMethodId);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Forwards to the six-argument overload with authLevel set to null. This form writes no banner
	 * or log output of its own; the single banner comes from the overload it calls.
	 */
	public static Authenticate authenticate(NativeClient client, String ID, String credential, String credentialID, String credentialDigest) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		return authenticate(client, ID, credential, credentialID, credentialDigest, null);
	}

		
	/**
	 * Passes the five values to setParams in declaration order, ID first and authLevel last.
	 * authLevel is null when reached through the shorter overload, and what null means is left to
	 * Authenticate.
	 */
	public static Authenticate authenticate(NativeClient client, String ID, String credential, String credentialID, String credentialDigest, String authLevel) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
	
		printDebug(client,"[ authenticate ] --------------------------------------------------------------------------\n");
		Authenticate authenticate = new Authenticate(client);
		// Because all five parameters are Strings, swapping two of them still compiles; argument
		// order is the only thing keeping credential, credentialID and credentialDigest in their
		// slots.
		authenticate.setParams(ID, credential, credentialID, credentialDigest, authLevel);
		authenticate.execute();

		printResult(authenticate);	
		
		return authenticate;
	}
	
	/**
	 * Forwards with authLevel null, the same pattern used by authenticate, bindAccount and
	 * createSession.
	 */
	public static AuthenticateMasterAccount authenticateMasterAccount(NativeClient client, String masterAccountID, String credential)
			throws NativeClientException, NativeServerException, UndefinedServerException,
			NativeInputException, HttpResponseException {

		return authenticateMasterAccount(client, masterAccountID, credential, null);
	}

	/**
	 * Stores masterAccountID, credential and authLevel in that order, then executes. The banner
	 * string is split across two concatenated literals but is logged as one message.
	 */
	public static AuthenticateMasterAccount authenticateMasterAccount(NativeClient client, String masterAccountID, String credential, String authLevel)
			throws NativeClientException, NativeServerException, UndefinedServerException,
			NativeInputException, HttpResponseException {

		printDebug(client,"[ authenticateMasterAccount ]"
				+ " --------------------------------------------------------------------------\n");

		AuthenticateMasterAccount authenticateMasterAccount = new AuthenticateMasterAccount(client);
		authenticateMasterAccount.setParams(masterAccountID, credential, authLevel);
		authenticateMasterAccount.execute();

		printResult(authenticateMasterAccount);

		return authenticateMasterAccount;
	}

	/**
	 * Shorter overload that forwards to the authLevel form with null, so both forms share one
	 * logging path.
	 */
	public static BindAccount bindAccount(NativeClient client, String ID, String credential, String credentialID, String credentialDigest) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		return bindAccount(client, ID, credential, credentialID, credentialDigest, null);
	}

	/**
	 * Takes the same five values as authenticate and passes them in the same order, but builds a
	 * BindAccount request instead.
	 */
	public static BindAccount bindAccount(NativeClient client, String ID, String credential, String credentialID, String credentialDigest, String authLevel) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
	
		printDebug(client,"[ bindAccount ] --------------------------------------------------------------------------\n");
		BindAccount bindAccount = new BindAccount(client);
		bindAccount.setParams(ID, credential, credentialID, credentialDigest, authLevel);
		bindAccount.execute();

		printResult(bindAccount);	
		
		return bindAccount;
	}
	
	
	/**
	 * Passes subscriptionId alone to setParams. Exceptions from setParams or execute propagate
	 * unchanged because none are caught here.
	 */
	public static CancelSubscription cancelSubscription(NativeClient client, String subscriptionId) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ cancelSubscription ] --------------------------------------------------------------------------\n");
		
		CancelSubscription cancel = new CancelSubscription(client);
		cancel.setParams(subscriptionId);
		cancel.execute();
		printResult(cancel);	
		
		return cancel;
	}
	
	
	/**
	 * Takes the identifier of the subscription to switch to; it is the only value stored before
	 * execute.
	 */
	public static ChangeSubscription changeSubscription(NativeClient client, String newSubscriptionId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ changeSubscriptions ] --------------------------------------------------------------------------\n");
		
		ChangeSubscription change = new ChangeSubscription(client);
		change.setParams(newSubscriptionId);
		change.execute();
		printResult(change);	
		
		return change;
	}


	/**
	 * Unlike acceptEula, this has no client-only overload, so pubAcctId is always supplied to
	 * setParams.
	 */
	public static CheckAccountEula checkAccountEula(NativeClient client, String pubAcctId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ checkAccountEula ] --------------------------------------------------------------------------\n");
		
		CheckAccountEula checkAccountEula = new CheckAccountEula(client);
		checkAccountEula.setParams(pubAcctId);
		
		checkAccountEula.execute();
		printResult(checkAccountEula);	
		
		return checkAccountEula;
	}

	
	/**
	 * Calls execute without setParams, so the request carries no values supplied by the caller.
	 */
	public static ClearCartItems clearCartItems(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ clearCartItems ] --------------------------------------------------------------------------\n");
		
		ClearCartItems api = new ClearCartItems(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Takes seven strings and passes them to setParams in declaration order, from partnerId to
	 * contType. Swapping two of these same-typed arguments compiles but stores the values in the
	 * wrong slots.
	 */
	public static CreateGuestSession createGuestSession(NativeClient client, String partnerId, String pcId, String taxonomyId, String sessID, String osVer, String category, String contType)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
	
		printDebug(client,"[ createGuestSession ] --------------------------------------------------------------------------\n");
		
		CreateGuestSession api = new CreateGuestSession(client);
		api.setParams(partnerId, pcId, taxonomyId, sessID, osVer, category, contType);
		api.execute();
		printResult(api);	
		
		return api;
	}
	

	/**
	 * Forwards with authLevel null, giving the same argument list as authenticate.
	 */
	public static CreateSession createSession(NativeClient client, String ID, String credential, String credentialID, String credentialDigest) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		return createSession(client, ID, credential, credentialID, credentialDigest, null);
	}


	/**
	 * Builds a CreateSession request with the four credential values plus authLevel, executes it
	 * and returns the object.
	 */
	public static CreateSession createSession(NativeClient client, String ID, String credential, String credentialID, String credentialDigest, String authLevel) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ createSession ] --------------------------------------------------------------------------\n");
		
		CreateSession api = new CreateSession(client);

		api.setParams(ID, credential, credentialID, credentialDigest, authLevel);
		api.execute();
		printResult(api);	
		
		return api;
	}
	

	/**
	 * Same five-argument shape as createSessionByTicket except that the first value is named
	 * expiredTicket. Both pass taxonomyId, sessID, osVer and category in the same order.
	 */
	public static CreateSessionByExpiredTicket createSessionByExpiredTicket(NativeClient client, String expiredTicket, String taxonomyId, String sessID, String osVer, String category)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ createSessionByExpiredTicket ] --------------------------------------------------------------------------\n");
		
		CreateSessionByExpiredTicket api = new CreateSessionByExpiredTicket(client);
		
		api.setParams(expiredTicket, taxonomyId, sessID, osVer, category);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Passes the ticket and the four session values to setParams. The order matches the
	 * expired-ticket variant above, so callers can switch between the two by changing only the
	 * method name.
	 */
	public static CreateSessionByTicket createSessionByTicket(NativeClient client, String ticket, String taxonomyId, String sessID, String osVer, String category)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ createSessionByTicket ] --------------------------------------------------------------------------\n");
		
		CreateSessionByTicket api = new CreateSessionByTicket(client);
		
		api.setParams(ticket, taxonomyId, sessID, osVer, category);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Runs DeleteSession with no parameters, so whatever the request acts on comes from the client
	 * passed in or from the request class itself.
	 */
	public static DeleteSession deleteSession(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ deleteSession ] --------------------------------------------------------------------------\n");
		
		DeleteSession api = new DeleteSession(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Five strings go to setParams in the order consoleID, epriID, drmDomainID, ticket, type.
	 * registerDevice takes a different set of values in a different order, so the two calls do not
	 * mirror each other.
	 */
	public static DeregisterDevice deregisterDevice(NativeClient client, String consoleID, String epriID, String drmDomainID, String ticket, String type)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ deregisterDevice ] --------------------------------------------------------------------------\n");
		
		DeregisterDevice api = new DeregisterDevice(client);
		api.setParams(consoleID, epriID, drmDomainID, ticket, type);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * The amount is a primitive int, so it cannot be null. Zero or negative values go straight to
	 * setParams without any check here.
	 */
	public static DoTopupFromCreditCard doTopupFromCreditCard(NativeClient client, int topupAmount)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ doTopupFromCreditCard ] --------------------------------------------------------------------------\n");
		
		DoTopupFromCreditCard api = new DoTopupFromCreditCard(client);
		
		api.setParams(topupAmount);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Same flow as doTopupFromCreditCard, with the int amount handed to a DoTopupFromEdy request
	 * instead.
	 */
	public static DoTopupFromEdy doTopupFromEdy(NativeClient client, int topupAmount)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ doTopupFromEdy ] --------------------------------------------------------------------------\n");
		
		DoTopupFromEdy api = new DoTopupFromEdy(client);
		
		api.setParams(topupAmount);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * The method name differs from its request class EsnDuid. platformIdentifier is the only value
	 * stored before execute.
	 */
	public static EsnDuid esnDuidRequest(NativeClient client, String platformIdentifier)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ esnDuidRequest ] --------------------------------------------------------------------------\n");
		
		EsnDuid api = new EsnDuid(client);
		
		api.setParams(platformIdentifier);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * start and max are strings, not numbers, so paging values are passed as text and this method
	 * does no conversion.
	 */
	public static GetAccountEntitlementState getAccountEntitlementState(NativeClient client, String start, String max)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getAccountEntitlementState ] --------------------------------------------------------------------------\n");
		
		GetAccountEntitlementState api = new GetAccountEntitlementState(client);
		
		api.setParams(start, max);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Mixes one string entitlementId with two int values. langId is an int here, while
	 * getAccountSubscriptions takes langId as a string.
	 */
	public static GetAccountServiceDetail getAccountServiceDetail(NativeClient client, String entitlementId, int langId, int positionId)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getAccountServices ] --------------------------------------------------------------------------\n");
	
		GetAccountServiceDetail api = new GetAccountServiceDetail(client);
		
		api.setParams(entitlementId, langId, positionId);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Two-argument variant with no entitlement identifier; only langId and positionId are stored,
	 * both as ints.
	 */
	public static GetAccountServices getAccountServices(NativeClient client, int langId, int positionId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException { 
		
		printDebug(client,"[ getAccountServices ] --------------------------------------------------------------------------\n");	
	
		GetAccountServices api = new GetAccountServices(client);
		
		api.setParams(langId, positionId);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * langId, includeCategory and locale are all strings, passed to setParams in that order.
	 */
	public static GetAccountSubscriptions getAccountSubscriptions(NativeClient client, String langId, String includeCategory, String locale)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getAccountSubscriptions ] --------------------------------------------------------------------------\n");
		
		GetAccountSubscriptions api = new GetAccountSubscriptions(client);
		
		api.setParams(langId, includeCategory, locale);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Four strings go to setParams as consoleID, activationReason, drmDomainID, deviceType.
	 */
	public static GetActivationCode getActivationCode(NativeClient client, String consoleID, String activationReason, String drmDomainID, String deviceType)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getActivationCode ] --------------------------------------------------------------------------\n");
		
		GetActivationCode api = new GetActivationCode(client);
		
		api.setParams(consoleID, activationReason, drmDomainID, deviceType);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Takes only a postal code, stored through setParams before execute.
	 */
	public static GetAddressFromPostalCode getAddressFromPostalCode(NativeClient client, String postalCode)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getAddressFromPostalCode ] --------------------------------------------------------------------------\n");
		
		GetAddressFromPostalCode api = new GetAddressFromPostalCode(client);
		
		api.setParams(postalCode);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * No setParams call: GetBillingAddress is executed with only the client.
	 */
	public static GetBillingAddress getBillingAddress(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getBillingAddress ] --------------------------------------------------------------------------\n");
		
		GetBillingAddress api = new GetBillingAddress(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * euroMethodId is the single parameter; getMasterBillingInfo takes the same argument for its
	 * own request type.
	 */
	public static GetBillingInfo getBillingInfo(NativeClient client, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getBillingInfo ] --------------------------------------------------------------------------\n");
		
		GetBillingInfo api = new GetBillingInfo(client);
		
		api.setParams(euroMethodId);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Takes no arguments beyond the client, like clearCartItems, and executes without setParams.
	 */
	public static GetCartItems getCartItems(NativeClient client)
		throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getCartItems ] --------------------------------------------------------------------------\n");
		
		GetCartItems api = new GetCartItems(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}
	

	@Deprecated
	public static GetCategoryContents getCategoryContents(NativeClient client, String categoryId, String type, String arts, String icons)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getCategoryContents ] --------------------------------------------------------------------------\n");
		
		GetCategoryContents api = new GetCategoryContents(client);
		// The null in the last position is the only difference from the rating overload's
		// setParams call.
		api.setParams(categoryId, type, arts, icons, null);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Replacement for the deprecated form; rating is passed through as the fifth value.
	 */
	public static GetCategoryContents getCategoryContents(NativeClient client, String categoryId, String type, String arts, String icons, String rating)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getCategoryContents ] --------------------------------------------------------------------------\n");
		
		GetCategoryContents api = new GetCategoryContents(client);
		api.setParams(categoryId, type, arts, icons, rating);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Calls setParams with no arguments before execute. Client-only calls such as
	 * getCreditCardInfo skip setParams entirely.
	 */
	public static GetConsoleActivationStatus getConsoleActivationStatus(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getConsoleActivationStatus ] --------------------------------------------------------------------------\n");
		
		GetConsoleActivationStatus api = new GetConsoleActivationStatus(client);
		
		api.setParams();
		api.execute();

		printResult(api);	
		
		return api;
	}


	/**
	 * Executes GetCreditCardInfo without a setParams call.
	 */
	public static GetCreditCardInfo getCreditCardInfo(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getCreditCardInfo ] --------------------------------------------------------------------------\n");
		
		GetCreditCardInfo api = new GetCreditCardInfo(client);
		
		api.execute();

		printResult(api);	
		
		return api;
	}
	
	/**
	 * Deprecated six-value form with no trailing newSomething argument. It uses the six-argument
	 * setParams rather than forwarding with null.
	 */
	@Deprecated
	public static GetDrmContentInfo getDrmContentInfo(NativeClient client, String consoleID, String contentID, String epriID, String login, String pwd, String netSpeed)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getDrmContentInfo ] --------------------------------------------------------------------------\n");
		
		GetDrmContentInfo api = new GetDrmContentInfo(client);
		
		api.setParams(consoleID, contentID, epriID, login, pwd, netSpeed);

		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Seven-value form that adds newSomething after netSpeed. Like the other overloads, it builds
	 * its own request rather than delegating.
	 */
	public static GetDrmContentInfo getDrmContentInfo(NativeClient client, String consoleID, String contentID, String epriID, String login, String pwd, String netSpeed, String newSomething)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getDrmContentInfo ] --------------------------------------------------------------------------\n");
		
		GetDrmContentInfo api = new GetDrmContentInfo(client);
		
		api.setParams(consoleID, contentID, epriID, login, pwd, netSpeed, newSomething);

		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Ten-value form that puts partnerId, taxonomyId and osVer before the seven values of the
	 * shorter overload, in exactly that order, in the setParams call.
	 */
	public static GetDrmContentInfo getDrmContentInfo(NativeClient client, String partnerId, String taxonomyId, String osVer, String consoleID, String contentID,
			String epriID, String login, String pwd, String netSpeed, String newSomething)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getDrmContentInfo ] --------------------------------------------------------------------------\n");
		
		GetDrmContentInfo api = new GetDrmContentInfo(client);
		
		api.setParams(partnerId, taxonomyId, osVer, consoleID, contentID, epriID, login, pwd, netSpeed, newSomething);

		api.execute();
		printResult(api);	
		
		return api;
	}
	

	/**
	 * Empty setParams call followed by execute; no values from the caller reach the request.
	 */
	public static GetEncryptedPassword getEncryptedPassword(NativeClient client)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getEncryptedPassword ] --------------------------------------------------------------------------\n");
		
		GetEncryptedPassword api = new GetEncryptedPassword(client);
		
		api.setParams();
		api.execute();

		printResult(api);	
		
		return api;
	}

	
	/**
	 * Mirrors getBillingInfo but targets GetMasterBillingInfo.
	 */
	public static GetMasterBillingInfo getMasterBillingInfo(NativeClient client, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ getMasterBillingInfo ] --------------------------------------------------------------------------\n");

		GetMasterBillingInfo api = new GetMasterBillingInfo(client);
		
		api.setParams(euroMethodId);
		api.execute();

		printResult(api);	
		
		return api;
	}


	/**
	 * No setParams call, matching getResidentialAddress but for the master request type.
	 */
	public static GetMasterResidentialAddress getMasterResidentialAddress(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getMasterResidentialAddress ] --------------------------------------------------------------------------\n");
		
		GetMasterResidentialAddress api = new GetMasterResidentialAddress(client);
		
		api.execute();

		printResult(api);	
		
		return api;
	}
	
	/**
	 * Calls the empty setParams before execute.
	 */
	public static GetName getName(NativeClient client)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getName ] --------------------------------------------------------------------------\n");
		
		GetName api = new GetName(client);
		
		api.setParams();
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Same no-argument pattern as getName. setOptIn is the call that takes onlineId and optIn.
	 */
	public static GetOptIn getOptIn(NativeClient client)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getOptIn ] --------------------------------------------------------------------------\n");
		
		GetOptIn api = new GetOptIn(client);
		
		api.setParams();
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * station is the single value given to setParams.
	 */
	public static GetPaymentMethods getPaymentMethods(NativeClient client, String station)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getPaymentMethods ] --------------------------------------------------------------------------\n");
		
		GetPaymentMethods api = new GetPaymentMethods(client);
		
		api.setParams(station);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Three-value overload: productId, pivotType and the deepScan flag. The two-value overload
	 * below drops pivotType and takes a pivot identifier in place of the product identifier.
	 */
	public static GetPivotsForProduct getPivotsForProduct(NativeClient client, String productId, String pivotType, boolean deepScan)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getPivotsForProduct ] --------------------------------------------------------------------------\n");
		
		GetPivotsForProduct api = new GetPivotsForProduct(client);
		
		api.setParams(productId, pivotType, deepScan);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Two-value overload of the same request class. Java picks it by argument count and type, so a
	 * call with one String and a boolean lands here.
	 */
	public static GetPivotsForProduct getPivotsForProduct(NativeClient client, String pivotId, boolean deepScan)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
	
		printDebug(client,"[ getPivotsForProduct ] --------------------------------------------------------------------------\n");
		
		GetPivotsForProduct api = new GetPivotsForProduct(client);
		
		api.setParams(pivotId, deepScan);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * type and pageSize are strings. The throws clause lists the same five exception types as the
	 * other methods in a different order, which has no effect.
	 */
	public static GetProductIds getProductIds(NativeClient client, String type, String pageSize)
			throws NativeInputException,NativeClientException,UndefinedServerException,NativeServerException,HttpResponseException {
		
		printDebug(client,"[ getProductIds ] --------------------------------------------------------------------------\n");
		
		GetProductIds api = new GetProductIds(client);
		
		api.setParams(type, pageSize);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Takes a single productId, a skuId and a langId, stored in that order.
	 */
	public static GetProductInfo getProductInfo(NativeClient client, String productId, String skuId, String langId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getProductInfo ] --------------------------------------------------------------------------\n");
		
		GetProductInfo api = new GetProductInfo(client);
		
		api.setParams(productId, skuId, langId);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Same shape as getProductInfo, but the first string is productIds and the request is
	 * GetProductInfoList. How several identifiers are packed into that one string is left to the
	 * caller and the request class.
	 */
	public static GetProductInfoList getProductInfoList(NativeClient client, String productIds, String skuId, String langId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
	
		printDebug(client,"[ getProductInfoList ] --------------------------------------------------------------------------\n");
		
		GetProductInfoList api = new GetProductInfoList(client);
		
		api.setParams(productIds, skuId, langId);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Six values go to setParams in order: pivotType, pivotIds, deepScan, includePivotMetadata,
	 * start, max. As in getAccountEntitlementState, start and max are strings.
	 */
	public static GetProductsForPivots getProductsForPivots(NativeClient client, String pivotType, String pivotIds, boolean deepScan, String includePivotMetadata, String start, String max)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getProductsForPivots ] --------------------------------------------------------------------------\n");
		
		GetProductsForPivots api = new GetProductsForPivots(client);
		
		api.setParams(pivotType, pivotIds, deepScan, includePivotMetadata, start, max);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * No parameters: GetProvinces is executed with only the client.
	 */
	public static GetProvinces getProvinces(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getProvinces ] --------------------------------------------------------------------------\n");
		
		GetProvinces api = new GetProvinces(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Passes productId, type, addOnValue, subType and locale in that order.
	 */
	public static GetRecommendedProducts getRecommendedProducts(NativeClient client, String productId, String type, String addOnValue, String subType, String locale)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getRecommendedProducts] --------------------------------------------------------------------------\n");
		
		GetRecommendedProducts api = new GetRecommendedProducts(client);
		api.setParams(productId, type, addOnValue, subType, locale);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Client-only call with no setParams, the same shape as getBillingAddress.
	 */
	public static GetResidentialAddress getResidentialAddress(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getResidentialAddress ] --------------------------------------------------------------------------\n");
		
		GetResidentialAddress api = new GetResidentialAddress(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Three strings are stored in the order accountId, consoleId, opt.
	 */
	public static GetRewardInfo getRewardInfo(NativeClient client, String accountId, String consoleId, String opt) 
			throws NativeClientException, NativeServerException, UndefinedServerException, NativeInputException, HttpResponseException{
		
		printDebug(client,"[ getActivationCode ] --------------------------------------------------------------------------\n");
		
		GetRewardInfo api = new GetRewardInfo(client);
		
		api.setParams(accountId, consoleId, opt);
		api.execute();
		printResult(api);	

		return api;
	}

	/**
	 * Empty setParams before execute. setSecurityQuestion and verifySecurityAnswer are the calls
	 * that supply answers.
	 */
	public static GetSecurityQuestions getSecurityQuestions(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getSecurityQuestions ] --------------------------------------------------------------------------\n");
		
		GetSecurityQuestions api = new GetSecurityQuestions(client);
		
		api.setParams();
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * skuIds is one string handed to setParams as is.
	 */
	public static GetSkuInfoList getSkuInfoList(NativeClient client, String skuIds) 
			throws NativeClientException, NativeServerException, UndefinedServerException, NativeInputException, HttpResponseException{
		
		printDebug(client,"[ getActivationCode ] --------------------------------------------------------------------------\n");
		
		GetSkuInfoList api = new GetSkuInfoList(client);
		
		api.setParams(skuIds);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Forwards with cryptoId set to the literal string "16". The value is fixed here and is not
	 * read from the client.
	 */
	public static GetSupportedCountries getSupportedCountries(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		return getSupportedCountries(client, "16");
	}

	/**
	 * The cryptoId string is stored as the only parameter. Callers that need a value other than
	 * the one fixed in the client-only overload use this form.
	 */
	public static GetSupportedCountries getSupportedCountries(NativeClient client, String cryptoId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getSupportedCountries ] --------------------------------------------------------------------------\n");
		
		GetSupportedCountries api = new GetSupportedCountries(client);
		
		api.setParams( cryptoId );
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * transactionId is the only value given to setParams.
	 */
	public static GetTransactionDetail getTransactionDetail(NativeClient client, String transactionId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
	
		printDebug(client,"[ getTransactionDetail ] --------------------------------------------------------------------------\n");
		
		GetTransactionDetail api = new GetTransactionDetail(client);
		
		api.setParams(transactionId);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Deprecated seven-value form without service. It calls the seven-argument setParams directly
	 * instead of forwarding with null.
	 */
	@Deprecated
	public static GetTransactionHistory getTransactionHistory(NativeClient client, String dateFrom, String dateTo, String type, String numOfTrx, String page, String withAdditionalInfo, String locale)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getTransactionHistory ] --------------------------------------------------------------------------\n");
		
		GetTransactionHistory api = new GetTransactionHistory(client);
		
		api.setParams(dateFrom, dateTo, type, numOfTrx, page, withAdditionalInfo, locale);
		api.execute();

		printResult(api);	
		
		return api;
	}
	
	/**
	 * Adds service after locale, passing eight values to setParams.
	 */
	public static GetTransactionHistory getTransactionHistory(NativeClient client, String dateFrom, String dateTo, String type, String numOfTrx, String page, String withAdditionalInfo, String locale, String service)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getTransactionHistory ] --------------------------------------------------------------------------\n");
		
		GetTransactionHistory api = new GetTransactionHistory(client);
		
		api.setParams(dateFrom, dateTo, type, numOfTrx, page, withAdditionalInfo, locale, service);
		api.execute();

		printResult(api);	
		
		return api;
	}
	
	/**
	 * Adds skuId after service for nine values. Each of the three overloads creates its own
	 * request object, and they share no state.
	 */
	public static GetTransactionHistory getTransactionHistory(NativeClient client, String dateFrom, String dateTo, String type, String numOfTrx, String page, String withAdditionalInfo, String locale, String service, String skuId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getTransactionHistory ] --------------------------------------------------------------------------\n");
		
		GetTransactionHistory api = new GetTransactionHistory(client);
		
		api.setParams(dateFrom, dateTo, type, numOfTrx, page, withAdditionalInfo, locale, service, skuId);
		api.execute();

		printResult(api);	
		
		return api;
	}

	
	/**
	 * The last two arguments are the enum types ConsoleType and ActivationType, so the compiler
	 * checks their kind. The first three stay strings passed in order.
	 */
	public static GetUsersFromConsoleID getUsersFromConsoleID(NativeClient client, String consoleIdType, String consoleId, String startIndex, ConsoleType consoleType, ActivationType activationStatus )
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getUsersFromConsoleID ] --------------------------------------------------------------------------\n");
		
		GetUsersFromConsoleID api = new GetUsersFromConsoleID(client);
		// The two enum values come after startIndex in the setParams call, in the same order as
		// the method's parameters.
		api.setParams(consoleIdType, consoleId, startIndex, consoleType, activationStatus);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * No setParams; GetWalletInfo is executed with only the client.
	 */
	public static GetWalletInfo getWalletInfo(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getWalletInfo ] --------------------------------------------------------------------------\n");
		
		GetWalletInfo api = new GetWalletInfo(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Uses the empty setParams; setWalletOptions is the call that takes option and profileId.
	 */
	public static GetWalletOptions getWalletOptions(NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ getWalletOptions ] --------------------------------------------------------------------------\n");
		
		GetWalletOptions api = new GetWalletOptions(client);
		
		api.setParams();
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * timestamp is a string supplied by the caller. This method neither produces nor formats it,
	 * so whatever format the caller chooses goes straight to setParams.
	 */
	public static PostEventLog postEventLog(NativeClient client, String eventType, String uiPath, String actionData, String timestamp)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ postEventLog ] --------------------------------------------------------------------------\n");
		PostEventLog api = new PostEventLog(client);
		
		api.setParams(eventType, uiPath, actionData, timestamp);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Writes the banner only when the client has a log. getLog() is read twice, once for the check
	 * and once for the write.
	 */
	private static void printDebug(NativeClient client, String message)
	{
		// A null log turns the banner into a no-op instead of an error, so the public methods run
		// without any logging set up.
		if (client.getLog() != null)
		{
			client.getLog().debug(message);
		}
	}
	
	/**
	 * Reaches the client through api.getClient() instead of taking it as an argument, so it uses
	 * whatever client the request object was built with.
	 */
	private static void printResult(APIBase api) throws NativeClientException
	{
		// Skips api.printResult entirely when no log is set, so result printing, and any
		// NativeClientException it may raise, happens only with logging on.
		if (api.getClient().getLog() != null)
		{
			api.printResult();
		}
	}

	/**
	 * Four-value purchase: productId, skuId, cpData and euroMethodId, with no reward value.
	 */
	public static Purchase purchase(NativeClient client, String productId, String skuId,  String cpData, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		printDebug(client,"[ purchase ] --------------------------------------------------------------------------\n");
		Purchase api = new Purchase(client);
		
		api.setParams(productId, skuId, cpData, euroMethodId);
		api.execute();
		printResult(api); 

		return api;

	}

	/**
	 * Five-value purchase that adds reward at the end. purchaseWithPin uses this same
	 * five-argument setParams form with different contents.
	 */
	public static Purchase purchase(NativeClient client, String productId, String skuId,  String cpData, String euroMethodId, String reward)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		printDebug(client,"[ purchase ] --------------------------------------------------------------------------\n");
		Purchase api = new Purchase(client);
		
		api.setParams(productId, skuId, cpData, euroMethodId, reward);
		api.execute();
		printResult(api); 

		return api;

	}

	
	/**
	 * Three-value preview with productId, skuId and euroMethodId, matching the four-value purchase
	 * without cpData.
	 */
	public static PurchasePreview purchasePreview(NativeClient client, String productId, String skuId, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		printDebug(client,"[ purchasePreview ] --------------------------------------------------------------------------\n");
		PurchasePreview api = new PurchasePreview(client);
		
		api.setParams(productId, skuId, euroMethodId);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Uses a four-argument setParams form of PurchasePreview, whereas purchasePreview uses three.
	 * The banner matches purchasePreview, so the log does not tell the two apart.
	 */
	public static PurchasePreview purchasePreviewWithPin(NativeClient client, String pincode, String skuId, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		printDebug(client,"[ purchasePreview ] --------------------------------------------------------------------------\n");
		PurchasePreview api = new PurchasePreview(client);
		
		// the pin code is passed last, with no product id
		api.setParams(null, skuId, euroMethodId, pincode);
		// Runs with the pin-based values; a failure propagates before printResult, as in the other
		// methods.
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Uses the five-argument setParams of Purchase, so the pincode takes the position that
	 * purchase with reward uses for its reward value. No method here sends both a reward and a
	 * pin.
	 */
	public static Purchase purchaseWithPin(NativeClient client, String pincode, String skuId,  String cpData, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		printDebug(client,"[ purchase ] --------------------------------------------------------------------------\n");
		Purchase api = new Purchase(client);
		
		// the pin code is passed last, with no product id
		api.setParams(null, skuId, cpData, euroMethodId, pincode);
		api.execute();
		printResult(api); 

		return api;

	}
	
	
	/**
	 * Fifteen strings are passed to setParams in declaration order, from fName through cvNumber.
	 * Since every parameter is a String, argument order is the only guard against mixing them up.
	 */
	public static RegisterCreditCardInfo registerCreditCardInfo(NativeClient client, String fName, String lName, String address, String city, 
			String zipcode, String province, String country, String phoneHome, String phoneWork, String phoneMobile, String ccNumber, String ccExpMonth, String ccExpYear, String ccType, String cvNumber)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ registerCreditCardInfo ] --------------------------------------------------------------------------\n");
		
		RegisterCreditCardInfo api = new RegisterCreditCardInfo(client);
		
		api.setParams(fName, lName, address, city, zipcode, province, country, phoneHome, phoneWork, phoneMobile, ccNumber, ccExpMonth, ccExpYear, ccType, cvNumber);

		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Stores consoleID, deviceId, epriexnid, drmDomainID and ticket in that order.
	 */
	public static RegisterDevice registerDevice(NativeClient client, String consoleID, String deviceId, String epriexnid, String drmDomainID, String ticket)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ registerDevice ] --------------------------------------------------------------------------\n");
		
		RegisterDevice api = new RegisterDevice(client);
		
		api.setParams(consoleID, deviceId, epriexnid, drmDomainID, ticket);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Removes by cartId alone, not by the productId and skuId pair that addCartItem takes.
	 */
	public static RemoveCartItem removeCartItem(NativeClient client, String cartId)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ removeCartItem ] --------------------------------------------------------------------------\n");
		
		RemoveCartItem api = new RemoveCartItem(client);
		
		api.setParams(cartId);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Empty setParams, then execute; no values from the caller are stored.
	 */
	public static RemovePaymentInfo removePaymentInfo(NativeClient client)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ removePaymentInfo ] --------------------------------------------------------------------------\n");
		
		RemovePaymentInfo api = new RemovePaymentInfo(client);
		
		api.setParams();
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Only the login string is stored before execute.
	 */
	public static ResetAccountPassword resetAccountPassword(NativeClient client, String login) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ resetAccountPassword] --------------------------------------------------------------------------\n");
		
		ResetAccountPassword api = new ResetAccountPassword(client);
		
		api.setParams(login);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	/**
	 * Stores childPsnId first and parentLogin second.
	 */
	public static ResetSubAccountPassword resetSubAccountPassword(NativeClient client, String childPsnId, String parentLogin)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ resetSubAccountPassword] --------------------------------------------------------------------------\n");
		
		ResetSubAccountPassword api = new ResetSubAccountPassword(client);
		
		api.setParams(childPsnId, parentLogin);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Six strings passed in order: fName, lName, address, zipcode, securityNumber, euroMethodId.
	 */
	public static ReverifyBillingInfo reverifyBillingInfo(NativeClient client, String fName, String lName, String address, String zipcode, 
			String securityNumber, String euroMethodId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ reverifyBillingInfo ] ------------------------------------------------------------------------------\u4fc3n");
		
		ReverifyBillingInfo api = new ReverifyBillingInfo(client);
		
		api.setParams(fName, lName, address, zipcode, securityNumber, euroMethodId);

		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Six strings stored in order: searchKey, type, startNum, pageSize, rating, newSomething. The
	 * paging values arrive as text.
	 */
	public static SearchProducts searchProducts(NativeClient client, String searchKey, String type, String startNum, String pageSize, String rating, String newSomething)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ searchProducts ] --------------------------------------------------------------------------\n");
		
		SearchProducts api = new SearchProducts(client);
		
		api.setParams(searchKey, type, startNum, pageSize, rating, newSomething);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Calls the empty setParams before execute.
	 */
	public static SendConsentEmail sendConsentEmail( NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ sendConsentEmail ] --------------------------------------------------------------------------\n");
		
		SendConsentEmail api = new SendConsentEmail(client);
		
		api.setParams();
		api.execute();
		printResult(api);	
		
		return api;
	}


	
	/**
	 * Executed without setParams, unlike sendConsentEmail, which calls an empty setParams first.
	 */
	public static SendPasswordResetEmail sendPasswordResetEmail( NativeClient client)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ sendPasswordResetEmail ] --------------------------------------------------------------------------\n");
		
		SendPasswordResetEmail api = new SendPasswordResetEmail(client);
		
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * param1 and param2 are passed through untouched, in that order.
	 */
	public static SendResultOfTopupFromEdy sendResultOfTopupFromEdy(NativeClient client, String param1, String param2)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ sendResultOfTopupFromEdy ] --------------------------------------------------------------------------\n");
		
		SendResultOfTopupFromEdy api = new SendResultOfTopupFromEdy(client);
		
		api.setParams(param1, param2);
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Four values stored in the order cred, credID, digest, policy.
	 */
	public static SetAccountCredentials setAccountCredentials(NativeClient client, String cred, String credID, String digest, String policy)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ setAccountCredentials ] --------------------------------------------------------------------------\n");
		
		SetAccountCredentials api = new SetAccountCredentials(client);
		
		api.setParams(cred, credID, digest, policy);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * loginId alone is stored before execute.
	 */
	public static SetLoginId setLoginId(NativeClient client, String loginId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ setLoginId ] --------------------------------------------------------------------------\n");
		
		SetLoginId api = new SetLoginId(client);

		api.setParams(loginId);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Stores fName, lName, country, dobYear and dobMonth in that order. The birth year and month
	 * are strings here, whereas verifyDoB takes its birth values as ints.
	 */
	public static SetName setName(NativeClient client, String fName, String lName, String country, String dobYear, String dobMonth)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ setName ] --------------------------------------------------------------------------\n");
		
		SetName api = new SetName(client);
		
		api.setParams(fName, lName, country, dobYear, dobMonth);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * onlineId is the only value; verifyOnlineId takes the same argument for its own request.
	 */
	public static SetOnlineId setOnlineId(NativeClient client, String onlineId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ setOnlineId ] --------------------------------------------------------------------------\n");
		
		SetOnlineId api = new SetOnlineId(client);
		
		api.setParams(onlineId);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Stores onlineId then optIn, both as strings.
	 */
	public static SetOptIn setOptIn(NativeClient client, String onlineId, String optIn ) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ setOptIn ] --------------------------------------------------------------------------\n");
		
		SetOptIn api = new SetOptIn(client);
		
		api.setParams(onlineId, optIn);
		api.execute();
		printResult(api);	
		
		return api;	
	}
	
	
	/**
	 * rrn and euroMethodID are stored in that order.
	 */
	public static SetRRN setRRN(NativeClient client, String rrn, String euroMethodID)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ setRRN ] --------------------------------------------------------------------------\n");
		
		SetRRN api = new SetRRN(client);
		api.setParams( rrn, euroMethodID );
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Six address strings stored in the order streetLine, streetLine2, city, province, postalCode,
	 * phoneNumber.
	 */
	public static SetResidentialAddress setResidentialAddress(NativeClient client, String streetLine, String streetLine2, String city, String province, String postalCode, String phoneNumber )
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ setResidentialAddress ] --------------------------------------------------------------------------\n");
		
		SetResidentialAddress api = new SetResidentialAddress(client);
		
		api.setParams(streetLine, streetLine2, city, province, postalCode, phoneNumber);
		api.execute();
		printResult(api);	
		
		return api;
	}
	

	// the third argument is not passed on
	public static SetSecurityQuestion setSecurityQuestion(NativeClient client, String qsID, String answer, String extra)
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ setSecurityQuestion ] --------------------------------------------------------------------------\n");
		
		SetSecurityQuestion api = new SetSecurityQuestion(client);
		
		api.setParams(qsID, answer);
		api.execute();
		printResult(api);	
		
		return api;
	}
	

	/**
	 * The four control flags are primitive booleans, so each must be given explicitly. They sit
	 * between subAccountPsnID and msgPartner in the setParams call.
	 */
	public static SetSubAccountControls setSubAccountControls(NativeClient client, String subAccountPsnID, boolean purchaseControl, boolean friendControl, boolean proControl, boolean messageControl, String msgPartner)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ SetSubAccountControls ] --------------------------------------------------------------------------\n");
		
		SetSubAccountControls api = new SetSubAccountControls(client);
		
		// The booleans go in the fixed order purchase, friend, pro, message. Swapping two of them
		// compiles without complaint.
		api.setParams(subAccountPsnID, purchaseControl, friendControl, proControl, messageControl, msgPartner);
		api.execute();
		printResult(api);	
		
		return api;
	}
	

	/**
	 * option, then profileId, go to setParams.
	 */
	public static SetWalletOptions setWalletOptions(NativeClient client, String option, String profileId) 
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ setWalletOptions ] --------------------------------------------------------------------------\n");
		
		SetWalletOptions api = new SetWalletOptions(client);
		
		api.setParams(option, profileId);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Seven strings stored in order: loginID, the three credential values, fName, lName, DoB. The
	 * first four match the first four values of authenticate, without authLevel.
	 */
	public static StartRegistration startRegistration(NativeClient client, String loginID, String credential, String credentialID, String credentialDigest, String fName, String lName, String DoB) 
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ startRegistration ] --------------------------------------------------------------------------\n");
		
		StartRegistration api = new StartRegistration(client);


		api.setParams(loginID, credential, credentialID, credentialDigest, fName, lName, DoB);
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Empty setParams before execute. Whatever the request submits comes from the client or the
	 * request class, not from this method's arguments.
	 */
	public static SubmitRegistration submitRegistration(NativeClient client) 
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ submitRegistration ] --------------------------------------------------------------------------\n");
		
		SubmitRegistration api = new SubmitRegistration(client);
		api.setParams();
		api.execute();
		printResult(api);	
		
		return api;
	}

	/**
	 * Same empty-setParams flow as submitRegistration, with a SubmitUpgrade request.
	 */
	public static SubmitUpgrade submitUpgrade( NativeClient client) 
		   	throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ submitUpgrade ] --------------------------------------------------------------------------\n");
		
		SubmitUpgrade api = new SubmitUpgrade(client);
		
		api.setParams();
		api.execute();
		printResult(api);	
		
		
		return api;
	}


	/**
	 * pwd is the only value stored.
	 */
	public static UpdatePassword updatePassword(NativeClient client, String pwd) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ updatePassword ] --------------------------------------------------------------------------\n");
		
		UpdatePassword api = new UpdatePassword(client);
		
		api.setParams(pwd);
		api.execute();
		printResult(api);	
		
		return api;
	}


	/**
	 * Stores entitlementID, then productID.
	 */
	public static UseEntitlement useEntitlement(NativeClient client, String entitlementID, String productID)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {

		printDebug(client,"[ useEntitlement ] --------------------------------------------------------------------------\n");
		
		UseEntitlement api = new UseEntitlement(client);
		
		api.setParams(entitlementID, productID);
		api.execute();
		printResult(api);
		
		return api;
	}


	/**
	 * Six strings stored in order: address, city, province, country, postalCode, userName. No card
	 * data is taken here, unlike verifyMasterBillingInfo.
	 */
	public static VerifyBillingInfo verifyBillingInfo(NativeClient client, String address, String city, String province, String country, String postalCode, String userName )
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ verifyBillingInfo ] ------------------------------------------------------------------------------\n");
		
		VerifyBillingInfo api = new VerifyBillingInfo(client);
	
		api.setParams(address, city, province, country, postalCode, userName );
	
		api.execute();
		printResult(api);	
		
		return api;
	}
	
	
	/**
	 * Three int values sit between loginID and cryptoId. age, birthDay and birthYear cannot be
	 * null, and no range check is made before setParams.
	 */
	public static VerifyDoB verifyDoB(NativeClient client, String loginID, int age, int birthDay, int birthYear, String cryptoId, String password)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ verifyDoB] --------------------------------------------------------------------------\n");
		
		VerifyDoB api = new VerifyDoB(client);
		
		api.setParams(loginID, age, birthDay, birthYear, cryptoId, password);
		api.execute();
		printResult(api);
			
		return api;
	}
	
	
	/**
	 * Sixteen values in declaration order, ending with the boolean is_refundable. The card fields
	 * sit in the middle, between zipcode and province, which differs from the order in
	 * registerCreditCardInfo.
	 */
	public static VerifyMasterBillingInfo verifyMasterBillingInfo(NativeClient client, String firstName, String lastName, String telHome, 
			String telWork, String telMobile, String address, String city, String zipcode, String cardType, String cardNumber, String expMonth, 
			String expYear, String cvNumber, String province, String country, boolean is_refundable)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ verifyMasterBillingInfo ] --------------------------------------------------------------------------\n");
		
		VerifyMasterBillingInfo api = new VerifyMasterBillingInfo(client);
		// The single setParams call receives all sixteen values, so adding or reordering a
		// parameter means changing both this call and the signature above.
		api.setParams(firstName, lastName, telHome, telWork, telMobile, address, city, zipcode, cardType, cardNumber, expMonth, expYear, cvNumber, province, country, is_refundable);
		api.execute();
		printResult(api);
		
		return api;
	}

	
	/**
	 * onlineId alone goes to setParams.
	 */
	public static VerifyOnlineId verifyOnlineId(NativeClient client, String onlineId) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ verifyOnlineId ] --------------------------------------------------------------------------\n");
		
		VerifyOnlineId api = new VerifyOnlineId(client);
		
		api.setParams(onlineId);
		api.execute();
		printResult(api);	
		
		return api;
	}


	@Deprecated
	public static VerifySecurityAnswer verifySecurityAnswer(NativeClient client, String loginId, String securityAnswer) 
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ verifySecurityAnswer ] --------------------------------------------------------------------------\n");
		
		VerifySecurityAnswer api = new VerifySecurityAnswer(client);
		
		api.setParams(loginId, securityAnswer);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Stores cryptoId, pin, euroMethodId and partnerId in that order.
	 */
	public static VoucherRedemption voucherRedemption(NativeClient client, String cryptoId, String pin, String euroMethodId, String partnerId)
			throws NativeClientException,NativeServerException,UndefinedServerException,NativeInputException,HttpResponseException {
		
		printDebug(client,"[ voucherRedemption ] --------------------------------------------------------------------------\n");
		
		VoucherRedemption api = new VoucherRedemption(client);
		
		api.setParams(cryptoId, pin, euroMethodId, partnerId);
		api.execute();
		printResult(api);	
		
		return api;
	}

	
	/**
	 * Takes the same first three values as voucherRedemption, without partnerId.
	 */
	public static VoucherRedemptionPreview voucherRedemptionPreview(NativeClient client, String cryptoId,
			String pin, String euroMethodId)
			throws NativeClientException, NativeServerException, UndefinedServerException,
			NativeInputException, HttpResponseException {

		printDebug(client,"[ voucherRedemptionPreview ] --------------------------------------------------------------------------\n");

		VoucherRedemptionPreview api = new VoucherRedemptionPreview(client);

		// cryptoId, pin and euroMethodId keep the order used by voucherRedemption, so a preview
		// and a redemption can share the same arguments.
		api.setParams(cryptoId, pin, euroMethodId);
		api.execute();
		printResult(api);

		return api;
	}

}
