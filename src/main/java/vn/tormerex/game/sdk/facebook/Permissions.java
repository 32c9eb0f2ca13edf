package vn.tormerex.game.sdk.facebook;

/**
 * Facebook permissions the SDK can ask for.
 */
public enum Permissions {
	PUBLISH_ACTION,
	PUBLIC_PROFILE,
	EMAIL,
	USER_PHOTOS,
	USER_BIRTHDAY,
	USER_LOCATION,
	PUBLISH_STREAM;
}
