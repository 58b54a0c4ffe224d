/*
 * Fetches from the NP server the list of countries whose storeSupport has the 0x2 bit set, and
 * caches it in mCountryList. The country-code query and the language query both go through the
 * synchronized doGetSupportedCountries. That method contacts the server only while the cache is
 * null and fills it only on success, so a failure is retried on the next call. Once the cache is
 * filled, every later call on the same instance answers from it without touching the network.
 * Results are written into a caller-supplied list, and a VUError reports the outcome.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetSupportedCountries;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.tlv.CountryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

import java.util.ArrayList;
import java.util.List;

/**
 * NPサーバの地域ごとの情報を取得・キャッシュするクラス
 */
public class ServiceCoverage {

    /**
     * キャッシュしているNPサーバが対応している国情報
     */
    private List<CountryInfoTLV> mCountryList;

    /**
     * NPサーバが対応している国コードを取得する
     * <p>
     * 本関数はブロッキングするため、非同期で呼び出すこと
     * </p>
     *
     * @param context コンテキスト
     * @param target  国リスト
     * @param npEnv NP環境
     * @return 実行結果
     */
    public VUError getSupportedCountries(final Context context, final List<String> target, String npEnv) {
        // target is cleared and refilled only on success; after a failure it keeps whatever it
        // held before.
        if (null == context || null == target) {
            throw new IllegalArgumentException("args cannot be null");
        }

        // NPサーバと通信してNPサーバが対応する国情報をすべて取得
        VUError result = doGetSupportedCountries(context, npEnv);

        // Country codes are added in the order the server returned them.
        if (VUError.SUCCESS.equals(result) && null != mCountryList) {

            // キャッシュした国情報から国コードのみを取得
            target.clear();
            for (CountryInfoTLV countryInfoTlv : mCountryList) {
                target.add(countryInfoTlv.getCountryCode());
            }
        }

        return result;
    }

    /**
     * NPサーバが対応している言語を取得する
     * <p>
     * 本関数はブロッキングするため、非同期で呼び出すこと
     * </p>
     *
     * @param context  コンテキスト
     * @param target   言語リスト
     * @param country  国
     * @param npEnv NP環境
     * @return 実行結果
     */
    public VUError getSupportedLanguages(final Context context, final List<String> target, final String country, String npEnv) {
        // An empty country string is rejected here as well as nulls.
        if (null == context || null == target || TextUtils.isEmpty(country)) {
            throw new IllegalArgumentException("args cannot be null");
        }

        // NPサーバと通信してNPサーバが対応する国情報をすべて取得
        VUError result = doGetSupportedCountries(context, npEnv);

        if (VUError.SUCCESS.equals(result) && null != mCountryList) {
            target.clear();
            for (CountryInfoTLV countryInfoTlv : mCountryList) {
                // Country codes are matched ignoring case, and only the first match is used.
                // Because target was already cleared, an unknown country yields an empty list
                // together with SUCCESS.
                if (countryInfoTlv.getCountryCode().equalsIgnoreCase(country)) {
                    List<TLV> languageList = countryInfoTlv.getCountryLanguages();
                    for (TLV languageInfoTlv : languageList) {
                        // Each language entry is cast to StringTLV directly; an entry of another
                        // type would throw ClassCastException out of this method.
                        target.add(((StringTLV)languageInfoTlv).getValue());
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * NPサーバが対応している国情報の一覧を取得する
     * <p>
     * 本関数はブロッキングするため、非同期で呼び出すこと
     * </p>
     *
     * @param context コンテキスト
     * @param npEnv NP環境
     * @return 実行結果
     */
    private synchronized VUError doGetSupportedCountries(final Context context, String npEnv) {
        // synchronized so that concurrent callers do not fetch twice or race on mCountryList. When
        // the cache is already set, this returns SUCCESS immediately.
        VUError result = VUError.SUCCESS;

        if (null == mCountryList) {
            // Results are gathered in a local list so that a failed fetch never leaves a partial
            // cache.
            final List<CountryInfoTLV> countryList = new ArrayList<CountryInfoTLV>();

            final NativeClient client = NPSession.getNativeClient(context, npEnv);
            // Without a native client, ERROR_UNKNOWN is returned and nothing is cached, so the
            // next call tries again.
            if (client == null) {
                result = VUError.ERROR_UNKNOWN;
            } else {
                try {
                    final GetSupportedCountries api = NativeClientAPI.getSupportedCountries(client, "16");
                    // NPへ通信して、NPが対応している国情報をすべて取得
                    final ListTLV list = (ListTLV)api.getParser().getInstance(Tag.LIST);
                    final List<TLV> tlvList = list.getTlvList();
                    // A null or empty server list still counts as success and caches an empty
                    // list, which later calls reuse without fetching again.
                    if (null != tlvList && 0 < tlvList.size()) {

                        for (final TLV tlv : tlvList) {
                            // A non-CountryInfoTLV entry fails this cast and ends up in the
                            // generic Exception handler as ERROR_UNKNOWN.
                            final CountryInfoTLV countryInfoTlv = (CountryInfoTLV)tlv;

                            // storeSupport の 0x2 ビットが立っている国情報のみ抽出する
                            long storeSupport = countryInfoTlv.getStoreSupport();
                            // For example, storeSupport 3 (binary 11) is kept, while 1 (binary 01)
                            // is dropped.
                            if ((storeSupport & 0x2L) != 0) {
                                countryList.add(countryInfoTlv);
                            }
                        }
                    }
                } catch (NativeServerException ex) {
                    Logger.e("doGetSupportedCountries", ex);
                    result = NPExceptionConverter.fromNativeExceptionCode(ex.getCode());
                } catch (HttpResponseException ex) {
                    Logger.e("doGetSupportedCountries", ex);
                    result = NPExceptionConverter.fromHttpResponse(ex.getReasonCode().getCode());
                } catch (NativeClientException ex) {
                    Logger.e("doGetSupportedCountries", ex);
                    result = VUError.ERROR_NETWORK_CONNECTION;
                } catch (Exception ex) {
                    Logger.e("doGetSupportedCountries", ex);
                    result = VUError.ERROR_UNKNOWN;
                }

                // The cache is assigned only when every step succeeded.
                if (VUError.SUCCESS.equals(result)) {
                    mCountryList = countryList;
                }
            }
        }

        return result;
    }
}
