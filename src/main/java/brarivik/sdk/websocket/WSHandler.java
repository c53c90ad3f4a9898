/*
 * Netty inbound handler that performs the WebSocket client handshake and turns channel events into
 * WSListener calls. channelActive sends the handshake request; the first inbound message completes
 * it and triggers onConnect. Later text frames are parsed from JSON into ActionResult and
 * forwarded through onCommonMsg. Channel loss and caught exceptions are forwarded as ActionResult
 * objects tagged "inactive" and "exception", and writability changes drive the listener's send
 * gate.
 */
package brarivik.sdk.websocket;

import com.alibaba.fastjson.JSONObject;

import brarivik.sdk.core.ActionResult;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.UnsupportedMessageTypeException;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;

public class WSHandler extends SimpleChannelInboundHandler<Object> {
    private WSListener listener;
    private WebSocketClientHandshaker handshaker;

    public WSHandler(WSListener wsListener) {
        this.listener = wsListener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();
        // Ignores input that arrives before channelActive has created the handshaker.
        if(handshaker == null){
            return;
        }
        if(!handshaker.isHandshakeComplete()){
            // While the handshake is pending, the inbound message is expected to be the HTTP
            // upgrade response.
            handshaker.finishHandshake(ch, (FullHttpResponse)msg);
            listener.onConnect();
        }else if(msg instanceof WebSocketFrame){
            WebSocketFrame frame = (WebSocketFrame)msg;
            // Ping, pong and continuation frames match no branch and are dropped.
            if(frame instanceof CloseWebSocketFrame){
                Logging.info("WebSocket Client received closing");
                ch.close();
            }else if(frame instanceof BinaryWebSocketFrame){
                // Netty routes this exception to exceptionCaught below, which reports it to the
                // listener as an exception action.
                throw new UnsupportedMessageTypeException("currently can't read byte data from server!");
            }else if(frame instanceof TextWebSocketFrame){
                String content = ((TextWebSocketFrame)frame).text();
                ActionResult event = new ActionResult();
                try{
                    // If parsing fails, the empty ActionResult created above is forwarded, and its
                    // null action makes WSConnection treat it as an ordinary message.
                    event = JSONObject.parseObject(content, ActionResult.class);
                }catch(Exception e){
                    Logging.info("can't parse result to RecResultEvent!Content is:"+ content);
                }
                if(listener != null){
                    listener.onCommonMsg(event);
                }
            }
        }
    }

    /**
     * Does not call super, so the exception is not passed on to later handlers.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Logging.info("catch exception, ChannelHandlerContext close!"+cause.toString());
        if(listener != null){
            ActionResult event = new ActionResult();
            event.action = "exception";
            event.content = cause.getMessage();
            listener.onCommonMsg(event);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Version 13 handshake with no subprotocol, extensions disallowed and no extra headers,
        // using the URI stored by WSConnection.connect.
        handshaker = WebSocketClientHandshakerFactory.newHandshaker(listener.getCurrentWSUri(), WebSocketVersion.V13, null, false, new DefaultHttpHeaders());
        handshaker.handshake(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if(listener != null){
            ActionResult res = new ActionResult();
            res.action =  "inactive";
            listener.onCommonMsg(res);
        }
        // Notifies the listener first, then passes inactivity on to later handlers.
        super.channelInactive(ctx);
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        // Maps Netty's writability flag onto the listener's permit release and take.
        if(ctx.channel().isWritable()){
            listener.onWritable();
        }else{
            listener.onUnWritable();
        }
        ctx.fireChannelWritabilityChanged();
    }

}
