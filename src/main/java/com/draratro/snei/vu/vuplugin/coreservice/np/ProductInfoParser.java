/*
 * Converts a video product record from the NP native client into fields on a
 * VUProductInfo.Builder, and formats each SKU price for display. parseProductInfo is the entry
 * point. It copies each optional string TLV only when it is present and maps the numeric video
 * type to a type string. It then hands each list TLV (cast, genre, crew, SKU, rating) to a helper.
 * Every list helper walks the raw TLV list in order and skips entries that are null or of the
 * wrong TLV class. SKUs are the richest case: each one gathers its entitlements, an SD size, a
 * price string from translatePrice, its audio and subtitle languages, and the device's SD ABS
 * capability. All members are static and keep no state between calls.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.tlv.AudioLanguageTLV;
import com.draratro.snei.np.nativeclient.tlv.CastTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentRatingDescriptorTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentRatingInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CrewTLV;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuEntitlementInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuInfoTLV;
import com.draratro.snei.vu.vuplugin.coreservice.TVInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductInfo;
import com.draratro.snei.vu.vuplugin.device.DeviceCapabilityChecker;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.SkuEntitlement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * NPの情報を{@link VUProductInfo.Builder}へ変換する。
 */
final class ProductInfoParser {
    /**
     * Numeric video type ids and the type strings they map to in parseProductInfo; a type id not
     * listed here leaves the builder's type unset.
     */
    private static final String TYPE_STRING_FILM = "film";
    private static final String TYPE_STRING_TV_BUNDLE = "tv_bundle";
    private static final String TYPE_STRING_TV_EPISODE = "tv_episode";
    private static final String TYPE_STRING_MUSIC_VIDEO = "musicvideo";
    private static final String TYPE_STRING_CONTENT_LINK = "content_link";
    private static final long TYPE_ID_FILM = 1;
    private static final long TYPE_ID_TV_BUNDLE = 2;
    private static final long TYPE_ID_TV_EPISODE = 3;
    private static final long TYPE_ID_MUSIC_VIDEO = 4;
    private static final long TYPE_ID_CONTENT_LINK = 0;
    /**
     * DecimalFormat pattern that groups the integer part by three digits and shows no fraction
     * digits; translatePrice appends the fraction itself.
     */
    private static final String CURRENCY_THOUSAND_FORMAT = "#,###";
    /**
     * Base raised to the currency's decimal position to split a minor-unit price, e.g. decimal
     * position 2 gives a divisor of 100.
     */
    private static final int CURRENCY_DECIMAL_POS_CALC_BASE = 10;
    /**
     * Symbol position value meaning the symbol goes before the amount; any other value puts it
     * after.
     */
    private static final int CURRENCY_SYMBOL_POS = 0;
    /**
     * Symbol-with-space value meaning one space is put between the symbol and the amount.
     */
    private static final int CURRENCY_SYMBOL_SPACE_NEED = 1;

