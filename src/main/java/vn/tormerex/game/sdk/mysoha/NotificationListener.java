package vn.tormerex.game.sdk.mysoha;

/**
 * Receives the user's notification count from SohaSDK.registerNotificationListener.
 */
public interface NotificationListener {
	public void onCounter(int counter);
}
