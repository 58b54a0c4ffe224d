/* Part of the stand-in servers (stubs/): writes the native store protocol's TLVs, version 16, as the client's tlv classes read them. */
package standin.server;

import com.draratro.snei.np.nativeclient.tlv.Tag;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Encoders for the native store TLVs: {@code tag u16 | length u16 | value}, big-endian, with the
 * fixed fields of each class at version 16 followed by its nested TLVs. Values the catalogue does
 * not hold (dates, a bought SKU's expirations) are 0, which the app reads as "none" or "open".
 */
public final class NativeTlv {

    /** The CDN host the catalogue's image URLs use; the stand-in serves previews and contents there. */
    public static final String CDN = "https://video.dl.playstation.net/cdn/video/";

    /** Codes the app compares against. */
    public static final int PRODUCT_TYPE_VIDEO = 2, SKU_INFO_TYPE_VIDEO = 2, STORE_SUPPORT_VIDEO = 0x2;
    public static final int CONTENT_CATEGORY = 1, CONTENT_PRODUCT = 2;
    public static final int VIDEO_TYPE_FILM = 1, VIDEO_TYPE_TV_EPISODE = 3;
    public static final int SKU_TYPE_NORMAL = 1, SALES_TYPE_VOD = 1, SALES_TYPE_EST = 2;
    public static final int DRM_TYPE_VIDEO_SD = 6, DRM_TYPE_MPEG_DASH_SD = 16, DRM_CONTENT_TYPE_VIDEO = 2;
    /** SKU annotations: bought and not to be bought again (bit 31), bought before (bit 30). */
    public static final long ANNOTATION_NOT_PURCHASE_AGAIN = 0x80000000L, ANNOTATION_PREVIOUSLY_PURCHASED = 0x40000000L;
    /** Every platform bit set, so any device's platform id matches. */
    public static final long ALL_PLATFORMS = 0xFFFFFFFFL;
    /** regionCustomizeFlag bits: search (1 << 9) and recommendation (1 << 12). */
    public static final long REGION_SEARCH = 1L << 9, REGION_RECOMMENDATION = 1L << 12;

    private NativeTlv() {
    }

    // ---- generic builders -------------------------------------------------------------------

    /** A whole TLV of the tag whose value is the parts one after another. */
    public static byte[] tlv(Tag tag, byte[]... parts) {
        byte[] value = cat(parts);
        if (value.length > 0xFFFF) {
            throw new IllegalArgumentException(tag + ": value of " + value.length + " bytes over u16");
        }
        return cat(u16(tag.getCode()), u16(value.length), value);
    }

    /** A string TLV (UTF-8, no terminator). */
    public static byte[] str(Tag tag, String s) {
        return tlv(tag, (s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] u32tlv(Tag tag, long v) {
        return tlv(tag, u32(v));
    }

    /** LIST: innerTag u16, count u16, elements (each a whole TLV of innerTag). */
    public static byte[] list(Tag inner, byte[]... items) {
        return tlv(Tag.LIST, u16(inner.getCode()), u16(items.length), cat(items));
    }

    public static byte[] list(Tag inner, List<byte[]> items) {
        return list(inner, items.toArray(new byte[0][]));
    }

    /** RANGE: innerTag u16, count u16, start u16, total u16, elements. */
    public static byte[] range(Tag inner, int start, int total, byte[]... items) {
        return tlv(Tag.RANGE, u16(inner.getCode()), u16(items.length), u16(start), u16(total), cat(items));
    }

    public static byte[] range(Tag inner, int start, int total, List<byte[]> items) {
        return range(inner, start, total, items.toArray(new byte[0][]));
    }

    // ---- session ----------------------------------------------------------------------------

    /** ACCOUNT_INFO_TLV: accountId u64, age u32, country (3), language (6), accountLevel u32 (2 = sub-account). */
    public static byte[] account(long accountId, long age, String country, String language, long level) {
        return accountInfo(Tag.ACCOUNT_INFO_TLV, accountId, age, country, language, level);
    }

    /** SUB_ACCOUNT_INFO_TLV, the same layout, for authenticate's LIST of sub-accounts. */
    public static byte[] subAccount(long accountId, long age, String country, String language, long level) {
        return accountInfo(Tag.SUB_ACCOUNT_INFO_TLV, accountId, age, country, language, level);
    }

    private static byte[] accountInfo(Tag tag, long accountId, long age, String country, String language, long level) {
        return tlv(tag, u64(accountId), u32(age), fixed(country, 3), fixed(language, 6), u32(level));
    }

    /**
     * CURRENCY_INFO_TLV: code (4), symbol (4), decimal position u16 (2), min charge, max wallet
     * balance, symbol position (0 = before), symbol with space (0 = no), tax column flag, LIST of
     * TOPUP_AMOUNT_TLV, THOUSAND_SEPARATER_TLV ",", DECIMAL_LETTER_TLV ".".
     */
    public static byte[] currency(String code, String symbol) {
        return tlv(Tag.CURRENCY_INFO_TLV, fixed(code, 4), fixed(symbol, 4), u16(2), u32(0), u32(15000),
                u32(0), u32(0), u32(0),
                list(Tag.TOPUP_AMOUNT_TLV, u32tlv(Tag.TOPUP_AMOUNT_TLV, 500), u32tlv(Tag.TOPUP_AMOUNT_TLV, 1000),
                        u32tlv(Tag.TOPUP_AMOUNT_TLV, 2000), u32tlv(Tag.TOPUP_AMOUNT_TLV, 5000)),
                str(Tag.THOUSAND_SEPARATER_TLV, ","), str(Tag.DECIMAL_LETTER_TLV, "."));
    }

    /**
     * FLOW_CONTROL_INFO_TLV: fifteen u32 fields at version 16. storeSupport bit 0x2 = video store
     * (StoreClientSessionCreator); regionCustomizeFlag turns on search and recommendation
     * (StoreClientValidityChecker); region is the number the rating client gets.
     */
    public static byte[] flowControl(boolean video, long region) {
        return tlv(Tag.FLOW_CONTROL_INFO_TLV,
                u32(0), u32(0), u32(0), u32(0),                     // date, address, name formats, account type
                u32(REGION_SEARCH | REGION_RECOMMENDATION),         // regionCustomizeFlag
                u32(0), u32(0),                                     // age group upper bound, group 3 lower bound
                u32(video ? STORE_SUPPORT_VIDEO : 0),               // storeSupport
                u32(0), u32(0),                                     // payment support, postal code format
                u32(region), u32(0),                                // region (v3), gmtOffset (v4)
                u32(0), u32(0), u32(0));                            // game/video/comic metadata formats (v10)
    }

    /**
     * COUNTRY_INFO_TLV: code (3), date format u32, storeSupport u32 (video), LIST of
     * LANGUAGE_CODE_TLV, LIST of COUNTRY_NAME_TLV (language (6), name (65)).
     */
    public static byte[] country(Catalogue.Country c) {
        return tlv(Tag.COUNTRY_INFO_TLV, fixed(c.code, 3), u32(0), u32(STORE_SUPPORT_VIDEO),
                list(Tag.LANGUAGE_CODE_TLV, str(Tag.LANGUAGE_CODE_TLV, c.language)),
                list(Tag.COUNTRY_NAME_TLV, tlv(Tag.COUNTRY_NAME_TLV, fixed(c.language, 6), fixed(c.name, 65))));
    }

    // ---- categories -------------------------------------------------------------------------

    /** CATEGORY_INFO_TLV: id (64), count of products u32, count of sub-categories u32, the thin TLVs. */
    public static byte[] categoryInfo(Catalogue.Category c) {
        return tlv(Tag.CATEGORY_INFO_TLV, fixed(c.id, 64), u32(c.products.size()), u32(c.children.size()),
                categoryNested(c));
    }

    /** CATEGORY_THIN_INFO_TLV: id (64), name (PRODUCT_NAME_TLV), description, image URL. */
    public static byte[] categoryThin(Catalogue.Category c) {
        return tlv(Tag.CATEGORY_THIN_INFO_TLV, fixed(c.id, 64), categoryNested(c));
    }

    private static byte[] categoryNested(Catalogue.Category c) {
        return cat(str(Tag.PRODUCT_NAME_TLV, c.name),
                opt(Tag.PRODUCT_SHORT_DESCRIPTION_TLV, c.description), opt(Tag.IMAGE_URL_TLV, c.imageUrl));
    }

    /** CONTENT_INFO_TLV of a sub-category: contentType u32 1, CATEGORY_THIN_INFO_TLV. */
    public static byte[] contentInfo(Catalogue.Category c) {
        return tlv(Tag.CONTENT_INFO_TLV, u32(CONTENT_CATEGORY), categoryThin(c));
    }

    /** CONTENT_INFO_TLV of a product: contentType u32 2, PRODUCT_THIN_INFO_TLV. */
    public static byte[] contentInfo(Catalogue.Product p) {
        return tlv(Tag.CONTENT_INFO_TLV, u32(CONTENT_PRODUCT), productThin(p));
    }

    // ---- products ---------------------------------------------------------------------------

    /** Film (1), or TV episode (3, as ProductInfoParser and BrowseMwNativeConstants number it) for the TV category. */
    public static int videoType(Catalogue.Product p) {
        return p.categoryId.startsWith("TV") ? VIDEO_TYPE_TV_EPISODE : VIDEO_TYPE_FILM;
    }

    public static String previewUrl(String productId) {
        return CDN + "v/" + productId + ".mp4";
    }

    public static String contentUrl(Catalogue.Sku s) {
        return CDN + "c/" + s.contentId + ".MNV";
    }

    /** The MPD of a SKU's MPEG-DASH stream. */
    public static String streamUrl(Catalogue.Sku s) {
        return CDN + "a/" + s.streamContentId + ".mpd";
    }

    /** File id of a SKU's content (the app names its files FILEID.MNV): the content id. */
    public static String fileId(Catalogue.Sku s) {
        return s.contentId;
    }

    /** SalesType: a bought SKU is EST (2), a rented one VOD (1) (StoreClientDetailActivity). */
    public static int salesType(Catalogue.Sku s) {
        return s.type == 2 ? SALES_TYPE_VOD : SALES_TYPE_EST;
    }

    /** PRODUCT_THIN_INFO_TLV: productType u32 2, VIDEO_PRODUCT_THIN_INFO_TLV with the cheapest SKU's thin info. */
    public static byte[] productThin(Catalogue.Product p) {
        Catalogue.Sku cheapest = null;
        for (Catalogue.Sku s : p.skus) {
            if (cheapest == null || s.price < cheapest.price) {
                cheapest = s;
            }
        }
        return tlv(Tag.PRODUCT_THIN_INFO_TLV, u32(PRODUCT_TYPE_VIDEO),
                tlv(Tag.VIDEO_PRODUCT_THIN_INFO_TLV, productFixed(p), productNested(p),
                        cheapest == null ? new byte[0] : tlv(Tag.VIDEO_SKU_THIN_INFO_TLV, skuFixed(cheapest, 0),
                                str(Tag.SKU_NAME_TLV, cheapest.name))));
    }

    /**
     * PRODUCT_INFO_TLV: productType u32 2, VIDEO_PRODUCT_INFO_TLV = the thin fields and TLVs, long
     * description, LIST of VIDEO_SKU_INFO_TLV, LIST of GENRE_TLV, LIST of CAST_TLV. The SKUs that
     * the session's account owns carry the purchased annotations.
     */
    public static byte[] productInfo(Catalogue.Product p, List<Catalogue.Sku> owned) {
        List<byte[]> skus = new ArrayList<>();
        for (Catalogue.Sku s : p.skus) {
            long annotations = owned.contains(s) ? ANNOTATION_NOT_PURCHASE_AGAIN | ANNOTATION_PREVIOUSLY_PURCHASED : 0;
            skus.add(tlv(Tag.VIDEO_SKU_INFO_TLV, skuBody(p, s, annotations)));
        }
        List<byte[]> genres = new ArrayList<>();
        if (p.genre != null && !p.genre.isEmpty()) {
            genres.add(str(Tag.GENRE_TLV, p.genre));
        }
        List<byte[]> cast = new ArrayList<>();
        for (String[] c : p.cast) {
            cast.add(tlv(Tag.CAST_TLV, str(Tag.CAST_NAME_TLV, c[0]), str(Tag.CAST_ROLE_TLV, c[1])));
        }
        return tlv(Tag.PRODUCT_INFO_TLV, u32(PRODUCT_TYPE_VIDEO),
                tlv(Tag.VIDEO_PRODUCT_INFO_TLV, productFixed(p), productNested(p),
                        str(Tag.PRODUCT_LONG_DESCRIPTION_TLV, p.longDescription),
                        list(Tag.VIDEO_SKU_INFO_TLV, skus), list(Tag.GENRE_TLV, genres), list(Tag.CAST_TLV, cast)));
    }

    /**
     * Viewable media product fixed part: id (49), count of SKUs, release date u64 (ms), original
     * release year, video type, video format type (v4), applicable reward flag (v8), preorder flag (v15).
     */
    private static byte[] productFixed(Catalogue.Product p) {
        return cat(fixed(p.id, 49), u32(p.skus.size()), u64(millis(p.releaseDate)), u32(p.year),
                u32(videoType(p)), u32(0), u32(0), u32(0));
    }

    /**
     * The thin info's nested TLVs, all mandatory for video: name, short description, image URL, SP
     * name, preview URL, production company, and one LIST (here the empty content rating list),
     * since the class asks for at least one; a TV episode adds its TV info.
     */
    private static byte[] productNested(Catalogue.Product p) {
        return cat(str(Tag.PRODUCT_NAME_TLV, p.name), str(Tag.PRODUCT_SHORT_DESCRIPTION_TLV, p.shortDescription),
                str(Tag.IMAGE_URL_TLV, p.imageUrl), str(Tag.SP_NAME_TLV, p.studio),
                str(Tag.PREVIEW_URL_TLV, previewUrl(p.id)), list(Tag.CONTENT_RATING_INFO_TLV),
                str(Tag.PRODUCTION_COMPANY_TLV, p.studio), tvInfo(p));
    }

    /**
     * TV_INFO_TLV of a TV episode: season order s32, episode number u32, season name, network,
     * series name. Nothing for a film.
     */
    private static byte[] tvInfo(Catalogue.Product p) {
        if (p.tv == null) {
            return new byte[0];
        }
        return tlv(Tag.TV_INFO_TLV, u32(Long.parseLong(p.tv[2])), u32(Long.parseLong(p.tv[3])),
                str(Tag.TV_SEASON_NAME_TLV, p.tv[1]), str(Tag.TV_NETWORK_TLV, p.tv[4]),
                str(Tag.TV_SERIES_NAME_TLV, p.tv[0]));
    }

    /**
     * Viewable media SKU fixed part at v16: id (57), skuType, countUntilExpiration,
     * timeUntilExpiration, purchasabilityFlag, annotations, downloadable, subscribable, price,
     * runtime, videoFormatType, salesType, firstPlayExpiration, chargeModel, playableDate u64,
     * chargeDate u64, expirationAbsolute u64, availability start u64 and end u64, aspectRatio,
     * drmContentPackageSize u64.
     */
    private static byte[] skuFixed(Catalogue.Sku s, long annotations) {
        return cat(fixed(s.id, 57), u32(SKU_TYPE_NORMAL), u32(0), u32(s.rentalHours), u32(1), u32(annotations), u32(1),
                u32(0), u32(s.price), u32(s.runtimeSeconds), u32(0), u32(salesType(s)), u32(s.firstPlaySeconds), u32(0),
                u64(0), u64(0), u64(0), u64(0), u64(0), u32(0), u64(s.size));
    }

    /**
     * A SKU info's value: the fixed part, SKU name, product id, resolution, the (empty) audio and
     * subtitle lists ProductInfoParser reads without a null check, and the entitlement list: the
     * download, and the MPEG-DASH stream when the SKU has one.
     */
    private static byte[] skuBody(Catalogue.Product p, Catalogue.Sku s, long annotations) {
        List<byte[]> entitlements = new ArrayList<>();
        entitlements.add(entitlement(p, s, s.contentId, DRM_TYPE_VIDEO_SD, s.size));
        if (s.streamContentId != null) {
            entitlements.add(entitlement(p, s, s.streamContentId, DRM_TYPE_MPEG_DASH_SD, 0));
        }
        return cat(skuFixed(s, annotations), str(Tag.SKU_NAME_TLV, s.name), str(Tag.PRODUCT_ID_TLV, p.id),
                str(Tag.RESOLUTION_TLV, s.resolution), list(Tag.AUDIO_LANGUAGE_TLV), list(Tag.SUBTITLE_LANGUAGE_TLV),
                list(Tag.VIDEO_SKU_ENTITLEMENT_INFO_TLV, entitlements));
    }

    /**
     * VIDEO_SKU_ENTITLEMENT_INFO_TLV: content id (49), drmType (6 = VIDEO_SD, 16 = MPEG_DASH_SD),
     * salesType, platformIds, runtime, aspectRatio, package size u64, preview URL, resolution, one LIST.
     */
    private static byte[] entitlement(Catalogue.Product p, Catalogue.Sku s, String contentId, int drmType, long size) {
        return tlv(Tag.VIDEO_SKU_ENTITLEMENT_INFO_TLV, fixed(contentId, 49), u32(drmType),
                u32(salesType(s)), u32(ALL_PLATFORMS), u32(s.runtimeSeconds), u32(0), u64(size),
                str(Tag.PREVIEW_URL_TLV, previewUrl(p.id)), str(Tag.RESOLUTION_TLV, s.resolution),
                list(Tag.AUDIO_LANGUAGE_TLV));
    }

    // ---- owned contents ---------------------------------------------------------------------

    /**
     * DRM_CONTENT_TYPE (DrmContentInfoTLV): content id (49), drmType, drmContentType, platformIds,
     * package size u64, begin u64, end u64 (0 = none), isDownloadable, release date u64, grace
     * period u64 (v5), activation type (v11), downloadable date u64, downloadable status, auto
     * download (v15); then the two library paths, SP name, title, image URL, content URL,
     * VIDEO_DRM_CONTENT_SUB_INFO_TLV (first-play expiration, runtime, TV info, and its DRM asset
     * list, which the app reads unchecked: the download, and the MPEG-DASH stream when the SKU has
     * one) and the product id.
     */
    public static byte[] drmContentInfo(Catalogue.Product p, Catalogue.Sku s) {
        List<byte[]> assets = new ArrayList<>();
        assets.add(tlv(Tag.DRM_ASSET_INFO_TLV, fixed(s.contentId, 49), fixed(s.id, 49), u32(0),
                u32(ALL_PLATFORMS), u32(0), u32(DRM_TYPE_VIDEO_SD),
                str(Tag.CONTENT_URL_TLV, contentUrl(s)), str(Tag.FILE_ID_TLV, fileId(s))));
        if (s.streamContentId != null) {
            assets.add(tlv(Tag.DRM_ASSET_INFO_TLV, fixed(s.streamContentId, 49), fixed(s.id, 49), u32(0),
                    u32(ALL_PLATFORMS), u32(0), u32(DRM_TYPE_MPEG_DASH_SD),
                    str(Tag.CONTENT_URL_TLV, streamUrl(s)), str(Tag.FILE_ID_TLV, s.streamContentId)));
        }
        byte[] sub = tlv(Tag.VIDEO_DRM_CONTENT_SUB_INFO_TLV, u32(salesType(s)), u32(s.firstPlaySeconds),
                u32(s.runtimeSeconds), u32(0), str(Tag.FILE_ID_TLV, fileId(s)), str(Tag.PRODUCT_NAME_TLV, p.name),
                str(Tag.PRODUCTION_COMPANY_TLV, p.studio), tvInfo(p), list(Tag.DRM_ASSET_INFO_TLV, assets));
        return tlv(Tag.DRM_CONTENT_TYPE, fixed(s.contentId, 49), u32(DRM_TYPE_VIDEO_SD), u32(DRM_CONTENT_TYPE_VIDEO),
                u32(ALL_PLATFORMS), u64(s.size), u64(0), u64(0), u32(1), u64(millis(p.releaseDate)),
                u64(0), u32(0), u64(0), u32(0), u32(0),
                str(Tag.LOCAL_LIBRARY_PATH_1_TLV, ""), str(Tag.LOCAL_LIBRARY_PATH_2_TLV, ""),
                str(Tag.SP_NAME_TLV, p.studio), str(Tag.TITLE_NAME, p.name), str(Tag.IMAGE_URL_TLV, p.imageUrl),
                str(Tag.CONTENT_URL_TLV, contentUrl(s)), sub, str(Tag.PRODUCT_ID_TLV, p.id));
    }

    // ---- commerce ---------------------------------------------------------------------------

    /**
     * TRANSACTION_INFO_TLV: total, subtotal, tax, LIST of one PURCHASE_ITEM_INFO_TLV (quantity,
     * total, subtotal, sales tax, VAT, use tax, count required to consume (v5),
     * SKU_DETAILED_INFO_TLV of type video, and the CONTENT_RATING_INFO_TLV with an image URL that
     * CommerceUtilUpdateTask reads unchecked; the catalogue has no rating, so both are empty).
     */
    public static byte[] transactionInfo(Catalogue.Product p, Catalogue.Sku s, long tax) {
        long total = s.price + tax;
        byte[] detailed = tlv(Tag.VIDEO_SKU_DETAILED_INFO_TLV, skuBody(p, s, 0), str(Tag.PRODUCT_NAME_TLV, p.name),
                str(Tag.IMAGE_URL_TLV, p.imageUrl), str(Tag.SP_NAME_TLV, p.studio),
                str(Tag.PRODUCTION_COMPANY_TLV, p.studio), tvInfo(p));
        byte[] item = tlv(Tag.PURCHASE_ITEM_INFO_TLV, u32(1), u32(total), u32(s.price), u32(tax), u32(0), u32(0), u32(0),
                tlv(Tag.SKU_DETAILED_INFO_TLV, u32(SKU_INFO_TYPE_VIDEO), detailed),
                tlv(Tag.CONTENT_RATING_INFO_TLV, fixed("", 17), str(Tag.IMAGE_URL_TLV, "")));
        return tlv(Tag.TRANSACTION_INFO_TLV, u32(total), u32(s.price), u32(tax), list(Tag.PURCHASE_ITEM_INFO_TLV, item));
    }

    /** WALLET_INFO_TLV: amount u32, last transaction date u64 (ms, 0 = none). The TLV has no currency. */
    public static byte[] walletInfo(long balance, long lastTransactionMillis) {
        return tlv(Tag.WALLET_INFO_TLV, u32(balance), u64(lastTransactionMillis));
    }

    /** WALLET_OPTION_TLV with auto deposit off. */
    public static byte[] walletOption(boolean requirePassword) {
        return walletOption(false, requirePassword);
    }

    /** WALLET_OPTION_TLV: autoDepositFlag u32, commercePasswordFlag u32 (1 = ask for the password before buying). */
    public static byte[] walletOption(boolean autoDeposit, boolean requirePassword) {
        return tlv(Tag.WALLET_OPTION_TLV, u32(autoDeposit ? 1 : 0), u32(requirePassword ? 1 : 0));
    }

    /** SPENDING_LIMIT_TLV: limit u32, spent u32. */
    public static byte[] spendingLimit(long limit, long spent) {
        return tlv(Tag.SPENDING_LIMIT_TLV, u32(limit), u32(spent));
    }

    /** INPUT_ERROR_TLV: fieldId u32, errorCode u32 (BAD_REQUEST answers carry a LIST of them). */
    public static byte[] inputError(long fieldId, long errorCode) {
        return tlv(Tag.INPUT_ERROR_TLV, u32(fieldId), u32(errorCode));
    }

    // ---- primitives -------------------------------------------------------------------------

    private static byte[] opt(Tag tag, String s) {
        return s == null || s.isEmpty() ? new byte[0] : str(tag, s);
    }

    private static byte[] u16(int v) {
        if (v < 0 || v > 0xFFFF) {
            throw new IllegalArgumentException("u16 out of range: " + v);
        }
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    /** The low 32 bits, big-endian (a negative int comes out as its two's complement). */
    private static byte[] u32(long v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] u64(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >> (56 - 8 * i));
        }
        return b;
    }

    /** A fixed-width slot: UTF-8, cut at a character boundary to fit, padded with NULs. */
    private static byte[] fixed(String s, int width) {
        byte[] text = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        int n = Math.min(text.length, width);
        while (n > 0 && n < text.length && (text[n] & 0xC0) == 0x80) {
            n--;
        }
        byte[] out = new byte[width];
        System.arraycopy(text, 0, out, 0, n);
        return out;
    }

    /** yyyy-MM-dd at midnight UTC in epoch milliseconds; 0 when absent or malformed. */
    private static long millis(String date) {
        try {
            return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