    /**
     * A null videoProductInfo throws IllegalArgumentException, and target is written in place.
     * currencyInfo may be null, in which case every SKU's translated price is null while its raw
     * price is still set.
     */
    static void parseProductInfo(final VideoProductInfoTLV videoProductInfo, final VUProductInfo.Builder target, final CurrencyInfoTLV currencyInfo) {
        if (videoProductInfo == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }

        final StringTLV productName = videoProductInfo.getProductName();
        if (productName != null) {
            target.setName(productName.getValue());
        }

        final StringTLV imageUrl = videoProductInfo.getImageUrlTLV();
        if (imageUrl != null) {
            target.setImageUrl(imageUrl.getValue());
        }

        // The type id is compared against each known id in turn; an unmatched id sets no type.
        if (videoProductInfo.getVideoType() == TYPE_ID_CONTENT_LINK) {
            target.setType(TYPE_STRING_CONTENT_LINK);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_FILM) {
            target.setType(TYPE_STRING_FILM);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_TV_BUNDLE) {
            target.setType(TYPE_STRING_TV_BUNDLE);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_TV_EPISODE) {
            target.setType(TYPE_STRING_TV_EPISODE);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_MUSIC_VIDEO) {
            target.setType(TYPE_STRING_MUSIC_VIDEO);
        }

        final StringTLV description = videoProductInfo.getProductLongDescription();
        if (description != null) {
            target.setDescription(description.getValue());
        }
        final StringTLV shortDescription = videoProductInfo.getProductShortDescription();
        if (shortDescription != null) {
            target.setShortDescription(shortDescription.getValue());
        }
        final StringTLV legalDescription = videoProductInfo.getLegalDescription();
        if (legalDescription != null) {
            target.setLegalDescription(legalDescription.getValue());
        }

        final StringTLV previewUrl = videoProductInfo.getPreviewUrlTLV();
        if (previewUrl != null) {
            target.setPreviewUrl(previewUrl.getValue());
        }
        final StringTLV spName = videoProductInfo.getSpNameTLV();
        if(spName != null){
            target.setSpName(spName.getValue());
        }
        final StringTLV companyName = videoProductInfo.getProductionCompanyTLV();
        if (companyName != null) {
            target.setCompanyName(companyName.getValue());
        }

        // Unlike the string fields, the TV info is passed to TVInfoParser without a null check,
        // and its result is always set on the builder.
        final TvInfoTLV tvInfoTLV = videoProductInfo.getTvInfoTLV();
        TVInfo tvInfo = TVInfoParser.parse(tvInfoTLV);
        target.setTVInfo(tvInfo);

        final StringTLV copyright = videoProductInfo.getCopyRightNotice();
        if (copyright != null) {
            target.setCopyRight(copyright.getValue());
        }

        // The release year is copied as-is with no presence check.
        target.setReleaseYear(videoProductInfo.getOriginalReleaseYear());

        // Each list TLV is optional; when it is absent, nothing is added for that category.
        final ListTLV castTLVList = videoProductInfo.getCastTLVList();
        if (castTLVList != null) {
            setCastList(target, castTLVList);
        }

        final ListTLV genreTLVList = videoProductInfo.getGenreTLVList();
        if (genreTLVList != null) {
            setGenreList(target, genreTLVList);
        }

        final ListTLV crewTLVList = videoProductInfo.getCrewTLVList();
        if (crewTLVList != null) {
            setCrewList(target, crewTLVList);
        }

        // currencyInfo is passed through so that each SKU's price can be formatted with the same
        // currency rules.
        final ListTLV skuTLVList = videoProductInfo.getVideoSkuInfoTLVList();
        if (skuTLVList != null) {
            setSkuList(target, skuTLVList, currencyInfo);
        }

        final ListTLV rateTLVList = videoProductInfo.getContentRatingInfoList();
        if (rateTLVList != null) {
            setRateList(target, rateTLVList);
        }
    }

