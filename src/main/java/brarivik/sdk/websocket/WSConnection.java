/*
 * Owns one Netty WebSocket client channel: connect starts it on a background thread and waits
 * until the handshake completes or the timeout passes. WSHandler reports events through the
 * WSListener callbacks here, which route them to the BrarivikListenerWS given to connect. Outgoing
 * text and binary frames pass through a one-permit semaphore that onUnWritable takes and
 * onWritable returns, so senders on other threads block while the outbound buffer is full. Losing
 * or closing the channel shuts down the event loop group.
 */
package brarivik.sdk.websocket;

import brarivik.sdk.core.ActionResult;
import brarivik.sdk.core.BrarivikListenerWS;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class WSConnection implements WSListener{

    private static final String INACTIVE = "inactive";
    private static final String EXCEPTION = "exception";

    private Channel channel;
    private BrarivikListenerWS listener;
    private URI wsUri;
    private Thread connectThread;
    private CountDownLatch syncLatch;
    private NioEventLoopGroup workGroup;
    private static final int DEFAULT_CONNECTTIMEOUTTIME = 10;
    private final Bootstrap bootstrap;

    /**
     * One permit, held by the event loop while the channel is unwritable and briefly by each
     * sending thread.
     */
    private Semaphore semaphore = new Semaphore(1);

    public WSConnection(){
        bootstrap = new Bootstrap();
        workGroup = new NioEventLoopGroup();
        bootstrap.group(workGroup);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        // Passes this object as the WSListener, so handler events come back to the callbacks
        // below.
        bootstrap.handler(new WSChannelInitializer(this));
    }

    public boolean connect(final URI wsUri, final int connectTimeoutTime, final BrarivikListenerWS listener) throws Exception{
        this.setListener(listener);
        this.setWsUri(wsUri);
        // Counted down by onConnect after the handshake, which decides connect's return value.
        syncLatch = new CountDownLatch(1);
        // 地址未写端口时使用 ws/wss 的默认端口
        final int port = wsUri.getPort() != -1 ? wsUri.getPort() : ("wss".equalsIgnoreCase(wsUri.getScheme()) ? 443 : 80);
        // The thread blocks on the connect and then on the channel's close, so it lives as long as
        // the connection, and its finally shuts everything down.
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChannelFuture future = bootstrap.connect(wsUri.getHost(),port);
                    channel = future.channel();
                    future.sync();
                    channel.closeFuture().sync();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(listener != null){
                        ActionResult event = new ActionResult();
                        event.content = String.format("can't connect to host:%s ,port:%d",wsUri.getHost(),port);
                        listener.onSessionError(event);
                    }
                } finally {
                    closeConnection();
                }
            }
        });
        connectThread.start();
        // Returns false if the handshake has not completed in time, with zero or less meaning 10
        // seconds; a failed connect is reported through onSessionError rather than thrown here.
        return syncLatch.await(connectTimeoutTime > 0? connectTimeoutTime: DEFAULT_CONNECTTIMEOUTTIME, TimeUnit.SECONDS);
    }



    public boolean sendMessage(String msg){
        return checkAndSendData(msg);
    }


    /**
     * @return true 发送成功 false 发送失败
     */
    public boolean sendMessage(byte[] msg, int offset, int len){
        int length = msg.length;
        if(offset < 0 || offset >= length || len <= 0 ){//offset 和 len参数本身错误
            Logging.info("no aviable send msg!");
            return false;
        }else if(offset == 0 && len >= length){
            return checkAndSendData(msg);
        }else{
            // For a 10-byte array, offset 4 and len 10 clamp to bytes 4 to 9, a 6-byte copy;
            // offset 0 with len of at least 10 sends the array itself without copying.
            int max = offset+len>length? length:offset+len;
            byte[] sendBuf = new byte[max-offset];
            for(int i = offset; i < max; i++){
                sendBuf[i-offset] = msg[i];
            }
            return checkAndSendData(sendBuf);
        }
    }


    public boolean sendMessage(byte[] msg){
        return checkAndSendData(msg);
    }

    /**
     * writeAndFlush is asynchronous, so true only means the frame was queued; byte arrays are
     * copied into a binary frame, strings become a text frame, and any other type is sent as
     * nothing yet still returns true.
     */
    private boolean checkAndSendData(Object msg){
        // I/O 线程（如回调中发送）不等待信号量：只有它自己能在 onWritable 中释放
        boolean inEventLoop = channel.eventLoop().inEventLoop();
        try {
            // Blocks while onUnWritable holds the permit; it is given back as soon as the write is
            // queued.
            if(!inEventLoop) semaphore.acquire(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        if(msg instanceof byte[]){
            byte[] byteArray = (byte[]) msg;
            channel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.copiedBuffer(byteArray)));
        }else if(msg instanceof String){
            channel.writeAndFlush(new TextWebSocketFrame(msg.toString()));
        }
        if(!inEventLoop) semaphore.release();
        return true;
    }

    /**
     * Runs from the connect thread's finally and from onDisconnect, and shuts down the group
     * created in the constructor.
     */
    public void closeConnection(){
        if(channel != null){
            channel.close();
        }
        workGroup.shutdownGracefully();
    }

    public BrarivikListenerWS getListener() {
        return listener;
    }

    public void setListener(BrarivikListenerWS listener) {
        this.listener = listener;
    }

    public URI getWsUri() {
        return wsUri;
    }

    public void setWsUri(URI wsUri) {
        this.wsUri = wsUri;
    }

    @Override
    public void onConnect() {
        // Only an active channel releases connect; WSHandler calls this right after finishing the
        // handshake.
        if(channel.isActive())
            syncLatch.countDown();
    }

    @Override
    public void onCommonMsg(ActionResult event) {
        // These action strings match the ones WSHandler sets in channelInactive and
        // exceptionCaught; a server message with a null or any other action goes to
        // onSessionMessage.
        if(INACTIVE.equals(event.action)){
            listener.onSessionClose(event);
        }else if(EXCEPTION.equals(event.action)){
            listener.onSessionError(event);
        }else
            listener.onSessionMessage(event);
    }

    @Override
    public void onDisconnect() {
        closeConnection();
    }

    @Override
    public URI getCurrentWSUri() {
        return this.getWsUri();
    }

    @Override
    public void onWritable() {
        // Returns the permit taken in onUnWritable, unblocking senders waiting in
        // checkAndSendData.
        semaphore.release();
        Logging.d("release ------------------------"+semaphore.availablePermits());
    }

    @Override
    public void onUnWritable() {
        try {
            Logging.d("lock curr semp :"+semaphore.availablePermits());
            // Runs on the event loop and takes the permit, waiting if a sender holds it, so later
            // senders on other threads block until onWritable.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logging.d("curr semp --:"+semaphore.availablePermits());
    }
}
