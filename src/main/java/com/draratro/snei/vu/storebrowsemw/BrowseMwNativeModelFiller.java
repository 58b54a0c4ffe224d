/*
 * Converts TLV records from the native client into BrowseMw model objects: listing entries,
 * categories, products, SKUs and ratings. The listing methods walk a RangeTLV's element list, cast
 * each element to the expected TLV class, and hand it to a per-item filler. Elements of the wrong
 * class are logged and skipped, so a bad element does not abort the conversion. fillProduct builds
 * a full product and passes nested lists to fillSku and fillRate and TV details to setTvInfo,
 * giving each child the product's ID. Video fields are filled only when the store type is "2"; no
 * state is kept between calls.
 */
package com.draratro.snei.vu.storebrowsemw;

import android.util.Log;

import com.draratro.snei.np.nativeclient.tlv.AudioLanguageTLV;
import com.draratro.snei.np.nativeclient.tlv.CastTLV;
import com.draratro.snei.np.nativeclient.tlv.CategoryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CategoryThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentRatingDescriptorTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentRatingInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CrewTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuEntitlementInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuInfoTLV;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//Native APIを利用して情報を取得するためのFillerクラス
//Native API のモデルクラスからBrowseMwのモデルクラスへの詰め替え処理を担う
public class BrowseMwNativeModelFiller {
    private static final String TAG = "BrowseMwNativeModelFiller";

    /**
     * Converts one page of mixed content into listing entries. Returns null when no range is given
     * and an empty array when the range holds no elements. Otherwise it returns one entry per
     * category or product element, in range order. Elements whose content type is neither 1 nor 2
     * are dropped, so the array can be shorter than the range.
     */
    protected BrowseMwListingResult[] fillCategoryList(String storeType, RangeTLV rangeTLV) {
        if(rangeTLV == null) {
            return null;
        }

        List<TLV> tlvList = rangeTLV.getTlvList();
        int tlvNumber = tlvList.size();
        List<BrowseMwListingResult> listingResultList = new LinkedList<>();

        for(int i = 0; i < tlvNumber; i++) {
            ContentInfoTLV contentInfoTLV = null;
            // A null element casts without error and is then skipped by the null check below. An
            // element of another TLV class throws here, is logged under the "SOLS" tag and is
            // skipped the same way, so one bad element never ends the loop early.
            try {
                contentInfoTLV = (ContentInfoTLV) tlvList.get(i);
            } catch (ClassCastException e) {
                Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
            }
            if (contentInfoTLV != null) {

                BrowseMwListingResult blr = null;
                // 1: category, 2: product
                if (contentInfoTLV.getContentType() == 1L) {
                    blr = fillCategoryListingResult(contentInfoTLV.getCategoryThinInfo(), storeType);
                } else if (contentInfoTLV.getContentType() == 2L) {
                    blr = fillProductListingResult(contentInfoTLV.getProductThinInfo(), storeType);
                }

                // Both item fillers always return a new object, so this check only drops the case
                // where the content type matched neither branch and blr stayed null.
                if (blr != null) {
                    listingResultList.add(blr);
                }
            }
        }

        // Sizing the array to the list lets toArray fill it in place. The LinkedList keeps
        // insertion order, so the array follows the range order minus any skipped elements.
        return listingResultList.toArray(new BrowseMwListingResult[listingResultList.size()]);
    }

    /**
     * Like fillCategoryList, but every element is expected to be a product thin record and no
     * content-type check is made. Returns null for a null range and an empty array for an empty
     * one.
     */
    protected BrowseMwListingResult[] fillProductLisings(String storeType, RangeTLV rangeTLV) {
        if(rangeTLV == null) {
            return null;
        }

        List<TLV> tlvList = rangeTLV.getTlvList();
        int tlvNumber = tlvList.size();
        List<BrowseMwListingResult> listingResultList = new LinkedList<>();

        for(int i = 0; i < tlvNumber; i++) {
            BrowseMwListingResult blr = null;

            ProductThinInfoTLV productThinInfoTLV = null;
            try {
                productThinInfoTLV = (ProductThinInfoTLV) tlvList.get(i);
            } catch (ClassCastException e) {
                Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
            }
            if (productThinInfoTLV != null) {
                // fillProductListingResult never returns null, so the entry is added without a
                // check. For a store type other than "2" the entry carries only the type
                // "product".
                blr = fillProductListingResult(productThinInfoTLV, storeType);
                listingResultList.add(blr);
            }
        }

        return listingResultList.toArray(new BrowseMwListingResult[listingResultList.size()]);
    }



