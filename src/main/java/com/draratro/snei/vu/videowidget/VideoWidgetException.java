/*
 * Checked exception with a message only, thrown by VideoWidgetGroup.addData.
 */
package com.draratro.snei.vu.videowidget;

public class VideoWidgetException extends Exception {

	private static final long serialVersionUID = 7182490642164763618L;

	public VideoWidgetException(String message) {
		super(message);
	}

}
