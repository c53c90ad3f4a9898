/*
 * Configures each client socket channel before its WebSocket handshake.
 */
package brarivik.sdk.websocket;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;

/**
 * 客户端 pipeline：HTTP 编解码、聚合握手应答，然后交给 WSHandler
 */
public class WSChannelInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * One listener shared by every channel built here.
     */
    private WSListener listener;

    public WSChannelInitializer(WSListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        // WSHandler comes after the aggregator, so it sees whole HTTP responses of at most 65536
        // bytes; larger ones are rejected.
        ch.pipeline().addLast(new HttpClientCodec(), new HttpObjectAggregator(65536), new WSHandler(listener));
    }
}
