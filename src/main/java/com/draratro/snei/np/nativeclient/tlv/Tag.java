/*
 * Maps each 16-bit wire code to a constant and to the TLV class that parses it. TLVParser reads
 * the code from each header, looks it up with getTag and creates the object through newInstance.
 * Lookup is a linear scan that returns the first match, so every code must be unique, while the
 * order of the constants has no effect on parsing. Several constants share a class, and that class
 * keeps the tag passed to its constructor, so TLV.checkTagAndLength compares against the right
 * code.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * The tags of the native protocol, each with its wire code and the TLV class that reads it.
 */
public enum Tag {
    /**
     * TLVParser.innerTagOf handles objects of these two classes specially, reading the tag their
     * elements carry for getInstance(tag, innerTag).
     */
    LIST(0x0001, ListTLV.class),
    RANGE(0x0002, RangeTLV.class),
    /**
     * AccountInfoTLV also serves SUB_ACCOUNT_INFO_TLV further down. newInstance passes each
     * constant to the (Tag) constructor, so each object checks the code it was built for.
     */
    ACCOUNT_INFO_TLV(0x0010, AccountInfoTLV.class),
    /**
     * All plain-text tags map to StringTLV, which has only a (Tag) constructor and so always keeps
     * the constant that created it.
     */
    ACTIVATION_CODE_TLV(0x0011, StringTLV.class),
    /**
     * Shares RewardInfoTLV with REWARD_INFO_TLV; the codes differ, so a lookup by one tag never
     * returns the other.
     */
    APPLICABLE_REWARD_INFO_TLV(0x0012, RewardInfoTLV.class),
    AUDIO_LANGUAGE_TLV(0x0013, AudioLanguageTLV.class),
    AUGMENTED_DESCRIPTION_TLV(0x0014, StringTLV.class),
    BONUS_DIGITALCOPY_TLV(0x0015, BonusDigitalCopyInfoTLV.class),
    CARD_HOLDER_NAME_TLV(0x0016, StringTLV.class),
    CAST_TLV(0x0017, CastTLV.class),
    /**
     * These two codes sit out of numeric order, after the 0x0096 of the last constant; that is
     * harmless, since getTag compares codes, not positions.
     */
    CAST_NAME_TLV(0x0097, StringTLV.class),
    CAST_ROLE_TLV(0x0098, StringTLV.class),
    /**
     * CategoryInfoTLV extends CategoryThinInfoTLV, yet each has its own code, so a lookup by
     * CATEGORY_THIN_INFO_TLV never returns a full CategoryInfoTLV.
     */
    CATEGORY_INFO_TLV(0x0018, CategoryInfoTLV.class),
    CATEGORY_THIN_INFO_TLV(0x0019, CategoryThinInfoTLV.class),
    CITY(0x001A, StringTLV.class),
    /**
     * The comic, game and video families give each layout its own code and class; the comic
     * classes differ from their parents only in what isComics and isVideo return.
     */
    COMIC_DRM_CONTENT_SUB_INFO_TLV(0x001B, ComicDrmContentSubInfoTLV.class),
    COMIC_INFO_TLV(0x001C, ComicsInfoTLV.class),
    COMIC_PRODUCT_INFO_TLV(0x001D, ComicProductInfoTLV.class),
    COMIC_PRODUCT_THIN_INFO_TLV(0x001E, ComicProductThinInfoTLV.class),
    COMIC_SKU_DETAILED_INFO_TLV(0x001F, ComicSkuDetailedInfoTLV.class),
    COMIC_SKU_ENTITLEMENT_INFO_TLV(0x0020, ComicSkuEntitlementInfoTLV.class),
    COMIC_SKU_INFO_TLV(0x0021, ComicSkuInfoTLV.class),
    COMIC_SKU_THIN_INFO_TLV(0x0022, ComicSkuThinInfoTLV.class),
    CONTENT_INFO_TLV(0x0023, ContentInfoTLV.class),
    CONTENT_LINK_URL_TLV(0x0024, StringTLV.class),
    CONTENT_RATING_DESCRIPTION(0x0025, StringTLV.class),
    CONTENT_RATING_DESCRIPTOR_TLV(0x0026, ContentRatingDescriptorTLV.class),
    CONTENT_RATING_INFO_TLV(0x0027, ContentRatingInfoTLV.class),
    CONTENT_URL_TLV(0x0028, StringTLV.class),
    COPY_RIGHT_NOTICE_TLV(0x0029, StringTLV.class),
    COUNTRY_INFO_TLV(0x002A, CountryInfoTLV.class),
    COUNTRY_NAME_TLV(0x002B, CountryNameTLV.class),
    CREDIT_CARD_ADDITIONAL_INFO(0x002C, CreditCardAdditionalInfo.class),
    CREDIT_CARD_INFO(0x002D, CreditCardInfo.class),
    CREW_ALIAS_TLV(0x002E, StringTLV.class),
    CREW_DETAIL_TLV(0x002F, StringTLV.class),
    CREW_NAME_TLV(0x0030, StringTLV.class),
    CREW_TLV(0x0031, CrewTLV.class),
    CURRENCY_INFO_TLV(0x0032, CurrencyInfoTLV.class),
    DECIMAL_LETTER_TLV(0x0033, StringTLV.class),
    DRM_ASSET_INFO_TLV(0x0034, DrmAssetInfoTLV.class),
    DRM_CONTENT_TYPE(0x0035, DrmContentInfoTLV.class),
    EDY_TOPUP_INFO_TLV(0x0036, EdyTopupInfoTLV.class),
    ENCRYPED_PASSWORD_TLV(0x0037, StringTLV.class),
    ENTITLEMENT_TLV(0x0038, EntitlementTLV.class),
    FILE_ID_TLV(0x0039, StringTLV.class),
    FIRST_NAME_TLV(0x003A, StringTLV.class),
    FLOW_CONTROL_INFO_TLV(0x003B, FlowControlInfoTLV.class),
    GAME_DRM_CONTENT_SUB_INFO_TLV(0x003C, GameDrmContentSubInfoTLV.class),
    GAME_PRODUCT_INFO_TLV(0x003D, GameProductInfoTLV.class),
    GAME_PRODUCT_THIN_INFO_TLV(0x003E, GameProductThinInfoTLV.class),
    GAME_SKU_DETAILED_INFO_TLV(0x003F, GameSkuDetailedInfoTLV.class),
    GAME_SKU_ENTITLEMENT_INFO_TLV(0x0040, GameSkuEntitlementInfoTLV.class),
    GAME_SKU_INFO_TLV(0x0041, GameSkuInfoTLV.class),
    GAME_SKU_THIN_INFO_TLV(0x0042, GameSkuThinInfoTLV.class),
    GENRE_TLV(0x0043, StringTLV.class),
    IMAGE_URL_TLV(0x0044, StringTLV.class),
    INPUT_ERROR_TLV(0x0045, InputErrorTLV.class),
    LANGUAGE_CODE_TLV(0x0046, StringTLV.class),
    LAST_NAME_TLV(0x0047, StringTLV.class),
    LCID_TLV(0x0048, StringTLV.class),
    LEDGER_DESCRIPTION_TLV(0x0049, StringTLV.class),
    LEDGER_ITEM_TLV(0x004A, LedgerItemTLV.class),
    LEGAL_DESCRIPTION_TLV(0x004B, StringTLV.class),
    LOCAL_LIBRARY_PATH_1_TLV(0x004C, StringTLV.class),
    LOCAL_LIBRARY_PATH_2_TLV(0x004D, StringTLV.class),
    MONEY_VOUCHER_INFO_TLV(0x004E, MoneyVoucherInfoTLV.class),
    NAME_INFO_TLV(0x004F, NameInfoTLV.class),
    OPT_IN_TLV(0x0050, OptInTLV.class),
    ORDER_ITEM_COMIC_SUB_INFO_TLV(0x0051, OrderItemComicSubInfoTLV.class),
    ORDER_ITEM_TLV(0x0052, OrderItemTLV.class),
    ORDER_ITEM_VIDEO_SUB_INFO_TLV(0x0053, OrderItemVideoSubInfoTLV.class),
    ORIGINAL_AIR_DATE_TLV(0x0054, OriginalAirDateTLV.class),
    PAYMENT_METHOD(0x0055, PaymentMethodTLV.class),
    PAYMENT_METHOD_NAME(0x0056, StringTLV.class),
    PAYMENT_URL_TLV(0x0057, StringTLV.class),
    PIVOT_INFO_TLV(0x0058, PivotInfoTLV.class),
    PIVOT_NAME_TLV(0x0059, StringTLV.class),
    PIVOT_TYPE_TLV(0x005A, StringTLV.class),
    POSTAL_CODE(0x005B, StringTLV.class),
    PREVIEW_URL_TLV(0x005C, StringTLV.class),
    PRODUCTION_COMPANY_TLV(0x005D, StringTLV.class),
    PRODUCT_ID_TLV(0x005E, StringTLV.class),
    PRODUCT_INFO_TLV(0x005F, ProductInfoTLV.class),
    PRODUCT_LONG_DESCRIPTION_TLV(0x0060, StringTLV.class),
    /**
     * CategoryThinInfoTLV also reads a category's name under this tag.
     */
    PRODUCT_NAME_TLV(0x0061, StringTLV.class),
    PRODUCT_SHORT_DESCRIPTION_TLV(0x0062, StringTLV.class),
    PRODUCT_THIN_INFO_TLV(0x0063, ProductThinInfoTLV.class),
    PRODUCT_VOUCHER_INFO_TLV(0x0064, ProductVoucherInfoTLV.class),
    PROMO_DESCRIPTION_TLV(0x0065, StringTLV.class),
    PROMO_SKU_TLV(0x0066, PromoSkuTLV.class),
    PROVINCE_CODE_TLV(0x0067, StringTLV.class),
    PROVINCE_INFO_TLV(0x0068, ProvinceInfoTLV.class),
    PURCHASE_ITEM_INFO_TLV(0x0069, PurchaseItemInfoTLV.class),
    RECOMMENDED_FIELD_DESC_TLV(0x006A, StringTLV.class),
    REQUIRED_FIELD_TLV(0x006B, RequiredFieldTLV.class),
    RESOLUTION_TLV(0x006C, StringTLV.class),
    REWARD_DISCOUNT_TLV(0x006D, RewardDiscountTLV.class),
    REWARD_INFO_TLV(0x006E, RewardInfoTLV.class),
    /**
     * UInt32TLV is shared by this tag and three others further down.
     */
    SEARCH_SCORE_TLV(0x006F, UInt32TLV.class),
    SECURITY_QUESTION_TEXT_TLV(0x0070, StringTLV.class),
    SECURITY_QUESTION_TLV(0x0071, SecurityQuestionTLV.class),
    SIGNIN_ID_TLV(0x0072, StringTLV.class),
    SKU_DESCRIPTION_TLV(0x0073, StringTLV.class),
    SKU_DETAILED_INFO_TLV(0x0074, SkuDetailedInfoTLV.class),
    SKU_INFO_TLV(0x0075, SkuInfoTLV.class),
    SKU_NAME_TLV(0x0076, StringTLV.class),
    SPENDING_LIMIT_TLV(0x0077, SpendingLimitTLV.class),
    SP_NAME_TLV(0x0078, StringTLV.class),
    STREET_ADDRESS1(0x0079, StringTLV.class),
    STREET_ADDRESS2(0x007A, StringTLV.class),
    STREET_ADDRESS3(0x007B, StringTLV.class),
    SUBTITLE_LANGUAGE_TLV(0x007C, StringTLV.class),
    /**
     * The second tag read by AccountInfoTLV, with the same layout as ACCOUNT_INFO_TLV.
     */
    SUB_ACCOUNT_INFO_TLV(0x007D, AccountInfoTLV.class),
    SUB_ACCOUNT_TLV(0x007E, UInt32TLV.class),
    THOUSAND_SEPARATER_TLV(0x007F, StringTLV.class),
    TITLE_NAME(0x0080, StringTLV.class),
    TOPUP_AMOUNT_TLV(0x0081, UInt32TLV.class),
    TRANSACTION_INFO_TLV(0x0082, TransactionInfoTLV.class),
    TRANSACTION_THIN_INFO_TLV(0x0083, TransactionThinInfoTLV.class),
    TRANSACTION_TYPE_TEXT_TLV(0x0084, StringTLV.class),
    TV_INFO_TLV(0x0085, TvInfoTLV.class),
    TV_NETWORK_TLV(0x0086, StringTLV.class),
    TV_SEASON_NAME_TLV(0x0087, StringTLV.class),
    TV_SERIES_NAME_TLV(0x0088, StringTLV.class),
    VERIFICATION_RESULT_TLV(0x0089, VerificationResultTLV.class),
    VIDEO_DRM_CONTENT_SUB_INFO_TLV(0x008A, VideoDrmContentSubInfoTLV.class),
    VIDEO_PRODUCT_INFO_TLV(0x008B, VideoProductInfoTLV.class),
    VIDEO_PRODUCT_THIN_INFO_TLV(0x008C, VideoProductThinInfoTLV.class),
    VIDEO_SKU_DETAILED_INFO_TLV(0x008D, VideoSkuDetailedInfoTLV.class),
    VIDEO_SKU_ENTITLEMENT_INFO_TLV(0x008E, VideoSkuEntitlementInfoTLV.class),
    VIDEO_SKU_INFO_TLV(0x008F, VideoSkuInfoTLV.class),
    VIDEO_SKU_THIN_INFO_TLV(0x0090, VideoSkuThinInfoTLV.class),
    VOUCHER_SKU_COMIC_SUB_INFO_TLV(0x0091, VoucherSkuComicSubInfoTLV.class),
    VOUCHER_SKU_INFO_TLV(0x0092, VoucherSkuInfoTLV.class),
    VOUCHER_SKU_VIDEO_SUB_INFO_TLV(0x0093, VoucherSkuVideoSubInfoTLV.class),
    WALLET_BALANCE_AFTER_TRANSACTION_TLV(0x0094, UInt32TLV.class),
    WALLET_INFO_TLV(0x0095, WalletInfoTLV.class),
    /**
     * A new constant needs a code not used above; otherwise getTag would find the earlier constant
     * first.
     */
    WALLET_OPTION_TLV(0x0096, WalletOptionTLV.class);

