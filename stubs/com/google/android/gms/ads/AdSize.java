/*
 * Stand-in for Google's ad SDK, which is not served here: the banner size the app asks for.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