    /**
     * Builds a flat key/value listing entry for one product. The "type" key is set before the null
     * check, so even a null input yields an entry marked as a product. storeType must not be null
     * whenever productThin is given, since equals is called on it. Optional string fields are
     * copied only when their TLV is present, so an absent field leaves its key unset rather than
     * setting it to null.
     */
    protected BrowseMwListingResult fillProductListingResult(ProductThinInfoTLV productThin, String storeType) {
        BrowseMwListingResult result = new BrowseMwListingResult();
        result.set("type", "product");
        if(productThin == null) {
            return result;
        }

        if(storeType.equals("2")) {		// video store
            VideoProductThinInfoTLV videoProduct = productThin.getVideoProductThinInfo();
            if(videoProduct != null) {
                result.setId(videoProduct.getProductId());
                StringTLV product_name = videoProduct.getProductName();
                if(product_name != null) {
                    result.set("name", product_name.getValue());
                }

                StringTLV company_name = videoProduct.getProductionCompanyTLV();
                if(company_name != null) {
                    result.set("companyname", company_name.getValue());
                }

                // TV fields are written as a group. When TV info exists, the series and season
                // keys are always set, with an empty string when the name TLV is missing. Episode
                // and season order are stored as decimal text, so episode 7 becomes "7". This
                // matches setTvInfo but writes through set instead of setMetadata.
                TvInfoTLV tvInfo = videoProduct.getTvInfoTLV();
                if(tvInfo != null) {

                    StringTLV tvName = tvInfo.getTvNetworkTLV();
                    if(tvName != null) {
                        result.set("tvnetworkname", tvName.getValue());
                    }

                    String series = "";
                    StringTLV series_tmp = tvInfo.getTvSeriesNameTLV();
                    if(series_tmp != null) {
                        series = series_tmp.getValue();
                    }

                    String season = "";
                    StringTLV season_tmp = tvInfo.getTvSeasonNameTLV();
                    if(season_tmp != null) {
                        season = season_tmp.getValue();
                    }


                    Long episode = Long.valueOf(-1L);
                    episode = tvInfo.getEpisodeNumber();

                    Long seasonOrder = Long.valueOf(-1L);
                    seasonOrder = tvInfo.getSeasonOrder();


                    result.set("tv_info_metadata_key_series", series);
                    result.set("tv_info_metadata_key_season", season);


                    result.set("tv_info_metadata_key_episode", String.valueOf(episode));
                    result.set("tv_info_metadata_key_season_order", String.valueOf(seasonOrder));

                }


                // The release year is written even when no TV info exists, as the decimal text of
                // the number; 1999 becomes "1999".
                result.set("year", String.valueOf(videoProduct.getOriginalReleaseYear()));


                StringTLV imageUrl = videoProduct.getImageUrlTLV();
                if(imageUrl != null) {
                    result.set("imageurl", imageUrl.getValue());
                }
                StringTLV previewUrl = videoProduct.getPreviewUrlTLV();
                if(previewUrl != null) {
                    result.set("previewurl", previewUrl.getValue());
                }


                StringTLV shortDes = videoProduct.getProductShortDescription();
                if(shortDes != null) {
                    result.set("short_desc", shortDes.getValue());
                }


            }
        }
        return result;
    }

