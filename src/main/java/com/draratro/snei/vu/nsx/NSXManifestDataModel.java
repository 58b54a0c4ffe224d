/*
 * Downloads a manifest, then answers questions from it and supplies a banner image for each space.
 * getNSXManifest resets all state and starts the download. onManifestCompletion stores the result
 * and, in the foreground, queues image downloads. The caller is notified through the listener it
 * passed in. getImage picks a material for a space, either in list order or at random, keeping
 * only materials that are inside their time window and match the age, country and language.
 * Finished downloads come back through onImageCompletion and are pushed to the
 * ImageUpdateNotifier. mImageCache, mCurrentImageTable and mHistoryOfBanners are the state these
 * paths share.
 */
package com.draratro.snei.vu.nsx;

import android.graphics.Bitmap;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.SolsTimeUtils;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.imageretriever.ImageRetriever;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Both downloaders report back to this class, so it registers itself as the listener for each of
 * them.
 */
public class NSXManifestDataModel implements OnImageCompletionListener, OnManifestCompletionListener {

    /**
     * getLtId, getStoreId and getAutoflip return this when no manifest is loaded or no space
     * matches.
     */
    public static final int DATA_NOT_FOUND = -1;
    /**
     * A country code or language entry equal to this matches any user.
     */
    private static final String ALL = "all";
    /**
     * ORDER and RANDOM are the two values of a space's multi field that getImage understands; any
     * other value gives no material for that space.
     */
    private static final String ORDER = "o";
    private static final String RANDOM = "r";
    /**
     * TOP and EXCLUDE are compared against the names of presentation-setting elements in
     * getCategories.
     */
    private static final String TOP = "top-categories";
    private static final String EXCLUDE = "exclude-categories";

    /**
     * Set for each request and cleared by clearData, so only the latest caller is told when a
     * manifest completes.
     */
    OnCompletionListener mListener;
    private ImageUpdateNotifier mNotifier;
    private NSXManifestData mManifestData;
    private NSXManifestController mController;
    private NSXImageDownloader mImageDownloader;
    NSXManifestDownloader mManifestDownloader;
    private ImageRetriever mImageRetriever;
    private SolsTimeUtils mTimeUtils;
    /**
     * Only the value 1 allows getServiceValidity and getRatingSupport to check the manifest's
     * country info.
     */
    private int mHasTrustedTime = 0;

    /**
     * Keyed by material id, not space id. The map is wrapped as synchronized, and clearImageCache
     * locks on it while iterating, as that wrapper requires.
     */
    private Map<Integer, Image> mImageCache = Collections.synchronizedMap(new HashMap<Integer, Image>());
    /**
     * Maps a space id to the id of the material last handed out for it. The order rotation starts
     * from this entry, and the target getters read it.
     */
    private Map<Integer, Integer> mCurrentImageTable = Collections.synchronizedMap(
            new HashMap<Integer, Integer>());
    /**
     * Per space, the materials shown in random mode, in the order they were shown;
     * findNextMaterialInRandom uses it to avoid repeats.
     */
    private HashMap<Integer, ArrayList<NSXManifestMaterial>> mHistoryOfBanners
        = new HashMap<Integer, ArrayList<NSXManifestMaterial>>();

    /**
     * mAge, mCountryCode (lower-cased) and mLang describe the user, and isAgeAndLangValidated
     * checks every material against them.
     */
    private int mAge;
    private String mCountryCode;
    private String mLang;

    /**
     * The image downloader gets its listener here. The manifest downloader's listener is set on
     * every getNSXManifest call.
     */
    public NSXManifestDataModel(NSXManifestController nsxmc) {
        mController = nsxmc;
        mImageRetriever = new ImageRetriever(mController.getContext());
        mManifestDownloader = new NSXManifestDownloader(mController.getContext(), null);
        mTimeUtils = SolsTimeUtils.getInstance();
        mImageDownloader = new NSXImageDownloader(mController.getContext(), mImageRetriever);
        mImageDownloader.setOnCompletionListener(this);
    }

