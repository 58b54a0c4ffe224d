package com.draratro.snei.vu.storebrowsemw;

import com.draratro.snei.np.nativeclient.NativeClient;

/**
 * Every public or protected static final field here is a compile-time constant, so the compiler
 * copies its value into the classes that use it. After changing a value, recompile those classes
 * too.
 */
public class BrowseMwNativeConstants {
    /**
     * STORE_TYPE_GAME
     */
    protected static final String STORE_TYPE_GAME = "1";
    /**
     * STORE_TYPE_VIDEO
     */
    protected static final String STORE_TYPE_VIDEO = "2";
    /**
     * STORE_TYPE_INGAME
     */
    protected static final String STORE_TYPE_INGAME = "3";
    /**
     * STORE_TYPE_COMIC
     */
    protected static final String STORE_TYPE_COMIC = "4";

    /**
     * BrowseMw_Show_Log
     */
    protected static final boolean BrowseMw_Show_Log = false;
    /**
     * This is a compile-time false, so code guarded by it can be dropped from the build.
     */
    protected static final boolean BrowseMw_Show_Verbose_Log = false;
    /**
     * BrowseMw_Cache_Expire
     */
    protected static final boolean BrowseMw_Cache_Expire = true;
    /**
     * This is 3 * 60 * 60 * 1000 = 10,800,000 ms, or three hours. The product is worked out in int
     * before it is widened to long. A span of about 25 days or more would overflow unless one
     * factor is written as a long, for example 1000L.
     */
    protected static final long BrowseMw_Cache_ExpireTime = 3 * 60 * 60 * 1000;

    /**
     * NativeClient.ApiType using
     */
    public static final NativeClient.ApiType BrowseMw_using_NativeStoreType = NativeClient.ApiType.STORE;
    /**
     * NativeAPI using sorting key
     */
    public static final String NativeAPI_search_Sorting = "ReleaseDateNew";

    //////// constant for content info TLV value - BEGIN ////////

    // contentInfo -- videoProductInfo Constants for ContentType(Category or Product) TLV value begin //
    protected static final long ContentInfoTLV_ContentType_Category = 1;
    /**
     * The ContentType TLV holds only these two values. A category is 1 and a product is 2.
     */
    protected static final long ContentInfoTLV_ContentType_Product = 2;

    // for Product : contentInfo -- videoProductInfo Constants for ProductType TLV value begin //
    protected static final long VideoProductInfoTLV_Type_ContentLink = 0;
    /**
     * Codes 0 to 4 match the Product_Type strings further down, in the same order, as their
     * trailing comments show. Keep both lists in step when adding a type.
     */
    protected static final long VideoProductInfoTLV_Type_Film = 1;
    protected static final long VideoProductInfoTLV_Type_TV_Bundle = 2;
    protected static final long VideoProductInfoTLV_Type_TV_Episode = 3;
    protected static final long VideoProductInfoTLV_Type_TV_MusicVideo = 4;
    // contentInfo -- videoProductInfo Constants for ProductType TLV value end //

    // for Product : contentInfo -- videoProductInfo Constants for ProductRoles TLV value is single, begin //
    protected static final String CrewTLV_Role_DIRECTOR = "1";
    /**
     * Role values are strings, while the product type codes above are longs. Compare roles as
     * strings.
     */
    protected static final String CrewTLV_Role_PRODUCER = "2";
    protected static final String CrewTLV_Role_WRITTER = "3";
    // contentInfo -- videoProductInfo Constants for ProductRoles TLV value is single, end //

    //////// constant for content info TLV value - END ////////


    ////////// TagCategoryInfo Constants for Type and Name meta data begin //////////

    // The keyName in MetaDataMap - Name (use for TagCategoryInfo and ProductListinfo)
    public static final String MetaKeyName_Name = "name";
    // The keyName in MetaDataMap - Type (use for TagCategoryInfo)
    public static final String MetaKeyName_Type = "type";
    // The keyValue of key(Type) in MetaDataMap
    public static final String MetaKeyValue_Type_Category = "category";
    /**
     * These are the values stored under MetaKeyName_Type. Readers compare them as exact strings.
     */
    public static final String MetaKeyValue_Type_Product = "product";

    /**
     * These are count entries in the same MetaDataMap as name and type.
     */
    public static final String MetaKeyName_CountOfProduct = "countOfProduct";
    public static final String MetaKeyName_CountOfSubcategory = "countOfSubcategory";

    ////////// TagCategoryInfo Constants for Type and Name meta data end //////////

    /**
     * NativeAPI query key
     */
    public static final String NativeAPI_queryKey_ALL = "videoAll";
    public static final String NativeAPI_queryKey_Actor = "videoActor";
    public static final String NativeAPI_queryKey_Descliption = "videoDescription";
    public static final String NativeAPI_queryKey_DirectorProducer = "videoDirectorProducer";
    public static final String NativeAPI_queryKey_Title = "videoTitle";
    public static final String NativeAPI_queryKey_Writer = "videoWriter";

