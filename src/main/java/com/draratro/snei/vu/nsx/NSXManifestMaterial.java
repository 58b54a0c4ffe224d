/*
 * Plain data holder for one material read from an NSX manifest, with public string constants
 * naming the manifest key for each field. The downloader reads url and data, each a type plus a
 * value, and uses the type to choose which one to download, preferring url.
 */
package com.draratro.snei.vu.nsx;

import java.util.ArrayList;

public class NSXManifestMaterial {
    // common
    public static final String ID = "id";
    public static final String ANNO = "anno";
    public static final String NAME = "name";
    public static final String DESC = "desc";
    public static final String OWNER = "owner";
    public static final String LASTM = "lastm";
    public static final String FROM = "from";
    public static final String UNTIL = "until";
    // url
    public static final String URL = "url";
    public static final String URL_TYPE = "type";
    // data
    public static final String DATA = "data";
    public static final String DATA_TYPE = "type";
    public static final String DATA_NAME = "name";
    // target
    public static final String TARGET = "target";
    public static final String TARGET_TYPE = "type";
    // country
    public static final String CNTRY = "cntry";
    // language
    public static final String LANG = "lang";
    // manifest member and their attributes
    public int id;
    public String anno;
    public String name;
    public String desc;
    public String owner;
    public String lastm;
    public String from;
    public String until;

    public static class Url {
        public int type;
        public String value;
    }
    /**
     * url, data and target stay null unless set, which is why the downloader checks them for null
     * before reading their type.
     */
    public Url url;
    public static class Data {
        public int type;
        public String name;
        public String value;
    }
    public Data data;
    public static class Target {
        public String type;
        public String value;
    }
    public Target target;
    public static final String CNTRY_UAGELMT = "uagelmt";
    public static final String CNTRY_AGELMT = "agelmt";
    public static class Cntry {
        public String countryCode;
        public int uagelmt;
        public int agelmt;
    }
    /**
     * Both lists start empty, so they are never null on a newly built material.
     */
    public ArrayList<Cntry> cntries = new ArrayList<Cntry>();
    public ArrayList<String> lang = new ArrayList<String>();
}