    /**
     * Category counterpart of fillProductListingResult; storeType is not read. It writes the same
     * keys that category2ListingResult writes, so entries from both sources look alike to whoever
     * reads the listing.
     */
    protected BrowseMwListingResult fillCategoryListingResult(CategoryThinInfoTLV categoryThin, String storeType) {
        BrowseMwListingResult result = new BrowseMwListingResult();
        result.set("type", "category");
        if(categoryThin == null) {
            return result;
        }

        // The ID is copied without a check; only the string fields wrapped in TLVs are
        // null-checked.
        result.setId(categoryThin.getCategoryId());

        StringTLV categoryName = categoryThin.getCategoryNameTLV();
        if(categoryName != null) {
            result.set("name", categoryName.getValue());
        }

        StringTLV categoryDescription = categoryThin.getCategoryDescriptionTLV();
        if(categoryDescription != null) {
            result.set("description", categoryDescription.getValue());
        }

        StringTLV spName = categoryThin.getSpName();
        if(spName != null) {
            result.set("spname", spName.getValue());
        }

        StringTLV imageUrl = categoryThin.getImageUrlTLV();
        if(imageUrl != null) {
            result.set("imageurl", imageUrl.getValue());
        }

        return result;
    }

    /**
     * Flattens one SKU into a BrowseMwSku tied to the product ID passed as id. sku must not be
     * null, since its getters are called without a check. Numeric and flag fields are stored as
     * String.valueOf text, so readers must parse them back, while optional string fields are set
     * only when their TLV exists. Three nested lists follow: each entitlement and each audio
     * language becomes its own map, and each subtitle language becomes a plain string, all added
     * in list order.
     */
    protected BrowseMwSku fillSku(VideoSkuInfoTLV sku, String id) {

        BrowseMwSku res = new BrowseMwSku(id);

        res.set("Id", sku.getSkuId());

        StringTLV contentUrl = sku.getContentLinkUrlTLV();
        if(contentUrl != null) {
            res.set("ContentLinkUrl", contentUrl.getValue());
        }

        StringTLV name = sku.getSkuNameTLV();
        if(name != null) {
            res.set("Name", name.getValue());
        }

        StringTLV resolution = sku.getResolutionTLV();
        if(resolution != null) {
            res.set("Resolution", resolution.getValue());
        }


        // Dates, sizes, prices and counts are stored as plain decimal text; a price of 500 becomes
        // "500". No formatting or unit conversion is done here.
        res.set("AvailabilityStartDate", String.valueOf(sku.getAvailabilityStartDate()));
        res.set("AvailabilityEndDate", String.valueOf(sku.getAvailabilityEndDate()));
        res.set("DrmContentPackageSize", String.valueOf(sku.getDrmContentPackageSize()));

        res.set("ExpirationAbsolute", String.valueOf(sku.getExpirationAbsolute()));

        res.set("FirstPlayExpiration", String.valueOf(sku.getFirstPlayExpiration()));

        res.set("CountUntilExpiration", String.valueOf(sku.getCountUntilExpiration()));

        res.set("Downloadable", String.valueOf(sku.getDownloadable()));

        res.set("Price", String.valueOf(sku.getPrice()));
        res.set("Runtime", String.valueOf(sku.getRuntime()));

        res.set("SalesType", String.valueOf(sku.getSalesType()));

        res.set("TimeUntilExpiration", String.valueOf(sku.getTimeUntilExpiration()));
        res.set("Type", String.valueOf(sku.getSkuType()));

        res.set("Annotation", String.valueOf(sku.getAnnotations()));
        res.set("AspectRatio", String.valueOf(sku.getAspectRatio()));
        res.set("PurchasabilityFlag", String.valueOf(sku.getPurchasabilityFlag()));



        ListTLV ent_list = sku.getVideoSkuEntitlementInfoList();
        if(ent_list != null) {
            List<TLV> tlvList = ent_list.getTlvList();
            int tlvNumber = tlvList.size();
            for(int i = 0; i < tlvNumber; i++) {
                // A fresh map per element keeps entitlements separate. A map is created even for a
                // skipped element, but it is added only after a successful cast.
                Map<String,String> map = new HashMap<>();
                VideoSkuEntitlementInfoTLV ent_tlv = null;
                try {
                    ent_tlv = (VideoSkuEntitlementInfoTLV) tlvList.get(i);
                } catch (ClassCastException e) {
                    Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                }
                if (ent_tlv != null) {

                    map.put("Ent_AspectRatio", String.valueOf(ent_tlv.getAspectRatio()));
                    map.put("Ent_DrmType", String.valueOf(ent_tlv.getDrmType()));
                    map.put("Ent_SalesType", String.valueOf(ent_tlv.getSalesType()));
                    map.put("Ent_platformIds", String.valueOf(ent_tlv.getPlatformIds()));
                    map.put("Ent_Runtime", String.valueOf(ent_tlv.getRuntime()));
                    map.put("Ent_DrmSize", String.valueOf(ent_tlv.getDrmContentPackageSize()));
                    map.put("Ent_Resolution", String.valueOf(ent_tlv.getResolutionTLV()));

                    StringTLV preview_tlv = ent_tlv.getPreviewUrlTLV();
                    if(preview_tlv != null) {
                        map.put("Ent_PreviewUrl", preview_tlv.getValue());
                    }

                    // When the resolution TLV exists, this put replaces the Ent_Resolution value
                    // written above with the TLV's string value, because a HashMap keeps one value
                    // per key.
                    StringTLV resolution_tlv = ent_tlv.getResolutionTLV();
                    if(resolution_tlv != null) {
                        map.put("Ent_Resolution", resolution_tlv.getValue());
                    }


                    res.addSkuEntitlementInfo(map);
                }

            }
        }


        // Audio languages follow the same cast-and-skip pattern. Each kept element adds a two-key
        // map: the language is copied as returned and the audio type is stored as text.
        ListTLV lang_sku_list = sku.getAudioLanguageList();
        if(lang_sku_list != null) {
            List<TLV> tlvList = lang_sku_list.getTlvList();
            int tlvNumber = tlvList.size();
            for(int i = 0; i < tlvNumber; i++) {
                Map<String,String> map = new HashMap<>();
                AudioLanguageTLV lang_tlv = null;
                try {
                    lang_tlv = (AudioLanguageTLV) tlvList.get(i);
                } catch (ClassCastException e) {
                    Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                }
                if (lang_tlv != null) {

                    map.put("ADL_AudioLanguage", lang_tlv.getAudioLanguage());
                    map.put("ADL_AudioType", String.valueOf(lang_tlv.getAudioType()));


                    res.addAudioLanguageInfo(map);
                }

            }
        }


        // Subtitle entries are bare StringTLVs, so only their values are added, with no map.
        ListTLV sub_lang_list = sku.getSubtitleLanguageList();
        if(sub_lang_list != null) {
            List<TLV> tlvList = sub_lang_list.getTlvList();
            int tlvNumber = tlvList.size();
            for(int i = 0; i < tlvNumber; i++) {

                StringTLV sub_lang_tlv = null;
                try {
                    sub_lang_tlv = (StringTLV) tlvList.get(i);
                } catch (ClassCastException e) {
                    Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                }
                if (sub_lang_tlv != null) {
                    res.addSubtitleLanguageInfo(sub_lang_tlv.getValue());
                }

            }
        }
        return res;

    }