    /**
     * clearData runs first, because it cancels downloads, empties every cache and sets mListener
     * to null; the new listener is stored only after that. countryCode is lower-cased with the
     * English locale, so it must not be null. SSL checks can be ignored only when not in
     * commercial mode, depending on the debug setting.
     */
    public void getNSXManifest(String uri, String version,
            String countryCode, int age, String lang, OnCompletionListener listener, String snei) {
        clearData();
        mCountryCode = countryCode.toLowerCase(Locale.ENGLISH);
        mAge = age;
        mLang = lang;
        mListener = listener;
        mManifestDownloader.setOnCompletionListener(this);
        boolean isSSLIgnored = false;
        if (!SolsConfig.commercialMode()) {
            isSSLIgnored = DebugModeUtils.getNavOnlyNp(mController.getContext());
        }

        mManifestDownloader.getManifest(version, uri, snei, isSSLIgnored);
    }

    @Override
    public void onManifestCompletion(String url, NSXManifestData newdata, int status, int hasTrustedTime) {
        mManifestData = newdata;
        mHasTrustedTime = hasTrustedTime;
        if (mManifestData != null) {
            if (mController.isForeground()) {
                loadAllImage();
            }
        }

        if (mListener != null) {
            mListener.onCompletion(url, status);
        }
    }

    public int getLtId() {
        int result = DATA_NOT_FOUND;
        if (mManifestData != null) {
            result = mManifestData.ltId;
        }
        return result;
    }

    /**
     * Returns long, but DATA_NOT_FOUND (-1) widens to -1L when the space is missing.
     */
    public long getAutoflip(int id) {
        long result = DATA_NOT_FOUND;
        NSXManifestSpace spc = findSpaceById(id);
        if (spc != null) {
            result = spc.autoflip;
        }
        return result;
    }

    /**
     * Cancels downloads first, so callbacks for the old manifest stop arriving before the caches
     * they would update are emptied.
     */
    private void clearData() {
        cancelImageDownload();

        if (mCurrentImageTable != null) {
            mCurrentImageTable.clear();
        }
        if (mHistoryOfBanners != null) {
            mHistoryOfBanners.clear();
        }
        mManifestData = null;
        clearImageCache(true);
        mListener = null;
    }

    public void setImageUpdateNotifier(ImageUpdateNotifier listener) {
        mNotifier = listener;
    }

    /**
     * With autoflip, the space moves on to its next material. Without it, the current material is
     * kept, or the next one is picked if there is none yet. The choice is recorded in
     * mCurrentImageTable. A cached image that has a bitmap is returned as SUCCESS; otherwise
     * loadImage starts a download and returns the image in state DOWNLOADING. If no material
     * qualifies, the space's entry is removed, so the target getters then return null. The result
     * is never null: a failed lookup gives an Image with a null URL in state FAILURE.
     */
    public Image getImage(int spcId, boolean autoflip) {
        Image result = null;
        if (mManifestData != null) {
            NSXManifestMaterial mtrl = null;
            if (autoflip == true) {
                mtrl = findNextMaterialBySpcId(spcId);
            } else {
                mtrl = findMaterialBySpcId(spcId);
            }
            if (mtrl != null) {
                mCurrentImageTable.put(Integer.valueOf(spcId), mtrl.id);
                result = mImageCache.get(mtrl.id);
                // getBitmap also checks the retriever's cache, so an image whose bitmap was
                // dropped by changeToBackground may come back without a new download.
                if (result == null || result.getBitmap() == null) {
                    result = loadImage(spcId, mtrl);
                } else {
                    result.setState(Image.STATE_SUCCESS);
                }
            } else {
                Integer id = mCurrentImageTable.get(spcId);
                if (id != null) {
                    mCurrentImageTable.remove(spcId);
                }
            }
        }

        if (result == null) {
            result = new Image(null);
            result.setState(Image.STATE_FAILURE);
        }

        return result;
    }

    /**
     * The loop does not break, so if two spaces share an id, the last one wins.
     */
    private NSXManifestSpace findSpaceById(int id) {
        NSXManifestSpace result = null;
        if (mManifestData == null) {
            return result;
        }

        for (NSXManifestSpace spc : mManifestData.spaces) {
            if (spc.id == id) {
                result = spc;
            }
        }
        return result;
    }

    /**
     * The material is looked up by id across all spaces, and it is not checked for validity again
     * here.
     */
    private NSXManifestMaterial findMaterialBySpcId(int spcId) {
        Integer materialId = getCurrentImage(spcId);
        NSXManifestMaterial result = null;
        if (materialId != null) {
            result = findMaterialById(materialId.intValue());
        } else {
            result = findNextMaterialBySpcId(spcId);
        }
        return result;
    }

