/*
 * Carries a list of Sku objects across a Parcel. writeToParcel flattens each Sku field by field,
 * and readFromParcel rebuilds it through Sku.Builder. The two methods must write and read exactly
 * the same fields in exactly the same order, since the parcel holds no field names. getList turns
 * raw parcel bytes back into a list by passing them through CREATOR, which calls the Parcel
 * constructor.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parcelable list of {@link Sku} objects.
 */
public class SkuList implements Parcelable {
    /**
     * Owned by this object; both constructors only add to it, and getList hands out a copy rather
     * than this list.
     */
    private final List<Sku> mSkuList = new ArrayList<Sku>();

    /**
     * Used by CREATOR; it reads from the parcel's current position, so the parcel must be
     * positioned at the start of a SkuList record.
     */
    public SkuList(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Create a SKU list based on a list of SKUs
     * 
     * @param list The list of SKUs to use
     */
    public SkuList(List<Sku> list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter is not allowed to be null");
        }
        // Copies the elements, so later changes to the caller's list do not change this one.
        mSkuList.addAll(list);
    }

    /**
     * Get a ({@link Sku}) list from a byte array.
     * @param byteArray A byte array to force into a list.
     * @return A list of Sku
     */
    public static List<Sku> getList(byte[] byteArray) {
        if (byteArray == null) {
            throw new IllegalArgumentException();
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        // Rewinds to the first byte so reading starts at the count that writeToParcel wrote first.
        parcel.setDataPosition(0);
        SkuList skuList = CREATOR.createFromParcel(parcel);
        // Returns a fresh copy, so the caller gets a list independent of the temporary SkuList.
        return new ArrayList<Sku>(skuList.mSkuList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so readFromParcel knows how many records follow; for example, two
        // SKUs give the int 2 followed by two records of 20 values each.
        dest.writeInt(mSkuList.size());
        for (Sku sku : mSkuList) {
            dest.writeString(sku.getSkuId());
            dest.writeString(sku.getResolution());
            dest.writeLong(sku.getSize());
            dest.writeLong(sku.getAvailabilityStartDate());
            dest.writeLong(sku.getAvailabilityEndDate());
            dest.writeLong(sku.getExpirationAbsolute());
            dest.writeLong(sku.getFirstPlayExpiration());
            dest.writeLong(sku.getCountUntilExpiration());
            // A boolean is stored as an int, 1 for true and 0 for false.
            dest.writeInt(sku.isDownloadable() ? 1 : 0);
            dest.writeLong(sku.getPrice());
            dest.writeString(sku.getTranslatedPrice());
            dest.writeLong(sku.getDuration());
            // The sales type is stored as its numeric id, and readFromParcel passes that long back
            // to Sku.Builder.setSalesType.
            dest.writeLong(sku.getSalesType().id());
            dest.writeLong(sku.getTimeUntilExpiration());
            dest.writeLong(sku.getSkuType());
            dest.writeLong(sku.getAnnotation());
            dest.writeLong(sku.getAspectRatio());
            // writeArray tags each element with its type, so the reader must supply a class loader
            // that can find SkuEntitlement and Sku.AudioInfo.
            dest.writeArray(sku.getSkuEntitlementInfos().toArray());
            dest.writeArray(sku.getAudioInfo().toArray());
            // Copies the subtitle list into a String[] of the same size so it can be written with
            // writeStringArray and read back with createStringArray.
            String[] subtitleinfo = new String[sku.getSubtitle().size()];
            sku.getSubtitle().toArray(subtitleinfo);
            dest.writeStringArray(subtitleinfo);
        }
    }

    private void readFromParcel(Parcel src) {
        // A count of zero, or a negative one, adds nothing because the loop body never runs.
        int numberOfSkus = src.readInt();
        for (int i = 0; i < numberOfSkus; i++) {
            String skuId = src.readString();
            String resolution = src.readString();
            long size = src.readLong();
            long availabilityStartDate = src.readLong();
            long availabilityEndDate = src.readLong();
            long expirationAbsolute = src.readLong();
            long firstPlayExpiration = src.readLong();
            long countUntilExpiration = src.readLong();
            // Any value other than 1 reads as false, matching the 1/0 encoding in writeToParcel.
            boolean isDownloadable = src.readInt() == 1;
            long price = src.readLong();
            String translatedPrice = src.readString();
            long duration = src.readLong();
            long salesType = src.readLong();
            long timeUntilExpiration = src.readLong();
            long skuType = src.readLong();
            long annotation = src.readLong();
            long aspectRatio = src.readLong();

            //SkuEntitlement
            Object[] obj = src.readArray(SkuEntitlement.class.getClassLoader());

            // readArray returns Object[]; copying it through toArray with a typed array yields
            // SkuEntitlement[], and an element of another type would raise ArrayStoreException.
            SkuEntitlement[] skuEntitlementInfos = Arrays.asList(obj).toArray(
                    new SkuEntitlement[obj.length]);
            // Wraps the array in a new ArrayList so the builder receives a resizable list, not the
            // fixed-size Arrays.asList view.
            List<SkuEntitlement> skuEntitlementList = new ArrayList<SkuEntitlement>(
                    Arrays.asList(skuEntitlementInfos));

            //AudioInfo
            obj = src.readArray(Sku.AudioInfo.class.getClassLoader());
            Sku.AudioInfo[] audioInfos = Arrays.asList(obj).toArray(new Sku.AudioInfo[obj.length]);
            List<Sku.AudioInfo> audioInfoList = new ArrayList<Sku.AudioInfo>(
                    Arrays.asList(audioInfos));

            //subtitle
            String[] subtitleInfo = src.createStringArray();
            List<String> subtitleList = new ArrayList<String>(Arrays.asList(subtitleInfo));

            // Rebuilds the Sku from the same values that writeToParcel took from its getters,
            // starting from the SKU id.
            Sku.Builder tmpSku = new Sku.Builder(skuId);
            Sku sku = tmpSku.setResolution(resolution).setSize(size)
                    .setAvailabilityStartDate(availabilityStartDate)
                    .setAvailabilityEndDate(availabilityEndDate)
                    .setExpirationAbsolute(expirationAbsolute)
                    .setFirstPlayExpiration(firstPlayExpiration)
                    .setCountUntilExpiration(countUntilExpiration)
                    .setDownloadable(isDownloadable).setPrice(price).setTranslatedPrice(translatedPrice)
                    .setDuration(duration).setSalesType(salesType)
                    .setTimeUntilExpiration(timeUntilExpiration).setSkuType(skuType)
                    .setAnnotation(annotation).setAspectRatio(aspectRatio)
                    .setSkuEntitlement(skuEntitlementList).setAudioLanguage(audioInfoList)
                    .setSubtitleLanguage(subtitleList).build();

            // Appends in parcel order, so the list comes back in the order it was written.
            mSkuList.add(sku);
        }
    }

    /**
     * Creator for unparcelling a SkuList.
     */
    public static final Parcelable.Creator<SkuList> CREATOR = new Creator<SkuList>() {
        @Override
        public SkuList createFromParcel(Parcel source) {
            return (new SkuList(source));
        }

        @Override
        public SkuList[] newArray(int size) {
            return new SkuList[size];
        }
    };
}