    /**
     * Converts one rating record for the product identified by id. rateInfo must not be null. The
     * rating system is stored under "Id". Each descriptor in the optional list becomes its own
     * map, added in list order: the descriptor type is always present, and the image URL and
     * description are added only when their TLVs exist.
     */
    protected BrowseMwRate fillRate(ContentRatingInfoTLV rateInfo, String id) {

        BrowseMwRate res = new BrowseMwRate(id);
        res.set("Id", rateInfo.getRatingSystem());
        StringTLV url = rateInfo.getImageUrlTLV();
        if(url != null) {
            res.set("ImageUrl", url.getValue());
        }

        ListTLV descList = rateInfo.getContentRatingDescList();
        if(descList != null) {
            List<TLV> tlvList = descList.getTlvList();
            int tlvNumber = tlvList.size();
            for(int i = 0; i < tlvNumber; i++) {
                ContentRatingDescriptorTLV contentRatingDescTLV = null;
                try {
                    contentRatingDescTLV = (ContentRatingDescriptorTLV) tlvList.get(i);
                } catch (ClassCastException e) {
                    Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                }
                if (contentRatingDescTLV != null) {
                    Map<String,String> map = new HashMap<>();
                    map.put("Des_Type", String.valueOf(contentRatingDescTLV.getDescriptorType()));

                    StringTLV desc_url = contentRatingDescTLV.getImageUrlTLV();
                    if(desc_url != null) {
                        map.put("Des_ImageUrl", desc_url.getValue());
                    }

                    StringTLV des = contentRatingDescTLV.getContentRatingDescription();
                    if(des != null) {
                        map.put("Des_Description", des.getValue());
                    }

                    res.addRatingDescriptor(map);


                }

            }
        }


        return res;
    }


