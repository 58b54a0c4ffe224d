/*
 * One SKU tied to the parent id passed to BrowseMwMeta, collecting three ordered lists appended by
 * package code: entitlement maps, audio-language maps and subtitle language strings. Each getter
 * returns the live list itself, so a caller's changes are seen by the SKU and by every other
 * reader.
 */
package com.draratro.snei.vu.storebrowsemw;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BrowseMwSku extends BrowseMwMeta {

    private List<Map<String, String>> mSkuEntitlementInfo = new LinkedList<Map<String, String>>();
    
    private List<Map<String, String>> mAudioLanguageInfo = new LinkedList<Map<String, String>>();
    
    private List<String> mSubtitleLanguageInfo = new LinkedList<String>();
    
    protected BrowseMwSku(String motherId) {
        super(motherId);
    }
    
  
    protected void addSkuEntitlementInfo(Map<String, String> info) {
        mSkuEntitlementInfo.add(info);
    }
    
    protected void addAudioLanguageInfo(Map<String, String> info) {
        mAudioLanguageInfo.add(info);
    }
    
    /**
     * Subtitle entries are plain strings, unlike the two map-based lists.
     */
    protected void addSubtitleLanguageInfo(String info) {
        mSubtitleLanguageInfo.add(info);
    }
    
    public List<Map<String, String>> getSkuEntitlementInfos() {
        return mSkuEntitlementInfo;
    }
    
    
    public List<Map<String, String>> getAudioLanguageInfos() {
        return mAudioLanguageInfo;
    }
    
    
    public List<String> getSubtitleLanguageInfos() {
        return mSubtitleLanguageInfo;
    }
    
}