    private NSXManifestMaterial findNextMaterialBySpcId(int spcId) {
        NSXManifestMaterial result = null;
        NSXManifestSpace spc = findSpaceById(spcId);

        if (spc != null) {
            if (spc.multi.equals(ORDER)) {
                result = findNextMaterialInOrder(spc);
            } else if (spc.multi.equals(RANDOM)) {
                result = findNextMaterialInRandom(spc);
            }
        }

        return result;
    }

    /**
     * The scan starts one past the current material and wraps around, checking at most size
     * entries. Example: with 3 materials and the current one at index 2, it checks 0, 1, 2. If the
     * current id is not found, index stays -1 and the scan starts at 0. If only the current
     * material is valid, it is returned again.
     */
    private NSXManifestMaterial findNextMaterialInOrder(NSXManifestSpace spc) {

        int size = spc.materials.size();
        if (size <= 0) {
            return null;
        }
        Integer currentId = mCurrentImageTable.get(spc.id);

        int index = -1;
        if (currentId != null) {
            for (int i = 0; i < size; i++) {
                if (currentId.intValue() == spc.materials.get(i).id) {
                    index = i;
                    break;
                }
            }
        }

        for (int cnt = 0; cnt < size; cnt++) {
            index++;
            if (index >= size) {
                index = 0;
            }

            NSXManifestMaterial mtrl = spc.materials.get(index);
            if (isImageMaterialValidated(mtrl)) {
                return mtrl;
            }
        }
        return null;
    }

    /**
     * The scan starts just past a random offset and returns the first valid material not yet in
     * this space's history, adding it there. If every valid material is already in the history, it
     * falls back to the one shown least recently.
     */
    private NSXManifestMaterial findNextMaterialInRandom(NSXManifestSpace spc) {
        int size = spc.materials.size();
        if (size <= 0) {
            return null;
        }

        ArrayList<NSXManifestMaterial> banners = mHistoryOfBanners.get(spc.id);
        if (banners == null) {
            banners = new ArrayList<NSXManifestMaterial>();
        }
        NSXManifestMaterial oldest = null;
        // A new Random is created on every call.
        Random randm = new Random();
        int index = randm.nextInt(size);
        for (int cnt = 0; cnt < size; cnt++) {
            index++;
            if (index >= size) {
                index = 0;
            }
            NSXManifestMaterial mtrl = spc.materials.get(index);
            if (!isImageMaterialValidated(mtrl)) {
                continue;
            }
            if (!banners.contains(mtrl)) {
                banners.add(mtrl);
                mHistoryOfBanners.put(spc.id, banners);
                return mtrl;
            } else {
                // A smaller position in the history means the material was shown earlier. Example:
                // with history [A, B, C] and only B and C valid, B (position 1) beats C (position
                // 2).
                if (null == oldest || (banners.lastIndexOf(oldest) > banners.lastIndexOf(mtrl))) {
                    oldest = mtrl;
                }
            }
        }

        // Every valid material has been shown; restart the history with the least recently shown one.
        banners.clear();
        // When no material is valid, oldest stays null, the history is left empty and null is
        // returned.
        if (null != oldest) {
            banners.add(oldest);
        }
        mHistoryOfBanners.put(spc.id, banners);
        return oldest;
    }

    /**
     * Also updates cached states as a side effect. If the material is expired, its image is marked
     * EXPIRED. If it is not expired, an image that was marked EXPIRED goes back to SUCCESS or
     * FAILURE, depending on whether it has a bitmap. An expired material is never valid.
     * Otherwise, it must have a supported image type and pass the age and language check.
     */
    private boolean isImageMaterialValidated(NSXManifestMaterial mtrl) {
        boolean result = false;
        if (isExpired(mtrl)) {
            Image image = mImageCache.get(mtrl.id);
            if (image == null) {
                image = new Image(getUrl(mtrl));
            }
            image.setState(Image.STATE_EXPIRED);
        } else {
            Image image = mImageCache.get(mtrl.id);

            if (image != null && image.getState() == Image.STATE_EXPIRED) {
                if (image.getBitmap() != null) {
                    image.setState(Image.STATE_SUCCESS);
                } else {
                    image.setState(Image.STATE_FAILURE);
                }
            }

            // Stays 0 when the material has neither url nor data.
            int type = 0;
            if (mtrl.url != null) {
                type = mtrl.url.type;
            } else if (mtrl.data != null) {
                type = mtrl.data.type;
            }
            if (NSXManifestMapper.isSupportedImageMaterial(type)) {
                result = isAgeAndLangValidated(mtrl);
            }
        }
        return result;
    }