    /**
     * Builds a full category for browsing, with its type fixed to "browse". Unlike the listing
     * fillers, it returns null for a null input instead of an empty object.
     */
    protected BrowseMwCategory fillBrowseCategory(CategoryInfoTLV infoTLV) {
        BrowseMwCategory result = null;
        if(infoTLV == null) {
            return result;
        }

        result = new BrowseMwCategory();
        result.setType("browse");
        result.setId(infoTLV.getCategoryId());

        StringTLV categoryName = infoTLV.getCategoryNameTLV();
        if(categoryName != null) {
            result.setName(categoryName.getValue());
        }


        StringTLV url = infoTLV.getImageUrlTLV();
        if(url != null) {
            result.setImageUrl(url.getValue());
        }

        StringTLV description = infoTLV.getCategoryDescriptionTLV();
        if(description != null) {
            result.setMetadata("description", description.getValue());
        }

        StringTLV spname = infoTLV.getSpNameTLV();
        if(spname != null) {
            result.setMetadata("spname", spname.getValue());
        }

        // Both counts are always written as decimal strings, so they are present even when zero;
        // 12 products gives "12".
        result.setMetadata("countOfProduct", Long.toString(infoTLV.getCountOfProduct()));
        result.setMetadata("countOfSubcategory", Long.toString(infoTLV.getCountOfSubCategory()));

        return result;
    }


    /**
     * Builds a synthetic category that stands for a keyword rather than a stored category. Both
     * arguments are required, and a null in either returns null. The keyword becomes the display
     * name and the type is copied as given.
     */
    protected BrowseMwCategory fillInfinityCategory(String keyword, String type) {
        BrowseMwCategory result = null;
        if (keyword == null || type == null) {
            return result;
        }

        result = new BrowseMwCategory();
        //Placeholder ID that cannot be used with the native API
        result.setId("BrowseMw.Infinity.ID.cannot.used.by.NativeAPI");
        result.setName(keyword);
        result.setType(type);

        return result;
    }

