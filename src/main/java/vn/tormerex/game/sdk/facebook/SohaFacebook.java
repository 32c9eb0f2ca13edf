/*
 * Holds one Facebook configuration for the whole process in a static field, replaced by each
 * setConfiguration call.
 */
package vn.tormerex.game.sdk.facebook;

/**
 * Keeps the SDK's Facebook configuration.
 */
public class SohaFacebook {

	private static SohaFacebookConfiguration mConfiguration;

	public static void setConfiguration(SohaFacebookConfiguration configuration) {
		mConfiguration = configuration;
	}

	/**
	 * Null until set.
	 */
	public static SohaFacebookConfiguration getConfiguration() {
		return mConfiguration;
	}
}