    /**
     * Country-info and presentation-setting entries carry the id of a material; the entry counts
     * only if that material exists, has not expired and suits the user.
     */
    private boolean isXmlMaterialValidated(int id) {
        boolean result = false;
        NSXManifestMaterial mtrl = findMaterialById(id);

        if (mtrl == null) {
            SolsLog.w("SOLS", this.getClass().getSimpleName() + ":Material id is not found");
        } else if (!isExpired(mtrl)) {
            result = isAgeAndLangValidated(mtrl);
        }
        return result;
    }

    /**
     * An empty country list accepts any user. Age bounds are inclusive. An entry whose age range
     * holds mAge accepts the user: "all" accepts but keeps scanning, and an exact country code
     * accepts and stops. An exact country code whose range excludes mAge rejects and stops,
     * overriding an earlier "all". Example: entries [all 0–99, jp 18–99], mAge 12, country jp
     * gives false.
     */
    private boolean isAgeAndLangValidated(NSXManifestMaterial mtrl) {
        boolean rateResult = false;
        if (mtrl.cntries.size() == 0) {
            rateResult = true;
        } else {
            for (NSXManifestMaterial.Cntry cntry : mtrl.cntries) {
                if (cntry.agelmt <= mAge && mAge <= cntry.uagelmt) {
                    if (cntry.countryCode.equals(ALL)) {
                        rateResult = true;
                    } else if (cntry.countryCode.equals(mCountryCode)) {
                        rateResult = true;
                        break;
                    }
                } else {
                    if (cntry.countryCode.equals(mCountryCode)) {
                        rateResult = false;
                        break;
                    }
                }
            }
        }

        // Language is checked only after the age check passes. It is skipped when the material
        // lists no languages or the conversion gives null. Otherwise the list must contain the
        // converted value or "all".
        String lang = NSXManifestMapper.convertISO639ToNSXValue(mLang, mCountryCode);

        boolean langResult = true;

        if (rateResult == true) {
            if (mtrl.lang.size() > 0 && lang != null) {
                if (!mtrl.lang.contains(lang)) {
                    if (!mtrl.lang.contains(ALL)) {
                        langResult = false;
                    }
                }
            }
        } else {
            langResult = false;
        }
        return langResult;
    }

    /**
     * Loads in rounds: round 0 queues the first material of every supported space, round 1 the
     * second, and so on, so each space's first banner is requested before any space's later ones.
     * A space is marked done once it is unsupported or has run out of materials. Invalid materials
     * are skipped without ending their space. The loop ends when every space is done.
     */
    private void loadAllImage() {
        int spaceSize = mManifestData.spaces.size();
        Set<NSXManifestSpace> alreadLoadedSpace = Collections.newSetFromMap(
                new IdentityHashMap<NSXManifestSpace, Boolean>());
        int index = 0;
        while (alreadLoadedSpace.size() < spaceSize) {
            for (NSXManifestSpace space : mManifestData.spaces) {
                if (!alreadLoadedSpace.contains(space)) {
                    if (NSXManifestMapper.isSupportedImageSpace(
                            mController.getContext(), space.id) && index < space.materials.size()) {
                        NSXManifestMaterial mtrl = space.materials.get(index);
                        if (isImageMaterialValidated(mtrl)) {
                            loadImage(space.id, mtrl);
                        }
                    } else {
                        alreadLoadedSpace.add(space);
                    }
                }
            }
            index++;
        }
    }

    @Override
    public void onImageCompletion(int spcId, int bannerId, Bitmap bitmap, int status) {
        Image image = mImageCache.get(Integer.valueOf(bannerId));

        if (image != null) {
            if (image.getState() == Image.STATE_DOWNLOADING) {
                image.setBitmap(bitmap);
                if (bitmap != null) {
                    image.setState(Image.STATE_SUCCESS);
                } else {
                    image.setState(Image.STATE_FAILURE);
                }
            }
            if (mNotifier != null && mController.isForeground()) {
                mNotifier.notifyUpdate(spcId, bannerId, image);
            }
        }
    }