    /**
     * Builds the full product view. It returns null only for a null productInfo. A store type
     * other than "2", or a video store with no video data, yields an empty product with no fields
     * set. storeType must not be null whenever productInfo is given.
     */
    protected BrowseMwProduct fillProduct(ProductInfoTLV productInfo, String storeType) {
        if(productInfo == null) {
            return null;
        }
        BrowseMwProduct result = new BrowseMwProduct();

        if(storeType.equals("2")) {		// video store
            VideoProductInfoTLV videoProduct = productInfo.getVideoProductInfo();
            if(videoProduct != null) {



                // The ID must be set before the SKU and rating loops below, which pass
                // result.getId() to their children. Moving this later would hand them the ID from
                // before it was set.
                result.setId(videoProduct.getProductId());
                StringTLV product_name = videoProduct.getProductName();
                if(product_name != null) {
                    result.setName(product_name.getValue());
                }


                StringTLV product_image = videoProduct.getImageUrlTLV();
                if(product_image != null) {
                    result.setImageUrl(product_image.getValue());
                }

                // Video types 0 to 4 map to fixed type names. Any other value leaves the type
                // untouched by this method.
                if(videoProduct.getVideoType() == 0L) {
                    result.setType("content_link");
                } else if(videoProduct.getVideoType() == 1L) {
                    result.setType("film");
                } else if(videoProduct.getVideoType() == 2L) {
                    result.setType("tv_bundle");
                } else if(videoProduct.getVideoType() == 3L) {
                    result.setType("tv_episode");
                } else if(videoProduct.getVideoType() == 4L) {
                    result.setType("musicvideo");
                }


                StringTLV product_description = videoProduct.getProductLongDescription();
                if(product_description != null) {
                    result.setMetadata("description", product_description.getValue());
                }

                StringTLV short_description = videoProduct.getProductShortDescription();
                if(short_description != null) {
                    result.setMetadata("short_desc", short_description.getValue());
                }

                StringTLV legal_description = videoProduct.getLegalDescription();
                if(legal_description != null) {
                    result.setMetadata("legal_desc", legal_description.getValue());
                }


                StringTLV previewUrl = videoProduct.getPreviewUrlTLV();
                if(previewUrl != null) {
                    result.setMetadata("previewurl", previewUrl.getValue());
                }

                StringTLV spname = videoProduct.getSpNameTLV();
                if(spname != null) {
                    result.setMetadata("spname", spname.getValue());
                }


                StringTLV companyname = videoProduct.getProductionCompanyTLV();
                if(companyname != null) {
                    result.setMetadata("companyname", companyname.getValue());
                }


                // TV fields go through setTvInfo, which writes them as metadata rather than
                // through set as the listing filler does.
                TvInfoTLV tvInfo = videoProduct.getTvInfoTLV();
                if(tvInfo != null) {
                    setTvInfo(result, tvInfo);
                }


                StringTLV copyRightNotice = videoProduct.getCopyRightNotice();
                if(copyRightNotice != null) {
                    result.setMetadata("copyright", copyRightNotice.getValue());
                }

                // The year is written even without TV info, as decimal text.
                result.setMetadata("year", String.valueOf(videoProduct.getOriginalReleaseYear()));

                ListTLV cast_list = videoProduct.getCastTLVList();
                if(cast_list != null) {
                    List<TLV> tlvList = cast_list.getTlvList();
                    int tlvNumber = tlvList.size();
                    for(int i = 0; i < tlvNumber; i++) {
                        CastTLV castTLV = null;
                        try {
                            castTLV = (CastTLV) tlvList.get(i);
                        } catch (ClassCastException e) {
                            Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                        }
                        if (castTLV != null) {
                            StringTLV castName = castTLV.getCastNameTLV();
                            StringTLV castRole = castTLV.getCastRoleTLV();
                            // A cast entry is kept only when both name and role exist. The role is
                            // passed first and the name second.
                            if(castName != null && castRole != null) {
                                result.addCast(castRole.getValue(), castName.getValue());
                            }
                        }

                    }
                }


                ListTLV genre_list = videoProduct.getGenreTLVList();
                if(genre_list != null) {
                    List<TLV> tlvList = genre_list.getTlvList();
                    int tlvNumber = tlvList.size();
                    for(int i = 0; i < tlvNumber; i++) {
                        StringTLV genre_tlv = null;
                        try {
                            genre_tlv = (StringTLV) tlvList.get(i);
                        } catch (ClassCastException e) {
                            Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                        }
                        if (genre_tlv != null) {
                            result.addGenre(genre_tlv.getValue());
                        }

                    }
                }

                ListTLV crew_list = videoProduct.getCrewTLVList();
                if(crew_list != null) {
                    List<TLV> tlvList = crew_list.getTlvList();
                    int tlvNumber = tlvList.size();
                    for(int i = 0; i < tlvNumber; i++) {
                        CrewTLV crew_tlv = null;
                        try {
                            crew_tlv = (CrewTLV) tlvList.get(i);
                        } catch (ClassCastException e) {
                            Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                        }
                        if (crew_tlv != null) {
                            StringTLV crewName = crew_tlv.getCrewName();
                            // The crew role is numeric and becomes its decimal text, so role 2
                            // gives "2". Only the name is required, so whenever a crew entry is
                            // added its role text is filled.
                            String crewRole = String.valueOf(crew_tlv.getCrewRole());
                            if(crewName != null) {
                                result.addCrew(crewRole, crewName.getValue());
                            }
                        }
                    }
                }


                ListTLV sku_list = videoProduct.getVideoSkuInfoTLVList();
                if(sku_list != null) {
                    List<TLV> tlvList = sku_list.getTlvList();
                    int tlvNumber = tlvList.size();
                    for(int i = 0; i < tlvNumber; i++) {
                        VideoSkuInfoTLV videoSkuInfoTLV = null;
                        try {
                            videoSkuInfoTLV = (VideoSkuInfoTLV) tlvList.get(i);
                        } catch (ClassCastException e) {
                            Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                        }
                        if (videoSkuInfoTLV != null) {
                            // fillSku gets the product ID set earlier, so each SKU records which
                            // product it belongs to.
                            BrowseMwSku browseMwSku = fillSku(videoSkuInfoTLV, result.getId());
                            result.addSku(browseMwSku);
                        }
                    }
                }

                ListTLV rate_list = videoProduct.getContentRatingInfoList();
                if(rate_list != null) {
                    List<TLV> tlvList = rate_list.getTlvList();
                    int tlvNumber = tlvList.size();
                    for(int i = 0; i < tlvNumber; i++) {
                        ContentRatingInfoTLV contentRatingInfoTLV = null;
                        try {
                            contentRatingInfoTLV = (ContentRatingInfoTLV) tlvList.get(i);
                        } catch (ClassCastException e) {
                            Log.w("SOLS", this.getClass().getSimpleName() + ":Error Casting TLVs");
                        }
                        if (contentRatingInfoTLV != null) {
                            // Ratings get the same product ID as the SKUs above.
                            BrowseMwRate browseMwRate = fillRate(contentRatingInfoTLV, result.getId());
                            result.addRate(browseMwRate);
                        }
                    }
                }

            }
        }
        return result;
    }

