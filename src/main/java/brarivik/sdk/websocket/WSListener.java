/*
 * Callbacks through which WSHandler reports handshake completion, messages, disconnects and
 * writability changes, and obtains the URI; WSConnection implements it.
 */
package brarivik.sdk.websocket;

import brarivik.sdk.core.ActionResult;

import java.net.URI;

public interface WSListener {

    void onConnect();

    void onCommonMsg(ActionResult event);

    void onDisconnect();

    URI getCurrentWSUri();

    void onWritable();

    void onUnWritable();
}
