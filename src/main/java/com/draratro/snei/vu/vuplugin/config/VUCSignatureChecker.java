/*
 * Reports whether the app's own package carries a signing certificate whose character form
 * contains a fixed hex fragment.
 */
package com.draratro.snei.vu.vuplugin.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.draratro.snei.vu.vuplugin.Logger;

public class VUCSignatureChecker {
	/*
	 * LIVE signature dump.
	 */
	private final static String LIVE_SIGNATURE_DUMP = 
"da308202c2a00302010202044ffffc38300d06092a864886f70d01010505003081ae310b3009060355040";

	public static boolean isSignedAsLiveApk( Context context ) {
		boolean res = false;
		Signature sigs[] = getPackageSignatures( context );
		if( sigs != null ) {
			for( Signature s : sigs ) {
				// Returns on the first match. A warning is logged for each signature checked
				// before a match, or for every signature when none matches.
				if( s.toCharsString().contains( LIVE_SIGNATURE_DUMP ) ) {
					return true;
				}
				Logger.w( "VUCSignatureChecker#isSignedAsLiveApk: Not Live signature." );
			}
		}
		
		return res;
	}
	
	private static Signature[] getPackageSignatures( Context context ) {
		Signature ss[] = null;
		// An unknown package name leaves the result null, which isSignedAsLiveApk treats as not
		// signed live.
		try {
			String pkgName = context.getApplicationInfo().packageName;
			PackageInfo pi = context.getPackageManager().getPackageInfo( pkgName, PackageManager.GET_SIGNATURES );
			ss = pi.signatures;
		}
		catch( PackageManager.NameNotFoundException e ) {
			/* No OP */
		}
		return ss;
	}
	
}
