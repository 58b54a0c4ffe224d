/*
 * Requests DRM content information from the "getDrm.action" endpoint and prints the RANGE TLV of
 * the reply after a hex dump. Five setParams overloads fill the inherited params. Two take a
 * DrmContentType and substitute DrmContentType.ALL when it is null, two take the content type as a
 * raw string, and the longest also adds download, sort and filter keys. Only the overloads that
 * take a serviceId set that key.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class GetDrmContentInfo extends APIBase {

    /** コンストラクタ */
    public GetDrmContentInfo(NativeClient nc){
        super(nc, "getDrm.action");
    }


    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = getParser();
        // RANGE is the only TLV read from the reply; anything else in it shows up only in the hex
        // dump.
        RangeTLV rangeTlv = (RangeTLV)parser.getInstance(Tag.RANGE);
        printDebug(rangeTlv.toTlvString(0));
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String skuIds, String titleId,  String startPosition, String maxCountOfResults, DrmContentType drmContentType, String rewardIds){
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);


        // A null content type falls back to DrmContentType.ALL, so this overload always sets the
        // drmContentType key and never leaves it out.
        if (drmContentType != null) {

            params.put("drmContentType", drmContentType.getId());
        }else{
            params.put("drmContentType", DrmContentType.ALL.getId());
        }

        params.put("rewardIds", rewardIds);
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String skuIds, String titleId, String serviceId, String startPosition, String maxCountOfResults, DrmContentType drmContentType, String rewardIds){
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("serviceId", serviceId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);


        if (drmContentType != null) {

            params.put("drmContentType", drmContentType.getId());
        }else{
            params.put("drmContentType", DrmContentType.ALL.getId());
        }

        params.put("rewardIds", rewardIds);
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String skuIds, String titleId,  String startPosition, String maxCountOfResults, String drmContentType, String rewardIds){
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("drmContentType", drmContentType);
        params.put("rewardIds", rewardIds);
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String skuIds, String titleId, String serviceId, String startPosition, String maxCountOfResults, String drmContentType, String rewardIds){
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("serviceId", serviceId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("drmContentType", drmContentType);
        params.put("rewardIds", rewardIds);
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String skuIds, String titleId, String serviceId, String startPosition, String maxCountOfResults, String drmContentType, String rewardIds, String autoDownloadFlag, String sortType, String drmFilterCriteria){
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("serviceId", serviceId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("drmContentType", drmContentType);
        params.put("rewardIds", rewardIds);
        params.put("autoDownloadFlag", autoDownloadFlag);
        params.put("sortType", sortType);
        params.put("drmFilterCriteria", drmFilterCriteria);
    }
}
