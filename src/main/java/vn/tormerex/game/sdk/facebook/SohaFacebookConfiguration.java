package vn.tormerex.game.sdk.facebook;

import com.facebook.SessionDefaultAudience;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook settings of the SDK, made with its Builder.
 */
public class SohaFacebookConfiguration {

	private final String mAppId;
	private final String mNamespace;
	private final Permissions[] mPermissions;
	private final SessionDefaultAudience mDefaultAudience;

	private SohaFacebookConfiguration(Builder builder) {
		mAppId 				= builder.mAppId;
		mNamespace 			= builder.mNamespace;
		mPermissions 		= builder.mPermissions == null ? new Permissions[0] : builder.mPermissions.clone();
		mDefaultAudience 	= builder.mDefaultAudience;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getNamespace() {
		return mNamespace;
	}

	/**
	 * The permission strings, in the order given to the builder.
	 */
	public List<String> getPermissions() {
		List<String> list = new ArrayList<String>();
		for (Permissions permission : mPermissions) {
			list.add(permission.getValue());
		}
		return list;
	}

	public SessionDefaultAudience getDefaultAudience() {
		return mDefaultAudience;
	}

	public static class Builder {

		private String mAppId;
		private String mNamespace;
		private Permissions[] mPermissions;
		private SessionDefaultAudience mDefaultAudience;

		public Builder setAppId(String appId) {
			mAppId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			mNamespace = namespace;
			return this;
		}

		public Builder setPermissions(Permissions[] permissions) {
			mPermissions = permissions;
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
			mDefaultAudience = defaultAudience;
			return this;
		}

		public SohaFacebookConfiguration build() {
			return new SohaFacebookConfiguration(this);
		}
	}
}
