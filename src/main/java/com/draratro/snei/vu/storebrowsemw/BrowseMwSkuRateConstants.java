/*
 * String constants grouped by prefix for plain SKU fields, SKU audio-language fields, SKU
 * entitlement fields, rating fields and rating-descriptor fields. Only the string values matter
 * when they are compared. The audio-language, entitlement and descriptor values carry ADL_, Ent_
 * and Des_ prefixes, so they differ from the plain SKU values; for example, SKU_Runtime is
 * "Runtime" while SKU_Ent_Runtime is "Ent_Runtime". SKU_Id and Rate_RatingSystemId share the value
 * "Id", so the two stay distinct only where SKU data and rating data are kept apart.
 */
package com.draratro.snei.vu.storebrowsemw;

public class BrowseMwSkuRateConstants {
    //* SKU */
    public final static String SKU_Id = "Id";
    public final static String SKU_Type = "Type";
    public final static String SKU_Price = "Price";
    public final static String SKU_SalesType = "SalesType";
    /**
     * The value is "PurchasabilityFlag", which differs from the constant's name.
     */
    public final static String SKU_Purchasability = "PurchasabilityFlag";
    public final static String SKU_AvailabilityStartDate = "AvailabilityStartDate";
    public final static String SKU_AvailabilityEndDate = "AvailabilityEndDate";
    public final static String SKU_Downloadable = "Downloadable";
    public final static String SKU_Annotation = "Annotation";
    public final static String SKU_ContentLinkUrl = "ContentLinkUrl";
    public final static String SKU_Name = "Name";
    public final static String SKU_Runtime = "Runtime";
    public final static String SKU_AspectRatio = "AspectRatio";
    public final static String SKU_Resolution = "Resolution";
    public final static String SKU_DrmContentPackageSize = "DrmContentPackageSize";
    /**
     * The three expiration values are spelled out in full even though the constant names are
     * shortened.
     */
    public final static String SKU_CountUntilExp = "CountUntilExpiration";
    public final static String SKU_TimeUntilExp = "TimeUntilExpiration";
    public final static String SKU_FirstPlayExp = "FirstPlayExpiration";
    public final static String SKU_ExpAbsolute = "ExpirationAbsolute";
    //* SKU audio language information */
    public final static String SKU_AudioLang_AudioLanguage = "ADL_AudioLanguage";
    public final static String SKU_AudioLang_AudioType = "ADL_AudioType";
    // For entitlement information
    public final static String SKU_Ent_SalesType = "Ent_SalesType";
    public final static String SKU_Ent_platformIds = "Ent_platformIds";
    public final static String SKU_Ent_PreviewUrl = "Ent_PreviewUrl";
    public final static String SKU_Ent_Runtime = "Ent_Runtime";
    public final static String SKU_Ent_AspectRatio = "Ent_AspectRatio";
    public final static String SKU_Ent_Resolution = "Ent_Resolution";
    public final static String SKU_Ent_DrmType = "Ent_DrmType";
    /**
     * The value is shortened to "Ent_DrmSize", unlike the plain SKU counterpart, whose value
     * matches its name.
     */
    public final static String SKU_Ent_DrmContentPackageSize = "Ent_DrmSize";

    //*Rate */
    public final static String Rate_RatingSystemId = "Id";
    public final static String Rate_ImageUrl = "ImageUrl";
    //* rate.RateDescriptor*/
    public final static String RateDescriptor_Type = "Des_Type";
    public final static String RateDescriptor_Description = "Des_Description";
    /**
     * Shares its wording with Rate_ImageUrl, but the Des_ prefix keeps the two values distinct.
     */
    public final static String RateDescriptor_ImageUrl = "Des_ImageUrl";
}
