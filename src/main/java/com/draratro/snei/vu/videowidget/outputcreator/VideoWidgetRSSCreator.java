/*
 * Writes the model's current slide data as an RSS 2.0 XML file in the app's private files
 * directory, doing the work on a background HandlerThread. The constructor checks its arguments
 * and installs a layout of one slide with one remote group into the model through
 * configureOutputSchema. getOutput starts the worker on first use and posts the requested variant
 * as a message. It then sets mCurrentVariant to a pending marker and returns null at once. On the
 * worker, doGetOutput deletes the feed, writes it, or only records the variant. It does so only
 * when the model has data, is enabled, and its availability can be acquired. Callers learn the
 * outcome by polling getCurrentVariant, because the file and mCurrentVariant are the only results.
 */
package com.draratro.snei.vu.videowidget.outputcreator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.videowidget.VideoWidgetConstants;
import com.draratro.snei.vu.videowidget.VideoWidgetException;
import com.draratro.snei.vu.videowidget.VideoWidgetLog;
import com.draratro.snei.vu.videowidget.VideoWidgetModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class VideoWidgetRSSCreator implements VideoWidgetOutputCreator {
    private final VideoWidgetModel mModel;
    
    private final Context mContext;
    
    /**
     * Last variant the worker finished, or the pending marker 400999 set by getOutput; volatile
     * because the worker thread writes it while other threads read it through getCurrentVariant.
     */
    private volatile int mCurrentVariant = 400001;
    
    /**
     * Return codes of createRssFeed only; doGetOutput maps them onto mCurrentVariant.
     */
    protected static final int RESULT_SUCCESS = 0;
    
    protected static final int RESULT_ERROR = 1;
    
    private static final String WORKING_THREAD_NAME = "rss-worker";
    
    /**
     * Created lazily by the first getOutput call; nothing in this class stops the thread.
     */
    private HandlerThread mWorkingThread = null;
    
    /**
     * Stays null if the worker's looper came back null, in which case getOutput posts nothing and
     * leaves mCurrentVariant unchanged.
     */
    private Handler mLocalHandler = null;
    
    /**
     * Single file name under getFilesDir shared by rSSFileExists, deleteRssFeed and createRssFeed,
     * so every write replaces the previous feed.
     */
    private static final String RssFeedName = "SemcSnpFeed.xml";
    
    private static final String RSS_PARAM_RSSVERSION = "2.0";

    private static final String RSS_PARAM_GENERATOR = "";

    private static final String RSS_PARAM_DOCS = "http://validator.w3.org/feed/docs/rss2.html";

    private static final String RSS_TAG_RSS = "rss";

    private static final String RSS_TAG_CHANNEL = "channel";

    private static final String RSS_TAG_TITLE = "title";

    private static final String RSS_TAG_DESCRIPTION = "description";

    private static final String RSS_TAG_LINK = "link";

    private static final String RSS_TAG_PUBDATA = "pubDate";

    private static final String RSS_TAG_DOCS = "docs";

    private static final String RSS_TAG_GENERATOR = "generator";

    private static final String RSS_TAG_ITEM = "item";

    private static final String RSS_TAG_GUID = "guid";

    private static final String RSS_TAG_ENCLOSURE = "enclosure";

    private static final String RSS_ATTRIBUTE_VERSION = "version";

    private static final String RSS_ATTRIBUTE_LENGTH = "length";

    private static final String RSS_ATTRIBUTE_TYPE = "type";

    private static final String RSS_ATTRIBUTE_URL = "url";

    private static final String RSS_PARAM_TYPE_PNG = "image/png";

    private static final String RSS_PARAM_TYPE_JPG = "image/jpeg";
    
    /**
     * Layout of the model: one slide, holding one group at index 0; the seeds and the limits 15
     * and 30 are passed unchanged to the VideoWidgetGroup constructor.
     */
    private static final int SLIDE_NUMBER = 1;
    
    private static final int SILDE_1_INDEX = 0;
    
    private static final int SLIDE_1_GROUP_NUMBER = 1;
    
    private static final int SLIDE_1_CLOUD_GROUP_INDEX = 0;
    
    private static final int[] SLIDE_1_REMOTE_GROUP_SEEDS = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
        
    };
    
    private static final int SLIDE_1_REMOTE_GROUP_MIN_LIMIT = 15;

    private static final int SLIDE_1_REMOTE_GROUP_MAX_LIMIT = 30;

    
    private static final String LINK_SCHEME = "snpwidget";

    /**
     * Compared with endsWith, which is case-sensitive, so a URL ending in ".png" in lower case
     * gets no type attribute.
     */
    private static final String IMAGEURL_SUFFIX_PNG = "PNG";

    private static final String IMAGEURL_SUFFIX_JPG = "JPG";
    
    public VideoWidgetRSSCreator(VideoWidgetModel model, Context context) {

        // Both arguments are required; configureOutputSchema and every later call use them without
        // null checks.
        if(model == null || context == null) {
            throw new IllegalArgumentException("Null Argument Passed to VideoWidgetRSSCreator");
        }
        
        mContext = context;
        mModel = model;
        // Installs the layout at construction, so the model holds it before any getOutput call.
        configureOutputSchema();
    }
    
    public void configureOutputSchema () {
        VideoWidgetLog.d("SOLS", getClass().getSimpleName() + ":configureOutputSchema");
        
        List<VideoWidgetModel.VideoWidgetSlide> slideList = (List<VideoWidgetModel.VideoWidgetSlide>) new LinkedList<VideoWidgetModel.VideoWidgetSlide>();

        // Runs once because SLIDE_NUMBER is 1; the index checks choose which layout each slide
        // receives.
        for (int slides = 0; slides < SLIDE_NUMBER; slides++) {
            if (slides == SILDE_1_INDEX) {
                VideoWidgetModel.VideoWidgetSlide slide = new VideoWidgetModel.VideoWidgetSlide();

                List<VideoWidgetModel.VideoWidgetGroup> groupList = (List<VideoWidgetModel.VideoWidgetGroup>) new LinkedList<VideoWidgetModel.VideoWidgetGroup>();

                for (int groups = 0; groups < SLIDE_1_GROUP_NUMBER; groups++) {

                    if (groups == SLIDE_1_CLOUD_GROUP_INDEX) {
                        // The only group is a REMOTE group with the NAME_WITH_DESCRIPTION data
                        // variant, which is the one variant writeRssFromModel turns into items.
                        groupList.add(new VideoWidgetModel.VideoWidgetGroup(
                                VideoWidgetConstants.WidgetRetrievingMethod.REMOTE, SLIDE_1_REMOTE_GROUP_SEEDS,
                                SLIDE_1_REMOTE_GROUP_MIN_LIMIT, SLIDE_1_REMOTE_GROUP_MAX_LIMIT,
                                VideoWidgetModel.VideoWidgetGroup.DATA_VARIANT.NAME_WITH_DESCRIPTION));
                    }
                }
                slide.clearAndSetNewGroups(groupList);
                slideList.add(slide);

                // Inside the slide branch, so the model's slides are replaced right after slide 1
                // is added; with one slide this happens once.
                mModel.clearAndSetNewSlides(slideList);
            }
        }
    }
    
    public Object getOutput(int variant) {
        VideoWidgetLog.d("SOLS", getClass().getSimpleName() + ":getOutput : getting variant : " + variant );
        
        // Runs on the caller's thread; only the later message handling moves to the worker.
        setupWorkingThreadIfNecessary();
        
        // Send the message to handler to process
        if(mLocalHandler != null) {
            // The variant travels in msg.what, and doHandleMessages hands it back to doGetOutput
            // on the worker.
            Message msg = mLocalHandler.obtainMessage(variant);
            // Set before sending so a poller sees 400999 until the worker stores a result. If the
            // worker skips the request, the value stays 400999. Skips happen when the model lacks
            // data, when it is disabled, or when availability is taken and the variant is not
            // 400002 with an existing file.
            mCurrentVariant = 400999;
            msg.sendToTarget();
        }
        
        // Null is returned as the output to this is RSSFeed and will be returned in Asynchronous fashion
        return null;
    }

    public int getCurrentVariant() {
        return mCurrentVariant;
    }
    
    /**
     * Called by the worker's Handler for each message, in send order.
     */
    protected void doHandleMessages(Message msg) {
        doGetOutput(msg.what);
    }
    
    /**
     * ret is never assigned, so this always returns null; its effects are the file and
     * mCurrentVariant.
     */
    private Object doGetOutput(int variant) {
        VideoWidgetLog.d("SOLS", getClass().getSimpleName() + ":doGetOutput : getting variant : " + variant );
        
        Object ret = null;
        
        // Only HAVE_DATA_DIRTY or HAVE_DATA_CLEAN with the model enabled lets any variant run;
        // otherwise nothing changes.
        if ((mModel.getState() == VideoWidgetModel.ModelState.HAVE_DATA_DIRTY
                || mModel.getState() == VideoWidgetModel.ModelState.HAVE_DATA_CLEAN)
                && mModel.isEnabled()) {
            
            // When availability cannot be taken, no file is touched; for variant 400002 a feed
            // left by an earlier run is reported as ready instead.
            if (!mModel.getAvailablity().tryAcquire()) {
                if (variant == 400002) {
                    if (rSSFileExists()) {
                        mCurrentVariant = 400002;
                    }
                }
            } else {
                switch (variant) {
                case 400001:
                    deleteRssFeed();
                    mCurrentVariant = 400001;
                    break;
                case 400002:
                    // The state becomes HAVE_DATA_CLEAN on both outcomes, so only mCurrentVariant
                    // tells success (400002) from failure (400001).
                    if (createRssFeed() == RESULT_SUCCESS) {
                        mModel.setState(VideoWidgetModel.ModelState.HAVE_DATA_CLEAN);
                        mCurrentVariant = 400002;
                    } else {
                        mModel.setState(VideoWidgetModel.ModelState.HAVE_DATA_CLEAN);
                        mCurrentVariant = 400001;
                    }
                    break;
                case 400003:
                    mCurrentVariant = 400003;
                    break;
                // Unknown variants only log, leaving mCurrentVariant at 400999 from getOutput.
                default:
                    VideoWidgetLog.d("SOLS", getClass().getSimpleName() + ":getOutput: Wrong option");
                    break;
                }
                // Every switch branch falls through to this release, and createRssFeed catches its
                // own exceptions, so a failed write still frees availability.
                mModel.getAvailablity().release();
            }
        }
        return ret;
    }

    private boolean rSSFileExists() {
        boolean ret = false;
        
        String dir = mContext.getFilesDir().getAbsolutePath();
        File file = new File(dir, RssFeedName);
        if(file.exists()) {
            ret = true;
        }
        
        return ret;
    }

    private void deleteRssFeed() {
        String dir = mContext.getFilesDir().getAbsolutePath();
        File fileToDelete = new File(dir, RssFeedName);
        // File.delete also returns false when no file exists, so deleting a missing feed registers
        // it for removal at VM exit.
        if(!fileToDelete.delete()) {
            fileToDelete.deleteOnExit();
        }
    }
    
    private int createRssFeed() {
        int ret = RESULT_ERROR;
        FileOutputStream outputStream = null;
        
        try {
            // Opening the file truncates any earlier feed, so a failure later in this block leaves
            // a partial file, which the catch block deletes.
            outputStream = mContext.openFileOutput(RssFeedName, Context.MODE_WORLD_READABLE);
            XmlSerializer serializer = Xml.newSerializer();

            // Locale.US keeps weekday and month names in English on every device; the time is
            // written as six digits with no separators.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE dd MMM yy HHmmss z",
                    Locale.US);
            String date = dateFormatter.format(new Date());

            serializer.setOutput(outputStream, "UTF-8");
            // startRss opens rss and channel, the channel fields and items follow, and endRss
            // closes them in reverse; reordering these calls makes the serializer throw or produce
            // malformed XML.
            startRss(serializer);
            String serviceName = mContext.getResources()
                    .getString(R.string.sols_strings_psv_app_name_txt);

            writeXmlLine(serializer, "", RSS_TAG_TITLE, serviceName);
            writeXmlLine(serializer, "", RSS_TAG_DESCRIPTION, serviceName);
            writeXmlLine(serializer, "", RSS_TAG_PUBDATA, date);
            writeXmlLine(serializer, "", RSS_TAG_DOCS, RSS_PARAM_DOCS);
            writeXmlLine(serializer, "", RSS_TAG_GENERATOR, RSS_PARAM_GENERATOR);

            // Throws VideoWidgetException when the group has no data; the catch below turns that
            // into RESULT_ERROR and removes the file.
            writeRssFromModel(serializer);

            endRss(serializer);
            outputStream.flush();
            outputStream.close();
            
            // Reached only after the stream is flushed and closed, so success means the whole
            // document is on disk.
            ret = RESULT_SUCCESS;

        } catch (Exception e) {
            // Catches every Exception, including serializer, resource lookup and
            // VideoWidgetException failures, so none reaches the worker thread.
            VideoWidgetLog.w("SOLS", getClass().getSimpleName() + ":createRssFeed: Exception(1) catched: " + e.getMessage());

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e1) {
                    VideoWidgetLog.w("SOLS", getClass().getSimpleName() + ":createRssFeed: Exception(2) catched: " + e.getMessage());
                }
            }

            // Removes the partial file, so rSSFileExists cannot later report a broken feed as
            // ready.
            deleteRssFeed();
        }
        
        return ret;
    }
    
    private void writeRssFromModel(XmlSerializer serializer) throws IllegalArgumentException,
            IllegalStateException, IOException, VideoWidgetException {

        // Only slide index 0 produces items; any other index leaves an empty channel, which still
        // counts as success.
        int currentSlideIndex = mModel.getCurrentSlideIndex();
        
        if (currentSlideIndex == SILDE_1_INDEX) {
            VideoWidgetModel.VideoWidgetSlide currentSlide = mModel.getCurrentSlide();
            if (currentSlide != null) {
                // SLIDE_1_GROUP_NUMBER - 1 is 0, the single group set up by configureOutputSchema.
                VideoWidgetModel.VideoWidgetGroup group = currentSlide.getGroup(SLIDE_1_GROUP_NUMBER - 1);
               if(group != null && group.getDataVariant() == VideoWidgetModel.VideoWidgetGroup.DATA_VARIANT.NAME_WITH_DESCRIPTION) {
                    int dataNumber = group.getDataNumber();
                    // A missing slide or a group with another data variant gives an empty channel
                    // and success; only an empty NAME_WITH_DESCRIPTION group is an error.
                    if(dataNumber == 0) {
                        throw new VideoWidgetException("No data found for RSS output.");
                    } else {
                        for(int i = 0 ; i< dataNumber ; i++) {
                            // Items with missing fields are dropped one by one in writeOneItem, so
                            // a feed may have fewer items than dataNumber, or none.
                            writeOneItem(group.getData(i), serializer);
                        }
                    }
               }
            }
        }
    }
    
    private void writeOneItem(Bundle data, XmlSerializer serializer) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // A null bundle, or any of the four fields null or empty, skips the item silently.
        if(data != null) {
            String title = data.getString("databundle_title");
            String description = data.getString("databundle_description");
            String id = data.getString("databundle_id");
            String imageUrl = data.getString("databundle_imageuri");
            
            if (title != null && description != null && id != null && imageUrl != null
                    && title.length() != 0 && description.length() != 0 && id.length() != 0
                    && imageUrl.length() != 0) {
                final StringBuilder link = new StringBuilder();

                link.append(LINK_SCHEME);
                link.append("://");
                link.append(id);
                
                serializer.startTag("", RSS_TAG_ITEM);
                serializer.text("\n");
                writeXmlLine(serializer, "", RSS_TAG_TITLE, title);
                writeXmlLine(serializer, "", RSS_TAG_DESCRIPTION, description);
                writeXmlLine(serializer, "", RSS_TAG_LINK, link.toString());
                // The guid reuses the link, so items are unique only as far as their ids are.
                writeXmlLine(serializer, "", RSS_TAG_GUID, link.toString());

                serializer.startTag("", RSS_TAG_ENCLOSURE);
                serializer.attribute("", RSS_ATTRIBUTE_URL, imageUrl);
                serializer.attribute("", RSS_ATTRIBUTE_LENGTH, "1"); // Filesize in byte.
                                                                     // 'Invalid' value
                if(imageUrl.endsWith(IMAGEURL_SUFFIX_PNG)){
                    serializer.attribute("", RSS_ATTRIBUTE_TYPE, RSS_PARAM_TYPE_PNG);
                } else if(imageUrl.endsWith(IMAGEURL_SUFFIX_JPG)) {
                    serializer.attribute("", RSS_ATTRIBUTE_TYPE, RSS_PARAM_TYPE_JPG);
                }
                
                serializer.endTag("", RSS_TAG_ENCLOSURE);
                serializer.text("\n");
                serializer.endTag("", RSS_TAG_ITEM);
                serializer.text("\n");
            }
        }
    }

    private void startRss(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // The second argument makes the XML declaration carry standalone="yes".
        serializer.startDocument("UTF-8", true);
        serializer.text("\n");
        serializer.startTag("", RSS_TAG_RSS);
        serializer.attribute("", RSS_ATTRIBUTE_VERSION, RSS_PARAM_RSSVERSION);
        serializer.text("\n");
        serializer.startTag("", RSS_TAG_CHANNEL);
        serializer.text("\n");
    }

    private void endRss(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.endTag("", RSS_TAG_CHANNEL);
        serializer.text("\n");
        serializer.endTag("", RSS_TAG_RSS);
        serializer.text("\n");
        serializer.endDocument();
    }

    private void writeXmlLine(XmlSerializer serializer, String namespace, String tag,
            String text) throws IllegalArgumentException, IllegalStateException, IOException {
        // Writes one element with text content, followed by a newline

        serializer.startTag(namespace, tag);
        serializer.text(text);
        serializer.endTag(namespace, tag);
        serializer.text("\n");
    }

    private void setupWorkingThreadIfNecessary() {
        if(mWorkingThread == null) {
            // Checked and assigned without locking, so it is set up for a single caller thread.
            mWorkingThread = new HandlerThread(WORKING_THREAD_NAME);
            mWorkingThread.start();
            
            // HandlerThread.getLooper waits until the thread has its looper and returns null only
            // if the thread is not alive.
            Looper looper = mWorkingThread.getLooper();
            if(looper != null) {
                // Bound to the worker's looper, so doHandleMessages and everything under it run on
                // rss-worker one message at a time.
                mLocalHandler = new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        doHandleMessages(msg);
                    }
                };
            } else {
                // mWorkingThread is already set, so later calls do not retry and mLocalHandler
                // stays null.
                VideoWidgetLog.w("SOLS", getClass().getSimpleName() + ":setupWorkingThread: WorkingThread looper is null");
            }
        }
    }

}
