/*
 * Converts one entry of a category listing into a VUMetadata object and appends it to the caller's
 * list. parse dispatches on the entry's content type: category entries go to parseCategory,
 * product entries go to parseProduct, and any other type adds nothing. Each field is read from an
 * optional string TLV and defaults to "" when that TLV is absent, so the metadata never receives a
 * null from a missing TLV.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.tlv.CategoryThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductThinInfoTLV;
import com.draratro.snei.vu.vuplugin.coreservice.VUMetadata;

import java.util.List;

/**
 * Parser for Product category contents list
 */
final class CategoryContentsParser {

    /**
     * Content-type values compared against ContentInfoTLV.getContentType; these same numbers are
     * passed as the first VUMetadata.Builder argument.
     */
    private static final long CONTENT_TYPE_CATEGORY = 1;
    private static final long CONTENT_TYPE_PRODUCT = 2;

    private CategoryContentsParser() {
    }

    /**
     * The list is mutated in place; an entry adds at most one element, and a product entry without
     * video info still appends the null that parseProduct returns.
     */
    static void parse(ContentInfoTLV categoryContents, List<VUMetadata> produtctCategoryContents) {
        long contentType = categoryContents.getContentType();

        if (contentType == CONTENT_TYPE_CATEGORY) {
            VUMetadata categoryInfo = parseCategory(categoryContents.getCategoryThinInfo());
            produtctCategoryContents.add(categoryInfo);
        } else if (contentType == CONTENT_TYPE_PRODUCT) {
            VUMetadata productInfo = parseProduct(categoryContents.getProductThinInfo());
            produtctCategoryContents.add(productInfo);
        }
    }

    /**
     * Name, description, service-provider name and image URL each fall back to "" when their TLV
     * is missing, and the category id is passed through as is.
     */
    private static VUMetadata parseCategory(CategoryThinInfoTLV thinCategoryInfo) {
        StringTLV categoryNameTlv = thinCategoryInfo.getCategoryNameTLV();
        String categoryName = "";
        if (categoryNameTlv != null) {
            categoryName = categoryNameTlv.getValue();
        }

        StringTLV categoryDescriptionTlv = thinCategoryInfo.getCategoryDescriptionTLV();
        String categoryDescription = "";
        if (categoryDescriptionTlv != null) {
            categoryDescription = categoryDescriptionTlv.getValue();
        }

        StringTLV spNameTlv = thinCategoryInfo.getSpName();
        String spName = "";
        if (spNameTlv != null) {
            spName = spNameTlv.getValue();
        }

        StringTLV imageUrlTlv = thinCategoryInfo.getImageUrlTLV();
        String imageUrl = "";
        if (imageUrlTlv != null) {
            imageUrl = imageUrlTlv.getValue();
        }

        // The literal 1 equals CONTENT_TYPE_CATEGORY, tagging the metadata as a category entry.
        VUMetadata.Builder categoryBuilder = new VUMetadata.Builder(1,
                thinCategoryInfo.getCategoryId(), categoryName, categoryDescription, imageUrl);
        categoryBuilder.setSpName(spName);

        return categoryBuilder.build();
    }

    /**
     * Returns null when the product has no video thin info, since it reads every field from the
     * video info.
     */
    private static VUMetadata parseProduct(ProductThinInfoTLV thinProductInfo) {
        VUMetadata product = null;
        VideoProductThinInfoTLV videoProductInfo = thinProductInfo.getVideoProductThinInfo();
        if (videoProductInfo != null) {
            StringTLV productNameTlv = videoProductInfo.getProductName();
            String productName = "";
            if (productNameTlv != null) {
                productName = productNameTlv.getValue();
            }

            StringTLV productionCompanyTlv = videoProductInfo.getProductionCompanyTLV();
            String productionCompany = "";
            if (productionCompanyTlv != null) {
                productionCompany = productionCompanyTlv.getValue();
            }

            StringTLV productShortDescriptionTlv = videoProductInfo.getProductShortDescription();
            String productShortDescription = "";
            if (productShortDescriptionTlv != null) {
                productShortDescription = productShortDescriptionTlv.getValue();
            }

            StringTLV previewTlv = videoProductInfo.getPreviewUrlTLV();
            String previewUrl = "";
            if (previewTlv != null) {
                previewUrl = previewTlv.getValue();
            }

            StringTLV productImageTlv = videoProductInfo.getImageUrlTLV();
            String productImageUrl = "";
            if (productImageTlv != null) {
                productImageUrl = productImageTlv.getValue();
            }

            TvInfoTLV tvInfoTLV = videoProductInfo.getTvInfoTLV();
            // -1 for episode and season stands for no TV info, and the TV string fields stay "" in
            // that case; when a TvInfoTLV is present, its own values replace the -1.
            long episodeNumber = -1;
            long season = -1;
            String tvNetworkName = "";
            String tvSeriesName = "";
            String tvSeasonName = "";
            if (tvInfoTLV != null) {
                StringTLV tvNetworkTlv = tvInfoTLV.getTvNetworkTLV();
                if (tvNetworkTlv != null) {
                    tvNetworkName = tvNetworkTlv.getValue();
                }

                StringTLV tvSeriesTlv = tvInfoTLV.getTvSeriesNameTLV();
                if (tvSeriesTlv != null) {
                    tvSeriesName = tvSeriesTlv.getValue();
                }

                StringTLV tvSeasonTlv = tvInfoTLV.getTvSeasonNameTLV();
                if (tvSeasonTlv != null) {
                    tvSeasonName = tvSeasonTlv.getValue();
                }

                // Season order and episode number are copied directly from the TV info, unlike the
                // string fields, which are optional TLVs.
                season = tvInfoTLV.getSeasonOrder();
                episodeNumber = tvInfoTLV.getEpisodeNumber();
            }

            // The literal 2 equals CONTENT_TYPE_PRODUCT; the short description is used as the
            // description argument.
            VUMetadata.Builder builder = new VUMetadata.Builder(2,
                    videoProductInfo.getProductId(), productName, productShortDescription,
                    productImageUrl);
            builder.setCompanyName(productionCompany);
            // The numeric release year is turned into text, so 1999 becomes "1999".
            builder.setReleaseYear(String.valueOf(videoProductInfo.getOriginalReleaseYear()));
            builder.setPreviewUrl(previewUrl);

            builder.setTvNetworkName(tvNetworkName);
            builder.setTvSeriesName(tvSeriesName);
            builder.setTvSeasonName(tvSeasonName);
            builder.setTvSeasonOrder(season);
            builder.setTvEpisodeNumber(episodeNumber);

            product = builder.build();
        }

        return product;
    }
}
