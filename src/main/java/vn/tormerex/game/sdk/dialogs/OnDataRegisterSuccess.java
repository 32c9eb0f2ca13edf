package vn.tormerex.game.sdk.dialogs;

/**
 * Told after every change of a register form whether all of its fields are valid.
 */
public interface OnDataRegisterSuccess {

    public void checkDataOk();

    public void checkDataFail();
}
