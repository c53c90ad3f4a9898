/*
 * Raw socket callbacks; the client wraps each into a BrarivikEvent before forwarding it.
 */
package brarivik.sdk.core;

public interface BrarivikListenerWS {

	void onSessionMessage(ActionResult event);

	void onSessionError(ActionResult event);

	void onSessionClose(ActionResult event);
}