    private final int code;
    /**
     * Must name a TLV subclass with a public (Tag) or public no-argument constructor, since
     * newInstance finds constructors with getConstructor.
     */
    private final Class<? extends TLV> type;

    private Tag(int code, Class<? extends TLV> type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the tag with that code, or null when there is none.
     */
    public static Tag getTag(int code) {
        // values() returns a fresh array on each call, so every lookup costs a copy plus a scan of
        // about 140 constants.
        for (Tag tag : values()) {
            if (tag.code == code) {
                return tag;
            }
        }
        return null;
    }

    /**
     * @return the tag in the first two bytes of a TLV, or null when it is unknown.
     */
    public static Tag getTag(byte[] bytes) throws NativeClientException {
        // Reads the first two bytes as the big-endian code; TLV.checkTagAndLength ensures at least
        // 4 bytes before calling this.
        return getTag(BinaryUtil.getUInt16(bytes, 0));
    }

    /**
     * Makes an empty TLV of this tag, through its (Tag) constructor where it has one.
     */
    TLV newInstance() throws NativeClientException {
        try {
            try {
                // The (Tag) constructor is tried first so that shared classes learn which constant
                // made them; a class without one falls back to its no-argument constructor.
                return type.getConstructor(Tag.class).newInstance(this);
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (InvocationTargetException e) {
            // An exception thrown by the constructor itself is unwrapped, so the caller sees its
            // cause rather than the reflection wrapper.
            throw new NativeClientException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // Other reflection failures, such as an abstract class or an inaccessible constructor,
            // are wrapped as they are.
            throw new NativeClientException(e);
        }
    }
}