    /**
     * Adds one Rate per ContentRatingInfoTLV in list order. Null entries and entries of another
     * TLV class are skipped.
     */
    private static void setRateList(final VUProductInfo.Builder builder, final ListTLV rateTLVList) {
        final List<TLV> rateList = rateTLVList.getTlvList();
        final int rateNumber = rateList.size();
        for (int i = 0; i < rateNumber; i++) {
            ContentRatingInfoTLV rateTLV;
            try {
                // A null element casts without error, so the null check is needed in addition to
                // the ClassCastException catch that skips foreign TLV types.
                rateTLV = (ContentRatingInfoTLV)rateList.get(i);
                if (rateTLV == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }
            builder.addRate(parseRate(rateTLV));
        }
    }

    /**
     * Builds a Rate from the rating system and an optional image URL, then attaches one
     * RatingDescriptor per valid descriptor TLV. A descriptor's image URL and description stay
     * null when their TLVs are missing.
     */
    private static VUProductInfo.Rate parseRate(final ContentRatingInfoTLV ratingInfo) {
        final String ratingSystem = ratingInfo.getRatingSystem();

        String imageUrl = null;
        final StringTLV imageUrlTLV = ratingInfo.getImageUrlTLV();
        if (imageUrlTLV != null) {
            imageUrl = imageUrlTLV.getValue();
        }

        final VUProductInfo.Rate rate = new VUProductInfo.Rate(ratingSystem, imageUrl);
        final ListTLV rateDescriptors = ratingInfo.getContentRatingDescList();
        // With no descriptor list, the rate is returned with no descriptors instead of being
        // dropped.
        if (rateDescriptors == null) {
            return rate;
        }

        final List<TLV> rateDescriptorsList = rateDescriptors.getTlvList();
        for (final TLV tlv : rateDescriptorsList) {
            ContentRatingDescriptorTLV rateDescriptor;
            try {
                rateDescriptor = (ContentRatingDescriptorTLV)tlv;
                if (rateDescriptor == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }

            String descriptorImageUrl = null;
            final StringTLV desImageUrl = rateDescriptor.getImageUrlTLV();
            if (desImageUrl != null) {
                descriptorImageUrl = desImageUrl.getValue();
            }

            String description = null;
            final StringTLV descriptionTLV = rateDescriptor.getContentRatingDescription();
            if (descriptionTLV != null) {
                description = descriptionTLV.getValue();
            }

            rate.addDescriptor(new VUProductInfo.RatingDescriptor(rateDescriptor.getDescriptorType(), descriptorImageUrl, description));
        }
        return rate;
    }

    /**
     * A cast member is added only when both the name TLV and the role TLV are present; an entry
     * missing either one is silently skipped.
     */
    private static void setCastList(final VUProductInfo.Builder builder, final ListTLV castTLVList) {
        final List<TLV> castList = castTLVList.getTlvList();

        for (int i = 0; i < castList.size(); i++) {
            CastTLV castTLV;
            try {
                castTLV = (CastTLV)castList.get(i);
                if (castTLV == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }

            final StringTLV name = castTLV.getCastNameTLV();
            final StringTLV role = castTLV.getCastRoleTLV();

            if (name != null && role != null) {
                builder.addCast(name.getValue(), role.getValue());
            }
        }
    }

    /**
     * Adds each genre string in order, skipping null entries and non-StringTLV entries.
     */
    private static void setGenreList(final VUProductInfo.Builder builder, final ListTLV genreTLVList) {
        final List<TLV> genreList = genreTLVList.getTlvList();
        final int genreNumber = genreList.size();
        for (int i = 0; i < genreNumber; ++i) {
            StringTLV genre;
            try {
                genre = (StringTLV)genreList.get(i);
                if (genre == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }
            builder.addGenre(genre.getValue());
        }
    }

    /**
     * A crew entry needs only a name. Its role comes from getCrewRole through String.valueOf, so a
     * role value of 3 is stored as "3".
     */
    private static void setCrewList(final VUProductInfo.Builder builder, final ListTLV crewTLVList) {
        final List<TLV> crewList = crewTLVList.getTlvList();
        final int crewNumber = crewList.size();
        for (int i = 0; i < crewNumber; ++i) {
            CrewTLV crewTLV;
            try {
                crewTLV = (CrewTLV)crewList.get(i);
                if (crewTLV == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }
            final StringTLV name = crewTLV.getCrewName();
            final String role = String.valueOf(crewTLV.getCrewRole());
            if (name != null) {
                builder.addCrew(name.getValue(), role);
            }
        }
    }

    /**
     * Builds one Sku per valid VideoSkuInfoTLV and adds it to the builder in list order.
     */
    private static void setSkuList(final VUProductInfo.Builder builder, final ListTLV skuTLVList, final CurrencyInfoTLV currencyInfo) {
        final List<TLV> skuList = skuTLVList.getTlvList();
        final int skuNumber = skuList.size();
        for (int i = 0; i < skuNumber; i++) {
            VideoSkuInfoTLV skuTLV;
            try {
                skuTLV = (VideoSkuInfoTLV)skuList.get(i);
                if (skuTLV == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }
            final Sku.Builder skuBuilder = new Sku.Builder(skuTLV.getSkuId());
            // The entitlement list is built first because the SKU size is taken from its SD
            // entitlement.
            final List<SkuEntitlement> skuEntitlementList = getSkuEntitlementList(skuTLV.getVideoSkuEntitlementInfoList());
            final long size = getSize(skuEntitlementList);
            // The price is stored twice: raw through setPrice, and formatted through
            // setTranslatedPrice. The formatted value may be null.
            final String translatedPrice = translatePrice(skuTLV.getPrice(), currencyInfo);
            final List<Sku.AudioInfo> audioLanguageList = getAudioLanguageList(skuTLV.getAudioLanguageList());
            final List<String> subtitleLanguageList = getSubtitleLanguageList(skuTLV.getSubtitleLanguageList());
            // The resolution TLV and the entitlement, audio and subtitle lists are dereferenced
            // without null checks, so each SKU must carry them. Downloadable is true only for the
            // value 1. The runtime is multiplied by 1000 for the duration, e.g. 5400 becomes
            // 5400000.
            final Sku sku = skuBuilder.setResolution(skuTLV.getResolutionTLV().getValue())
                    .setSize(size)
                    .setAvailabilityStartDate(skuTLV.getAvailabilityStartDate())
                    .setAvailabilityEndDate(skuTLV.getAvailabilityEndDate())
                    .setExpirationAbsolute(skuTLV.getExpirationAbsolute())
                    .setFirstPlayExpiration(skuTLV.getFirstPlayExpiration())
                    .setCountUntilExpiration(skuTLV.getCountUntilExpiration())
                    .setDownloadable(skuTLV.getDownloadable() == 1)
                    .setPrice(skuTLV.getPrice())
                    .setTranslatedPrice(translatedPrice)
                    .setDuration(skuTLV.getRuntime() * 1000L)
                    .setSalesType(skuTLV.getSalesType())
                    .setTimeUntilExpiration(skuTLV.getTimeUntilExpiration())
                    .setSkuType(skuTLV.getSkuType())
                    .setAnnotation(skuTLV.getAnnotations())
                    .setAspectRatio(skuTLV.getAspectRatio())
                    .setSkuEntitlement(skuEntitlementList)
                    .setAudioLanguage(audioLanguageList)
                    .setSubtitleLanguage(subtitleLanguageList)
                    .setAbsCapability(isAbsCapable())
                    .build();
            builder.addSku(sku);
        }
    }

    /**
     * Returns the size of the last VIDEO_SD entitlement in the list, or 0 if there is none. For
     * example, with entitlements HD 500, SD 200 and SD 300, the result is 300.
     */
    private static long getSize(final List<SkuEntitlement> skuEntitlementList) {
        long ret = 0;
        for(final SkuEntitlement entitlement : skuEntitlementList) {
            if (entitlement.getDrmtype() == SkuEntitlement.DrmType.VIDEO_SD) {
                ret = entitlement.getSize();
            }
        }
        return ret;
    }

    /**
     * Converts each valid VideoSkuEntitlementInfoTLV into a SkuEntitlement, skipping null and
     * foreign entries. The content id is turned into a string, and the preview URL and resolution
     * TLVs must be present because they are read directly.
     */
    private static List<SkuEntitlement> getSkuEntitlementList(final ListTLV skuEntitlementInfo) {
        final List<SkuEntitlement> ret = new ArrayList<SkuEntitlement>();
        final List<TLV> skuEntitlementList = skuEntitlementInfo.getTlvList();
        final int skuEntNum = skuEntitlementList.size();
        for (int i = 0; i < skuEntNum; i++) {
            VideoSkuEntitlementInfoTLV skuEntInfo;
            try {
                skuEntInfo = (VideoSkuEntitlementInfoTLV)skuEntitlementList.get(i);
                if (skuEntInfo == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }
            final SkuEntitlement skuEntitlement = new SkuEntitlement.Builder()
                .setContentId(String.valueOf(skuEntInfo.getContentId()))
                .setPreviewUrl(skuEntInfo.getPreviewUrlTLV().getValue())
                .setResolution(skuEntInfo.getResolutionTLV().getValue())
                .setDrmType(skuEntInfo.getDrmType())
                .setSalesType(skuEntInfo.getSalesType())
                .setPlatformIds(skuEntInfo.getPlatformIds())
                .setRuntime(skuEntInfo.getRuntime())
                .setAspectRatio(skuEntInfo.getAspectRatio())
                .setSize(skuEntInfo.getDrmContentPackageSize())
                .build();
            ret.add(skuEntitlement);
        }
        return ret;
    }

    /**
     * Pairs each AudioLanguageTLV's language with its audio type, in list order, skipping null and
     * foreign entries.
     */
    private static List<Sku.AudioInfo> getAudioLanguageList(final ListTLV audioLanguageListInfo) {
        List<Sku.AudioInfo> ret = new ArrayList<Sku.AudioInfo>();
        final List<TLV> audioLanguageList = audioLanguageListInfo.getTlvList();
        final int num = audioLanguageList.size();
        for (int i = 0; i < num; i++) {
            AudioLanguageTLV audioInfo;
            try {
                audioInfo = (AudioLanguageTLV)audioLanguageList.get(i);
                if (audioInfo == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }
            ret.add(new Sku.AudioInfo(audioInfo.getAudioLanguage(), audioInfo.getAudioType()));
        }
        return ret;
    }

    /**
     * Collects the subtitle language strings in order; only StringTLV entries are kept.
     */
    private static List<String> getSubtitleLanguageList(final ListTLV subtitleLanguageListInfo) {
        final List<String> ret = new ArrayList<String>();
        final List<TLV> subtitleLanguageList = subtitleLanguageListInfo.getTlvList();
        final int num = subtitleLanguageList.size();
        for (int i = 0; i < num; i++) {
            StringTLV subtitle;
            try {
                subtitle = (StringTLV)subtitleLanguageList.get(i);
                if (subtitle == null) {
                    continue;
                }
            } catch (ClassCastException ex) {
                continue;
            }

            ret.add(subtitle.getValue());
        }
        return ret;
    }

    /**
     * The do-while(false) acts as a breakable block: any break leaves translated null. This
     * happens when currencyInfo is null, when the thousands separator is not exactly one
     * character, or when no format symbols are returned. For example, value 123456 with decimal
     * position 2, separator ",", decimal letter ".", symbol "$" at position 0 and no space gives
     * "$1,234.56".
     */
    private static String translatePrice(final long value, final CurrencyInfoTLV currencyInfo) {
        String translated = null;

        do {
            if (currencyInfo == null) {
                break;
            }

            String thousandSeparater = "";
            if (currencyInfo.getThousandSeparaterTLV() != null) {
                thousandSeparater = currencyInfo.getThousandSeparaterTLV().getValue();
            }

            // The grouping separator is later taken with charAt(0), so it must be exactly one
            // character; a missing separator TLV leaves an empty string and stops here.
            if (thousandSeparater.length() != 1) {
                // セパレータが1文字でないと変換処理続行不可
                break;
            }

            String decimalLetter = "";
            if (currencyInfo.getDecimalLetterTLV() != null) {
                decimalLetter = currencyInfo.getDecimalLetterTLV().getValue();
            }

            // The divisor is 10 to the power of the decimal position. A position of 0 or less
            // leaves it at 1, so the whole value is treated as the integer part.
            final int decimalPos = currencyInfo.getDecimalPosition();
            long position = 1;
            for (int i = 0; i < decimalPos; i++) {
                position *= CURRENCY_DECIMAL_POS_CALC_BASE;
            }

            // Integer division truncates toward zero, e.g. 123456 divided by 100 gives 1234.
            final long valUpper = (value / position);
            String valLower = "";
            if (decimalPos > 0) {
                // This builds a zero-padded pattern such as "%02d" for decimal position 2, so a
                // remainder of 5 prints as "05". Math.abs keeps a minus sign out of the fraction
                // digits.
                final String lowerFormatter = String.format(Locale.US, "%%0%dd", decimalPos);
                valLower = String.format(lowerFormatter, Math.abs(value % position));
            }

            // The formatter starts with the default locale's symbols; only the grouping separator
            // is replaced below.
            final DecimalFormat decFmt = new DecimalFormat(CURRENCY_THOUSAND_FORMAT);
            final DecimalFormatSymbols fmtSym = decFmt.getDecimalFormatSymbols();
            if (fmtSym == null) {
                break;
            }
            // getDecimalFormatSymbols returns a copy, so the edited symbols must be set back on
            // the formatter to take effect.
            fmtSym.setGroupingSeparator(thousandSeparater.charAt(0));
            decFmt.setDecimalFormatSymbols(fmtSym);

            String formatted = decFmt.format(valUpper);

            // The decimal letter may be empty when its TLV is absent, in which case the fraction
            // digits follow the integer part directly.
            if (decimalPos != 0) {
                formatted = formatted + decimalLetter + valLower;
            }

            String withSpace = "";
            if (currencyInfo.getSymbolWithSpace() == CURRENCY_SYMBOL_SPACE_NEED) {
                withSpace = " ";
            }

            // For example, symbol "€" after the amount with a space gives "1.234,56 €".
            if (currencyInfo.getSymbolPosition() == CURRENCY_SYMBOL_POS) {
                translated = currencyInfo.getSymbol() + withSpace + formatted;
            } else {
                translated = formatted + withSpace + currencyInfo.getSymbol();
            }
        } while (false);

        return translated;
    }

    /**
     * Asks the device capability singleton whether SD ABS playback is supported; this is queried
     * again for every SKU built.
     */
    private static boolean isAbsCapable(){
        return DeviceCapabilityChecker.getInstance().isSupportAbsPlayback(DeviceCapabilityChecker.VideoType.SD);
    }
}
