package vn.tormerex.game.sdk.adapter;

/**
 * One row of the saved accounts list: an account, or the "view more" row (email holds its label).
 */
public class UserAdapterItem {

    public final String id;
    public final String email;
    public final String token;
    public final boolean isViewMore;

    public UserAdapterItem(String id, String email, String token, boolean isViewMore) {
        this.id = id;
        this.email = email;
        this.token = token;
        this.isViewMore = isViewMore;
    }
}
