/*
 * Builds error-only AbsServiceInfo results. The one-argument form sets just the error code and
 * leaves the other fields at the Builder defaults, while the three-argument form also sets the
 * HTTP status and MDS error code. SUCCESS and CANCELED are prebuilt instances shared by all
 * callers.
 */
package com.draratro.snei.vu.vuplugin.absmanager;

import com.draratro.snei.vu.vuplugin.VUError;

class AbsServiceInfoCreator {

	static final AbsServiceInfo SUCCESS = createInfo(VUError.SUCCESS);
	static final AbsServiceInfo CANCELED = createInfo(VUError.CANCELED);

	static AbsServiceInfo createInfo(VUError errorCode){
		AbsServiceInfo.Builder builder = new AbsServiceInfo.Builder()
		.setErrorCode(errorCode.code());
		return builder.build();
	}

	static AbsServiceInfo createInfo(VUError vuError, int httpStatus, int mdsErrorCode){

		AbsServiceInfo.Builder builder = new AbsServiceInfo.Builder()
		.setErrorCode(vuError.code())
		.setHttpStatus(httpStatus)
		.setLicenseDownloadMDSErrorCode(mdsErrorCode);

		return builder.build();
	}
}
