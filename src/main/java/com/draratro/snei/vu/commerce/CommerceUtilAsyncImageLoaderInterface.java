package com.draratro.snei.vu.commerce;

import android.graphics.Bitmap;

/**
 * 0 means success and negative values are errors. LOADRESULT_ERR_UNPROCESS is the value before any
 * load has finished.
 */
interface CommerceUtilAsyncImageLoaderInterface {
	/************************
	 * Loading result codes
	 ************************/
	int		LOADRESULT_OK = 0;
	int		LOADRESULT_ERR_UNPROCESS = -1;
	int		LOADRESULT_ERR_RESPONSE = -2;
	int		LOADRESULT_ERR_TIMEOUT = -3;
	int		LOADRESULT_ERR_SYNTAX = -4;
	int		LOADRESULT_ERR_PROTOCOL = -5;
	int		LOADRESULT_ERR_IO = -6;

	/**
	 * Receive AsyncImageLoader result.
	 * @param result	See the result code.
	 * @param bitmap	null or the thumbnail image.
	 */
	void			asyncImageLoaderResult(int result, Bitmap bitmap);
}
