/* Stand-in for afinal's FinalBitmap (net.tsz.afinal): the app only calls create(Context) and drops the result;
 * its images go through universal-image-loader. */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}
}
