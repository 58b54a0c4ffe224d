/*
 * Chooses the output creator for a widget's theme. Only STOREFRONT yields a VideoWidgetRSSCreator
 * built from the model and context; ANY, or a null theme or context, returns null after a log
 * line, so callers must handle null.
 */
package com.draratro.snei.vu.videowidget;

import android.content.Context;

import com.draratro.snei.vu.videowidget.outputcreator.VideoWidgetOutputCreator;
import com.draratro.snei.vu.videowidget.outputcreator.VideoWidgetRSSCreator;

/**
 * 
 * VideoWidgetThemeConfig determines the different appearance for different themes/
 *
 */
public class VideoWidgetThemeConfig {
    
    public enum WidgetTheme {
        STOREFRONT, 
        ANY
    }
    
    public static VideoWidgetOutputCreator createOutputMgr(WidgetTheme widgetTheme,
                                                  int id, 
                                                  VideoWidgetModel model, 
                                                  Context context) {
        VideoWidgetOutputCreator ret = null;
        if (widgetTheme == null || context == null) {
            VideoWidgetLog.w("SOLS", 
                    "VideoWidgetThemeConfig:" + "createOutputMgr: parameter null");
            return ret;
        } 
        
        switch(widgetTheme) {
        case STOREFRONT:

                ret = new VideoWidgetRSSCreator(model, context);
            break;
        default:
            VideoWidgetLog.w("SOLS", 
                    "VideoWidgetThemeConfig:" + "createOutputMgr: unknown case");
            break;
        }
        
        return ret;
    }
}