    /**
     * An image that is already DOWNLOADING is returned without a second request. A new Image
     * enters the cache only when its download is issued. Url materials are sent with type 0 and
     * data materials with type 1 plus their name. Both kinds pass their value to the downloader.
     */
    private Image loadImage(int spcId, NSXManifestMaterial mtrl) {
        Image image = mImageCache.get(mtrl.id);
        Image newImage = null;
        if (image == null) {
            newImage = new Image(getUrl(mtrl));
            image = newImage;
        }
        if (image.getState() != Image.STATE_DOWNLOADING) {
            String url = null;
            int type = 0;
            String name = null;
            if (mtrl.url != null) {
                url = mtrl.url.value;
                type = 0;
            } else if (mtrl.data != null) {
                url = mtrl.data.value;
                type = 1;
                name = mtrl.data.name;
            }
            image.setState(Image.STATE_DOWNLOADING);
            if (newImage != null) {
                mImageCache.put(Integer.valueOf(mtrl.id), newImage);
            }
            mImageDownloader.loadImage(url, name, spcId, mtrl.id, type, mCountryCode);
        }
        return image;
    }

    /**
     * For data materials the name, not the value, becomes the Image URL, and Image.getBitmap uses
     * it as the key for its cache lookup.
     */
    private static String getUrl(NSXManifestMaterial mtrl) {
        String url = null;
        if (mtrl.url != null) {
            url = mtrl.url.value;
        } else if (mtrl.data != null) {
            url = mtrl.data.name;
        }
        return url;
    }