    /**
     * Copies TV info into product metadata. aTvInfoTLV must not be null; fillProduct calls this
     * only after a null check. The network name is set only when present, while series and season
     * fall back to an empty string, so their keys are always set.
     */
    protected void setTvInfo(BrowseMwProduct aProduct, TvInfoTLV aTvInfoTLV) {
        StringTLV tvName = aTvInfoTLV.getTvNetworkTLV();
        if (tvName != null) {
            aProduct.setMetadata("tvnetworkname", tvName.getValue());
        }

        String series = "";
        StringTLV series_tmp = aTvInfoTLV.getTvSeriesNameTLV();
        if (series_tmp != null) {
            series = series_tmp.getValue();
        }

        String season = "";
        StringTLV season_tmp = aTvInfoTLV.getTvSeasonNameTLV();
        if (season_tmp != null) {
            season = season_tmp.getValue();
        }

        // Episode number and season order are stored as decimal text; a season order of 2 gives
        // "2".
        Long episode = Long.valueOf(-1L);
        episode = aTvInfoTLV.getEpisodeNumber();

        Long seasonOrder = Long.valueOf(-1L);
        seasonOrder = aTvInfoTLV.getSeasonOrder();

        aProduct.setMetadata("tv_info_metadata_key_series", series);
        aProduct.setMetadata("tv_info_metadata_key_season", season);
        aProduct.setMetadata("tv_info_metadata_key_episode", String.valueOf(episode));
        aProduct.setMetadata("tv_info_metadata_key_season_order", String.valueOf(seasonOrder));
    }

    /**
     * Turns a full category back into a listing entry with the keys fillCategoryListingResult
     * uses, so both kinds can appear in one list. Returns null for a null input. The values are
     * copied as the category's getters return them, with no null checks.
     */
    protected BrowseMwListingResult category2ListingResult(BrowseMwCategory category) {
        BrowseMwListingResult result = null;
        if(category == null) {
            return result;
        }
        result = new BrowseMwListingResult();
        result.set("type", "category");
        result.setId(category.getId());
        result.set("name", category.getName());
        result.set("description", category.get("description"));
        result.set("spname", category.get("spname"));
        result.set("imageurl", category.getImageUrl());
        return result;
    }

    /**
     * Reads the total stored in the range instead of counting its elements, so entries skipped
     * during conversion do not change it. rangeTLV must not be null; unlike the fill methods,
     * there is no null check here.
     */
    protected int getListingTotalCount(RangeTLV rangeTLV) {
        return rangeTLV.getTotalCountOfResult();
    }

}
