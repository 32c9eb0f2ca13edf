package vn.tormerex.game.sdk.facebook;

/**
 * Facebook permissions the SDK can ask for, each with its permission string.
 */
public enum Permissions {
	PUBLISH_ACTION("publish_actions"),
	PUBLIC_PROFILE("public_profile"),
	EMAIL("email"),
	USER_PHOTOS("user_photos"),
	USER_BIRTHDAY("user_birthday"),
	USER_LOCATION("user_location"),
	PUBLISH_STREAM("publish_stream");

	private final String mValue;

	Permissions(String value) {
		mValue = value;
	}

	/**
	 * The permission string Facebook knows.
	 */
	public String getValue() {
		return mValue;
	}
}
