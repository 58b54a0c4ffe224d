/*
 * Keeps process-wide configuration state in one lazily created instance: a string map, a map of
 * string settings per operator use case, and a cached flag for the data usage warning. The maps
 * are replaced as whole references by setters that refuse null. SolsOperatorConfig reads a null
 * operator map or a null flag as not yet loaded.
 */
package com.draratro.snei.vu.common.config;

import java.util.HashMap;
import java.util.Map;

public class SolsConfigData {

    private volatile HashMap<String, String> mConfigMap;
    /**
     * Boolean rather than boolean so that null can mean the value has not been computed yet; it is
     * read and written only through the synchronized accessors below.
     */
    private Boolean mIsShownDataUsageWarning = null;
    private static SolsConfigData mSolsConfigData;
    private volatile Map<SolsOperatorConfig.Usecase, Map<String, String>> mOperatorConfigMap;

    private SolsConfigData() {
    }

    protected static synchronized SolsConfigData getInstance() {
        if (mSolsConfigData == null) {
            mSolsConfigData = new SolsConfigData();
        }
        return mSolsConfigData;
    }

    protected HashMap<String, String> getConfigData() {
        return mConfigMap;
    }

    protected void setConfigData(final HashMap<String, String> configMap) {
        if (configMap == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }
        mConfigMap = configMap;
    }

    protected Map<SolsOperatorConfig.Usecase, Map<String, String>> getOperatorData() {
        return mOperatorConfigMap;
    }

    protected void setOperatorData(final Map<SolsOperatorConfig.Usecase, Map<String, String>> configMap) {
        if (configMap == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }
        mOperatorConfigMap = configMap;
    }

    protected synchronized Boolean getIsShownDataUsageWarning() {
        return mIsShownDataUsageWarning;
    }

    protected synchronized void setIsShownDataUsageWarning(final boolean isShownDataUsageWarning) {
        mIsShownDataUsageWarning = isShownDataUsageWarning;
    }
}