    /**
     * Special Category
     */
    public static final String SpecialCategory_WhatsNew = "SC_WhatsNew";
    public static final String Infinity_Categoty_Uni_ID = "BrowseMw.Infinity.ID.cannot.used.by.NativeAPI";

    /**
     * FirstRead_CategoryCount
     */
    public static final int FirstRead_CategoryCount = 16;
    /**
     * The first read starts at this offset and asks for FirstRead_CategoryCount (16) categories.
     */
    protected static final int FirstRead_CategoryOffset = 0;

    /**
     * Category type
     */
    public static final String Category_Type_Browse= "browse";
    public static final String Category_Type_Category = "category";
    public static final String Category_Type_Cast = "cast";
    public static final String Category_Type_Director = "director";
    public static final String Category_Type_Writter = "writter";


    /**
     * Extended Data Type - Product Type
     */
    public static final String Product_Type_ContentLink = "content_link"; // contentInfo_videoProductInfo_typeOfProduct_contentLink = 0;
    public static final String Product_Type_Film = "film"; // contentInfo_videoProductInfo_typeOfProduct_film = 1;
    public static final String Product_Type_TV_Bundle = "tv_bundle"; // contentInfo_videoProductInfo_typeOfProduct_tvBundle = 2;
    public static final String Product_Type_TV_Episode = "tv_episode"; // contentInfo_videoProductInfo_typeOfProduct_tvEpisode = 3;
    /**
     * Unlike the other product type strings, this one has no underscore. Match it exactly.
     */
    public static final String Product_Type_MusicVideo = "musicvideo"; // newCsd_contentInfo_videoProductInfo_typeOfProduct_musicVideo = 4;
    /**
     * Extended Data listingType
     */
    protected static final String ListingType_Category = "BrMwListCategory";
    /**
     * Each listing type string must stay distinct from the others, so each kind of list can be
     * told apart.
     */
    protected static final String ListingType_Recommend = "BrMwListRecommend";
    protected static final String ListingType_Search = "BrMwListSearch";

    /**
     * Extended Data keyName in MetaDataMap
     */
    // The keyName in MetaDataMap - CompanyName (use for ProductInfo)
    public static final String MetaKeyName_CompanyName = "companyname";
    // The keyName in MetaDataMap - Legal Description (use for ProductInfo)
    public static final String MetaKeyName_Legal_Description = "legal_desc";
    // The keyName in MetaDataMap - Short Description (use for ProductInfo)
    public static final String MetaKeyName_Short_Description = "short_desc";
    // The keyName in MetaDataMap - Cast (use for ProductInfo)
    public static final String MetaKeyName_Cast = "cast";
    // The keyName in MetaDataMap - Directors (use for ProductInfo)
    public static final String MetaKeyName_Directors = "directors";
    // The keyName in MetaDataMap - TvNetworkName (use for ProductInfo)
    public static final String MetaKeyName_TvNetworkName = "tvnetworkname";
    // The keyName in MetaDataMap - ImageUrl (use for ProductInfo)
    public static final String MetaKeyName_ImageUrl = "imageurl";
    // The keyName in MetaDataMap - PreviewUrl (use for ProductInfo)
    public static final String MetaKeyName_PreviewUrl = "previewurl";
    // The keyName in MetaDataMap - Copyright (use for ProductInfo)
    public static final String MetaKeyName_Copyright = "copyright";
    // The keyName in MetaDataMap - Year (use for ProductInfo)
    public static final String MetaKeyName_Year = "year";
    // The keyName in MetaDataMap - Description (use for ProductInfo)
    public static final String MetaKeyName_Description = "description";
    // The keyName in MetaDataMap - SPName (use for ProductInfo)
    public static final String MetaKeyName_SPName = "spname";
    /**
     * These are further ProductInfo keys in the MetaDataMap, kept lower case like the keys above.
     */
    public static final String MetaKeyName_Season = "season";
    public static final String MetaKeyName_Episode = "episode";
    public static final String MetaKeyName_Runtime = "runtime";

    /**
     * The TV info keys use a longer prefix, so they cannot collide with the short season and
     * episode keys above.
     */
    public static final String MetaKeyName_TvInfo_SeasonOrder = "tv_info_metadata_key_season_order";
    public static final String MetaKeyName_TvInfo_Season = "tv_info_metadata_key_season";
    public static final String MetaKeyName_TvInfo_Series = "tv_info_metadata_key_series";
    public static final String MetaKeyName_TvInfo_Episode = "tv_info_metadata_key_episode";


}
