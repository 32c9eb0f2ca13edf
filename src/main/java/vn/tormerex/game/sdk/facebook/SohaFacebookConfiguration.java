package vn.tormerex.game.sdk.facebook;

import com.facebook.SessionDefaultAudience;

/**
 * Facebook settings of the SDK, made with its Builder.
 */
public class SohaFacebookConfiguration {

	private final String mAppId;

	private SohaFacebookConfiguration(Builder builder) {
		mAppId = builder.mAppId;
	}

	public String getAppId() {
		return mAppId;
	}

	/**
	 * Only the app id is kept; the SDK sets the namespace, permissions and audience, which nothing here reads.
	 */
	public static class Builder {

		private String mAppId;

		public Builder setAppId(String appId) {
			mAppId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			return this;
		}

		public Builder setPermissions(Permissions[] permissions) {
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public SohaFacebookConfiguration build() {
			return new SohaFacebookConfiguration(this);
		}
	}
}
