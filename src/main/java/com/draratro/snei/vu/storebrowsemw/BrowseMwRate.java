/*
 * One rating entry tied to the parent id passed to BrowseMwMeta, with an ordered list of
 * rating-descriptor maps appended by package code.
 */
package com.draratro.snei.vu.storebrowsemw;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BrowseMwRate extends BrowseMwMeta {
    
    private List<Map<String, String>> mContentRatingInfo = new LinkedList<Map<String, String>>();

    BrowseMwRate(String motherId) {
        super(motherId);
    }
    
    protected void addRatingDescriptor(Map<String, String> info) {
        mContentRatingInfo.add(info);
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<Map<String, String>> getRatingDescriptors() {
        return mContentRatingInfo;
    }
    
   
}
