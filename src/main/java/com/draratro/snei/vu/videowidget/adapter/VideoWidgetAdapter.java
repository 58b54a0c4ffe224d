/*
 * Declares one call that fills a widget's group with fetched data and returns an int status code.
 */
package com.draratro.snei.vu.videowidget.adapter;

import android.content.Context;

import com.draratro.snei.vu.videowidget.VideoWidgetModel;

public interface VideoWidgetAdapter {
    int retrieveData(int widgetId,
                     VideoWidgetModel.VideoWidgetGroup group,
                     Context mContext);
}