    /**
     * A material counts as expired unless a trusted time is available and falls within
     * from..until, both ends inclusive. A parse failure or a missing time also makes it expired.
     */
    private boolean isExpired(NSXManifestMaterial mtrl) {
        boolean result = true;
        try {
            Date trustedTime = getTrustedTime();
            if (trustedTime != null) {
                if (trustedTime.compareTo(SolsTimeUtils.parse3339(mtrl.from)) >= 0
                        && trustedTime.compareTo(SolsTimeUtils.parse3339(mtrl.until)) <= 0) {
                    result = false;
                }
            }
        } catch (ParseException e) {
            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parse3339 error." + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the target value of the space's current material. It returns null if there is none,
     * or if the cached image for that material is EXPIRED. A material with no cached image still
     * returns its target.
     */
    public String getTagetById(int id) {
        String result = null;

        if (mManifestData != null) {
            Integer mtrId = mCurrentImageTable.get(id);
            if (mtrId != null) {
                Image image = mImageCache.get(mtrId);
                if (image == null || (image.getState() != Image.STATE_EXPIRED)) {
                    NSXManifestSpace spece = findSpaceById(id);
                    if (spece != null) {
                        NSXManifestMaterial material = findMaterialById(spece, mtrId);
                        if (material != null && material.target != null) {
                            result = material.target.value;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Spaces are searched in manifest order, and the first matching material wins.
     */
    private NSXManifestMaterial findMaterialById(int id) {
        if (mManifestData != null) {
            for (NSXManifestSpace space : mManifestData.spaces) {
                NSXManifestMaterial material = findMaterialById(space, Integer.valueOf(id));
                if (material != null) {
                    return material;
                }
            }
        }
        return null;
    }

    /**
     * The == comparison unboxes mtrId, so equal numeric values match regardless of Integer
     * identity.
     */
    private NSXManifestMaterial findMaterialById(NSXManifestSpace spece, Integer mtrId) {
        NSXManifestMaterial material = null;
        for (NSXManifestMaterial currentMaterial : spece.materials) {
            if (currentMaterial.id == mtrId) {
                material = currentMaterial;
                break;
            }
        }
        return material;
    }

    /**
     * Same lookup as getTagetById, but without the EXPIRED check on the cached image.
     */
    public String getTagetTypeById(int id) {
        String result = null;
        if (mManifestData != null) {
            Integer mtrId = mCurrentImageTable.get(id);
            if (mtrId != null) {
                NSXManifestSpace spece = findSpaceById(id);
                if (spece != null) {
                    NSXManifestMaterial material = findMaterialById(spece, mtrId);
                    if (material != null && material.target != null) {
                        result = material.target.type;
                    }
                }
            }
        }
        return result;
    }

    public int getStoreId() {
        int result = DATA_NOT_FOUND;
        if (mManifestData != null) {
            result = mManifestData.stId;
        }
        return result;
    }

    /**
     * Returns 0 when there is no manifest, no country info, no trusted-time flag or time, or an
     * unknown service. For each validated country-info entry with both bounds set, it returns 1 as
     * soon as now lies in the window. Otherwise it returns 2. Entries missing a bound leave the
     * result unchanged. Example: entry windows [past] then [current] give 2, then 1, and the scan
     * stops.
     */
    public int getServiceValidity(int service) {
        int result = 0;
        if (mManifestData == null || mManifestData.cntryInfo == null || mHasTrustedTime != 1) {
            return result;
        }

        Date trustedTime = getTrustedTime();
        if (trustedTime == null) {
            return result;
        }

        switch (service) {
            case 1:
                for (NSXManifestCntryInfoData data : mManifestData.cntryInfo) {
                    if (!isXmlMaterialValidated(data.id)) {
                        continue;
                    }
                    if (data.gameAvailableFrom != null && data.gameAvailableUntil != null) {
                        result = 2;
                        try {
                            Date from = SolsTimeUtils.parse3339(data.gameAvailableFrom);
                            Date until = SolsTimeUtils.parse3339(data.gameAvailableUntil);
                            if (trustedTime.compareTo(from) >= 0 && trustedTime.compareTo(until) <= 0) {
                                result = 1;
                                break;
                            }
                        } catch (ParseException e) {
                            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parce exception" + e.getMessage());
                        }
                    }
                }
                break;
            case 2:
                for (NSXManifestCntryInfoData data : mManifestData.cntryInfo) {
                    if (!isXmlMaterialValidated(data.id)) {
                        continue;
                    }
                    // For video, an entry with laganVideoAvailable false sets 2 and scanning
                    // continues, so a later entry inside its window can still give 1.
                    if (!data.laganVideoAvailable) {
                        result = 2;
                    } else if (data.videoAvailableFrom != null && data.videoAvailableUntil != null) {
                        result = 2;
                        try {
                            Date from = SolsTimeUtils.parse3339(data.videoAvailableFrom);
                            Date until = SolsTimeUtils.parse3339(data.videoAvailableUntil);
                            if (trustedTime.compareTo(from) >= 0 && trustedTime.compareTo(until) <= 0) {
                                result = 1;
                                break;
                            }
                        } catch (ParseException e) {
                            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parce exception" + e.getMessage());
                        }
                    }
                }
                break;
            case 3:
                for (NSXManifestCntryInfoData data : mManifestData.cntryInfo) {
                    if (!isXmlMaterialValidated(data.id)) {
                        continue;
                    }
                    if (data.comicAvailableFrom != null && data.comicAvailableUntil != null) {
                        result = 2;
                        try {
                            Date from = SolsTimeUtils.parse3339(data.comicAvailableFrom);
                            Date until = SolsTimeUtils.parse3339(data.comicAvailableUntil);
                            if (trustedTime.compareTo(from) >= 0 && trustedTime.compareTo(until) <= 0) {
                                result = 1;
                                break;
                            }
                        } catch (ParseException e) {
                            SolsLog.e("SOLS", this.getClass().getSimpleName() + ":parce exception" + e.getMessage());
                        }
                    }
                }
                break;
            default:
                SolsLog.w("SOLS", this.getClass().getSimpleName() + ":Service "
                        + String.valueOf(service) + " does not exist.");
                break;
        }

        return result;
    }

    /**
     * Returns 0 for services other than 1, 2 or 3. Otherwise it starts at 1. Only the first
     * validated country-info entry is used: its rating flag for the service being false gives 2.
     * Without that data, the result stays 1.
     */
    public int getRatingSupport(int service) {
        int result = 0;
        if (service != 1
                && service != 2
                && service != 3) {
            return result;
        }
        result = 1;
        if (mManifestData == null || mManifestData.cntryInfo == null || mHasTrustedTime != 1) {
            return result;
        }

        for (NSXManifestCntryInfoData data : mManifestData.cntryInfo) {
            if (!isXmlMaterialValidated(data.id)) {
                continue;
            }
            boolean ratingSpt = false;
            if (service == 1) {
                ratingSpt = data.gameRating;
            } else if (service == 2) {
                ratingSpt = data.videoRating;
            } else {
                ratingSpt = data.comicRating;
            }
            if (ratingSpt == false) {
                result = 2;
            }
            break;
        }

        return result;
    }

    /**
     * Outside commercial mode, a debug clock takes priority. Otherwise SolsTimeUtils supplies the
     * time. Any exception is logged and null is returned, which callers treat as unknown time.
     */
    protected Date getTrustedTime() {
        Date result = null;
        if (!SolsConfig.commercialMode()) {
            result = DebugModeUtils.getAdClock(mController.getContext());
        }
        if (result == null) {
            try {
                result = mTimeUtils.getTrustedTime(mController.getContext());
            } catch (Exception e) {
                SolsLog.e("SOLS", this.getClass().getSimpleName() + ":Failed to get tursted time."
                        + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Nothing restarts here; later getImage calls reload images whose bitmaps were dropped.
     */
    public void changeToForeground() {
    }

    /**
     * Drops bitmaps but keeps the cache entries, current selections and random history, so
     * rotation picks up where it stopped.
     */
    public void changeToBackground() {
        cancelImageDownload();
        clearImageCache(false);
    }

    private void cancelImageDownload() {
        mImageDownloader.cancel();
    }

    /**
     * setBitmap(null) recycles each bitmap, and FAILURE makes onImageCompletion ignore late
     * results. Entries are removed only when andRemove is true.
     */
    private void clearImageCache(boolean andRemove) {
        synchronized (mImageCache) {
            Collection<Image> imageList = mImageCache.values();
            for (Image image : imageList) {
                image.setBitmap(null);
                image.setState(Image.STATE_FAILURE);
            }
            if (andRemove) {
                mImageCache.clear();
            }
        }
    }

    /**
     * The material id last chosen for the space, or null if none.
     */
    public Integer getCurrentImage(int spaceId) {
        return mCurrentImageTable.get(spaceId);
    }

    public ArrayList<String> getTopCategories() {
        return getCategories(TOP);
    }

    public ArrayList<String> getExcludeCategories() {
        return getCategories(EXCLUDE);
    }

    /**
     * Settings entries are scanned in order, skipping those whose material fails validation. The
     * first element with the requested name returns its panels' categories in order. If nothing
     * matches, an empty list is returned.
     */
    private ArrayList<String> getCategories(String settingName) {
        if (mManifestData != null && mManifestData.presentationSettings != null) {
            for (NSXManifestPresentationSettings settings : mManifestData.presentationSettings) {
                if (!isXmlMaterialValidated(settings.id)) {
                    continue;
                }
                for (NSXManifestPresentationSettings.Element element : settings.elements) {
                    if (element.name.equals(settingName)) {
                        ArrayList<String> result = new ArrayList<String>(element.panels.size());
                        for (NSXManifestPresentationSettings.Panel panel : element.panels) {
                            result.add(panel.category);
                        }
                        return result;
                    }
                }
            }
        }

        return new ArrayList<String>(0);
    }

    /**
     * Called from onImageCompletion when a download ends while the controller is in the
     * foreground.
     */
    public interface ImageUpdateNotifier {
        void notifyUpdate(int spcId, int bannerId, Image image);
    }

    /**
     * An inner, non-static class, so getBitmap can reach the model's mImageRetriever. A new Image
     * starts in FAILURE.
     */
    public class Image {
        public static final int STATE_SUCCESS = 1;
        public static final int STATE_FAILURE = 2;
        public static final int STATE_DOWNLOADING = 3;
        public static final int STATE_EXPIRED = 4;

        private String mUrl;
        private Bitmap mBitmap;
        private int mState = STATE_FAILURE;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * When no bitmap is held, it asks the retriever for one stored under mUrl and keeps
         * whatever comes back, which may still be null.
         */
        public Bitmap getBitmap() {
            if (mBitmap == null) {
                mBitmap = mImageRetriever.getImageBitmapIfCacheExist(mUrl, 0, 0, false);
            }
            return mBitmap;
        }

        /**
         * Recycles the previous bitmap before replacing it, so no one may draw that old bitmap
         * afterwards.
         */
        public void setBitmap(Bitmap bitmap) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = bitmap;
        }

        public int getState() {
            return mState;
        }

        public void setState(int state) {
            mState = state;
        }
    }
}
