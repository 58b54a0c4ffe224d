/*
 * Builds a VUProductThinInfo from the video part of a ProductThinInfoTLV. It returns null when
 * there is no video part, and otherwise copies each optional field only when its TLV is present.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.tlv.ProductThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductThinInfoTLV;
import com.draratro.snei.vu.vuplugin.coreservice.TVInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductThinInfo;

/**
 * NPの情報を{@link VUProductThinInfo}へ変換する。
 */
class ProductThinInfoParser {

    /**
     * productInfo is dereferenced immediately, so it must not be null. The result is null only
     * when the video thin info is missing.
     */
    static VUProductThinInfo parseProductThinInfo(ProductThinInfoTLV productInfo) {

        VUProductThinInfo info = null;

        VideoProductThinInfoTLV videoProductInfo = productInfo.getVideoProductThinInfo();
        if(videoProductInfo == null){
            return info;
        }

        // The product id is required by the builder's constructor, while every other field is
        // optional.
        VUProductThinInfo.Builder builder = new VUProductThinInfo.Builder(videoProductInfo.getProductId());

        StringTLV productNameTLV = videoProductInfo.getProductName();
        if(productNameTLV != null){
            builder.setName(productNameTLV.getValue());
        }

        StringTLV companyNameTLV = videoProductInfo.getProductionCompanyTLV();
        if(companyNameTLV != null){
            builder.setCompanyName(companyNameTLV.getValue());
        }

        // The TV info is parsed only when its TLV exists; otherwise the builder's TV info is left
        // unset.
        TvInfoTLV tvInfoTLV = videoProductInfo.getTvInfoTLV();
        if(tvInfoTLV != null){
            TVInfo tvInfo = TVInfoParser.parse(tvInfoTLV);
            builder.setTVInfo(tvInfo);
        }

        // The release year is copied unconditionally, like the product id.
        builder.setReleaseYear(videoProductInfo.getOriginalReleaseYear());

        StringTLV imageUrlTLV = videoProductInfo.getImageUrlTLV();
        if(imageUrlTLV != null){
            builder.setImageUrl(imageUrlTLV.getValue());
        }

        StringTLV previewUrlTLV = videoProductInfo.getPreviewUrlTLV();
        if(previewUrlTLV != null){
            builder.setPreviewUrl(previewUrlTLV.getValue());
        }

        StringTLV shortDescriptionTLV = videoProductInfo.getProductShortDescription();
        if(shortDescriptionTLV != null){
            builder.setShortDescription(shortDescriptionTLV.getValue());
        }

        info = builder.build();

        return info;
    }
}
