/*
 * Enumerates the request fields that validation errors can refer to, pairing a numeric id with the
 * field's name. fromId maps an id back to its constant, and getMessage formats the name with the
 * id in hexadecimal. NativeInputException uses these constants as the keys of its error map and
 * calls getMessage when building its message. Most names follow the dotted parameter keys that
 * request classes such as VerifyMasterBillingInfo put into their params.
 */
package com.draratro.snei.np.nativeclient.exception;

/**
 * This class represents the names of request parameters.
 */
public enum InputFieldId {
    /**
     * Ids rise from 1 in declaration order, and each must stay unique so that fromId resolves to a
     * single constant.
     */
    ACCOUNT_ADDRESS_POSTALCODE (1, "account.address.postalCode"),
    ACCOUNT_CHAT_CONTROL (2, "account.chatControl"),
    ACCOUNT_CONTENT_RATING (3, "account.contentRating"),
    ACCOUNT_COUNTRY (4, "account.country"),
    ACCOUNT_DOB (5, "account.dob"),
    ACCOUNT_FIRSTNAME (6, "account.firstName"),
    ACCOUNT_FIRSTNAMEASCII (7, "account.firstNameASCII"),
    ACCOUNT_GENDER (8, "account.gender"),
    ACCOUNT_KOREANID (9, "account.koreanId"),
    ACCOUNT_LANGUAGE (10, "account.language"),
    ACCOUNT_LASTNAME (11, "account.lastName"),
    ACCOUNT_LASTNAMEASCII (12, "account.lastNameASCII"),
    ACCOUNT_LOGINNAME (13, "account.loginName"),
    ACCOUNT_MOB (14, "account.mob"),
    ACCOUNT_PASSWORD (15, "account.password"),
    ACCOUNT_PSHANDLE (16, "account.psHandle"),
    ACCOUNT_SEARCHCONTROL (17, "account.searchControl"),
    ACCOUNT_SECURITYANSWER (18, "account.securityAnswer"),
    ACCOUNT_SECURITYQUESTION (19, "account.securityQuestion"),
    ACCOUNT_YOB (20, "account.yob"),
    ADDRESS_ADDRESS1 (21, "address.address1"),
    ADDRESS_ADDRESS2 (22, "address.address2"),
    ADDRESS_ADDRESS3 (23, "address.address3"),
    ADDRESS_CITY (24, "address.city"),
    ADDRESS_COUNTRY (25, "address.country"),
    ADDRESS_POSTALCODE (26, "address.postalCode"),
    ADDRESS_PROVINCE (27, "address.province"),
    ALLOWANCE (28, "allowance"),
    CONFIRMPASSWORD (29, "confirmPassword"),
    CREDITCARD_ADDRESS_POSTALCODE (30, "creditCard.address.postalCode"),
    CREDITCARD_CARDNUMBER (31, "creditCard.cardNumber"),
    CREDITCARD_EXPIREMONTH (32, "creditCard.expireMonth"),
    CREDITCARD_EXPIREYEAR (33, "creditCard.expireYear"),
    CREDITCARD_HOLDERNAME (34, "creditCard.holderName"),
    CREDITCARD_ISSUENUMBER (35, "creditCard.issueNumber"),
    CREDITCARD_STARTMONTH (36, "creditCard.startMonth"),
    CREDITCARD_STARTYEAR (37, "creditCard.startYear"),
    EDYRECEIPTID (38, "edyReceiptId"),
    USERNAME (39, "username"),
    PASSWORD (40, "password"),
    PAYMENTMETHODID (41, "paymentMethodId"),
    PAYMENTTYPE (42, "paymentType"),
    RESIDENTIALID1 (43, "residentialId1"),
    RESIDENTIALID2 (44, "residentialId2"),
    RESULTOFTOPUPFROMEDY (45, "resultOfTopupFromEdy"),
    SECURITYCODE (46, "securityCode"),
    TOPUPAMOUNT (47, "topupAmount"),
    VOUCHERCODE1 (48, "voucherCode1"),
    VOUCHERCODE2 (49, "voucherCode2"),
    VOUCHERCODE3 (50, "voucherCode3"),
    SCEXOPTINFLAG (51, "scexOptinFlag"),
    AFFILIATESOPTINFLAG (52, "affiliatesOptinFlag"),
    KOREANID1 (53, "Korean id 1"),
    KOREANID2 (54, "Korean id 2"),
    TRANSACTIONSEARCHCRITERIA_LOGINNAME (55, "transactionSearchCriteria.loginName"),
    TRANSACTIONSEARCHCRITERIA_FROMYEAR (56, "transactionSearchCriteria.fromYear"),
    TRANSACTIONSEARCHCRITERIA_FROMMONTH (57, "transactionSearchCriteria.fromMonth"),
    TRANSACTIONSEARCHCRITERIA_FROMDAY (58, "transactionSearchCriteria.fromDay"),
    TRANSACTIONSEARCHCRITERIA_TOYEAR (59, "transactionSearchCriteria.toYear"),
    TRANSACTIONSEARCHCRITERIA_TOMONTH (60, "transactionSearchCriteria.toMonth"),
    TRANSACTIONSEARCHCRITERIA_TODAY (61, "transactionSearchCriteria.toDay"),
    /**
     * The ids jump from 61 to 63, so no constant has id 62 and fromId(62) returns null.
     */
    VERSION (63, "version"),
    CONSOLEID (64, "consoleId"),
    AUTODEPOSITFLAG (65, "autoDepositFlag"),
    COMMERCEPASSWORDFLAG (66, "commercePasswordFlag"),
    SUBLOGINNAME (67, "subLoginName"),
    /**
     * Unlike the dotted keys above, this name and the next contain spaces, as do KOREANID1 and
     * KOREANID2.
     */
    CREDITCARDSECURITYCODE (68, "CreditCard Security Code"),
    CREDITCARDADDRESSCITY (69, "CreditCard Cddress City");

    /**
     * Numeric id, set only by the constructor; fromId matches on it and getMessage prints it in
     * hex.
     */
    private int id;
    /**
     * Field name as declared, returned unchanged by getField.
     */
    private String field;

    /**
     * Constructor.
     */
    private InputFieldId(final int id, final String field) {
        this.id = id;
        this.field = field;
    }

    /**
     * Gets the type from the id.
     * 
     * @param id value
     * @return input field id
     */
    public static InputFieldId fromId(final int id) {
        // Linear scan that returns the first constant whose id matches. Any undeclared id,
        // including 0, 62 or anything above 69, falls through to null.
        for (InputFieldId msg : values()) {
            if (msg.getId() == id) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Get the field name.
     * 
     * @return field name.
     */
    public String getField() {
        return field;
    }

    /**
     * Get the id value.
     * 
     * @return id value.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the message consisting of the field name and the id.
     * 
     * @return message to be shown
     */
    public String getMessage() {
        // For CREDITCARD_CARDNUMBER (id 31) this gives "creditCard.cardNumber (0x1f)", since
        // toHexString prints lowercase hex without padding.
        StringBuilder sb = new StringBuilder();
        sb.append(field);
        sb.append(" (0x");
        sb.append(Integer.toHexString(id));
        sb.append(")");
        return sb.toString();
    }

}
