/*
 * Turns one DRM content TLV into a VUContentMetadata and appends it to the caller's list under the
 * given service id. Content without video sub-info adds nothing. Name, streaming state, usable
 * assets and optional TV info are gathered into a builder, and the built object is added once per
 * call.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.text.TextUtils;

import com.draratro.snei.np.nativeclient.tlv.DrmAssetInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.DrmContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoDrmContentSubInfoTLV;
import com.draratro.snei.vu.vuplugin.coreservice.VUContentMetadata;

import java.util.List;

/**
 * Parser for Product detailed info
 */
final class DrmContentInfoParser {

    private DrmContentInfoParser() {
    }

    static void parse(DrmContentInfoTLV content, List<VUContentMetadata> productInfos,
            long serviceId) {

        // The video sub-info is the gate: when it is null the list is left unchanged.
        final VideoDrmContentSubInfoTLV subInfo = content.getVideoSubInfo();
        if (subInfo != null) {
            String productName = "";
            final StringTLV nameTLV = subInfo.getProductName();
            if (nameTLV != null) {
                productName = nameTLV.getValue();
                // Covers a present name TLV with a null or empty value, so the builder always gets
                // a non-null name.
                if (TextUtils.isEmpty(productName)) {
                    productName = "";
                }
            }
            // Any positive flag, such as 1, counts as streaming already started; 0 and negative
            // values do not.
            boolean isPlaying = (subInfo.getStartedStreamingFlag() > 0);
            // Image URL, end date and product id are dereferenced directly, so this content TLV
            // must supply them.
            VUContentMetadata.Builder builder = new VUContentMetadata.Builder(serviceId,
                    productName, content.getImageUrl().getValue(), content.getPackageSize(),
                    subInfo.getRuntime(), subInfo.getSalesType(), content.getEndDate().getTime(),
                    subInfo.getFirstPlayExpiration(), false, content.getProductId().getValue());

            // Only the started case calls setFirstPlaying(false); otherwise the builder keeps
            // whatever its constructor arguments set.
            if (isPlaying) {
                builder.setFirstPlaying(false);
            }

            ListTLV assetList = subInfo.getDrmAssetInfo();
            List<TLV> assetTlvList = assetList.getTlvList();
            if (assetTlvList != null) {
                for (int i = 0; i < assetTlvList.size(); i++) {
                    // Each element is cast to DrmAssetInfoTLV, and assets failing the filter below
                    // are skipped silently, so the metadata may end up with no assets.
                    DrmAssetInfoTLV asset = (DrmAssetInfoTLV) assetTlvList.get(i);
                    // Only assets with a content id, file id and content URL are kept
                    if (!asset.getContentId().isEmpty() && asset.getFileIdTLV() != null
                            && asset.getFileIdTLV().getValue() != null
                            && !asset.getFileIdTLV().getValue().isEmpty()
                            && asset.getContentUrlTLV() != null
                            && asset.getContentUrlTLV().getValue() != null
                            && !asset.getContentUrlTLV().getValue().isEmpty()) {
                        builder.putAssetInfo(asset.getDrmType(), asset.getContentId(),
                                asset.getFileIdTLV().getValue(), asset.getContentUrlTLV().getValue(),
                                asset.getPlatformIds());
                    }
                }
            }

            // TV details are parsed by TVInfoParser only when present; without them the builder's
            // TV info is left unset.
            TvInfoTLV tvInfo = subInfo.getTvInfo();
            if (tvInfo != null) {
                builder.setTvInfo(TVInfoParser.parse(tvInfo));
            }

            VUContentMetadata VUContentMetadata = builder.build();
            productInfos.add(VUContentMetadata);
        }
    }
}
