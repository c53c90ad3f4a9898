/*
 * Stand-in for the Brarivik speech-recognition service, which can't be had here; it is not
 * part of the SDK. Written from what the SDK sends and reads:
 * - route: HTTP on port 2232, GET /?engine=...&protocol=ws answers RouteResult JSON that points
 *   at the WebSocket port (first argument, 2233 by default);
 * - WebSocket: one session per connection; begin/end/query text requests are answered with
 *   ActionResult JSON; binary frames carry the audio from byte 8 (16 kHz, 16-bit, mono);
 *   after end the audio is recognized by Debian's pocketsphinx_continuous and each utterance
 *   goes out as a "result"; query answers free true once all are sent, then the connection closes.
 * Run: java -cp "target/lib/*" stubs/RecognitionService.java [websocket port]
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognitionService {
    private static final int ROUTE_PORT = 2232;

    public static void main(String[] args) throws Exception {
        final int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : 2233;
        NioEventLoopGroup group = new NioEventLoopGroup();
        ServerBootstrap route = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536), new RouteHandler(wsPort));
                    }
                });
        ServerBootstrap ws = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/"), new SessionHandler());
                    }
                });
        route.bind(ROUTE_PORT).sync();
        Channel wsChannel = ws.bind(wsPort).sync().channel();
        System.out.println("route on port " + ROUTE_PORT + ", websocket on port " + wsPort);
        wsChannel.closeFuture().sync();
    }

    /** Answers every route request with the WebSocket address. */
    static class RouteHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        private final int wsPort;

        RouteHandler(int wsPort) {
            this.wsPort = wsPort;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            JSONObject proxy = new JSONObject();
            proxy.put("proxy_uri", "ws://127.0.0.1:" + wsPort);
            JSONObject body = new JSONObject();
            body.put("ok", 0);
            body.put("proxy_identity", proxy);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                    Unpooled.copiedBuffer(body.toJSONString(), StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json");
            res.headers().set(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /** One recognition session: keeps the audio, recognizes it after "end". */
    static class SessionHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
        private static final Pattern ENTRY = Pattern.compile("^(\\S+) (\\d+\\.\\d+) (\\d+\\.\\d+) \\S+$");

        private final String sessionId = UUID.randomUUID().toString();
        private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        private volatile boolean free = false;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
            if (frame instanceof BinaryWebSocketFrame) {
                ByteBuf data = frame.content();
                if (data.readableBytes() > 8) {
                    data.skipBytes(8);
                    byte[] pcm = new byte[data.readableBytes()];
                    data.readBytes(pcm);
                    audio.write(pcm, 0, pcm.length);
                }
                return;
            }
            if (!(frame instanceof TextWebSocketFrame)) {
                return;
            }
            JSONObject request = JSONObject.parseObject(((TextWebSocketFrame) frame).text());
            String action = request.getString("action");
            boolean answerFree = "query".equals(action) && free;
            final Channel ch = ctx.channel();
            if ("end".equals(action)) {
                final byte[] pcm = audio.toByteArray();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recognize(ch, pcm);
                    }
                }).start();
            }
            JSONObject context = new JSONObject();
            context.put("session_id", sessionId);
            JSONObject content = new JSONObject();
            content.put("session_context", context);
            content.put("free", answerFree);
            JSONObject answer = new JSONObject();
            answer.put("action", action);
            answer.put("id", request.getIntValue("id"));
            answer.put("code", 0);
            answer.put("content", content.toJSONString());
            if (answerFree) {
                ctx.writeAndFlush(new TextWebSocketFrame(answer.toJSONString())).addListener(ChannelFutureListener.CLOSE);
            } else {
                ctx.writeAndFlush(new TextWebSocketFrame(answer.toJSONString()));
            }
        }

        /** Runs pocketsphinx on the audio and sends one result per utterance. */
        private void recognize(Channel ch, byte[] pcm) {
            File raw = null;
            try {
                raw = File.createTempFile("session", ".raw");
                Files.write(raw.toPath(), pcm);
                Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", raw.getPath(), "-time", "yes")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                JSONArray ws = null;
                int bg = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = ENTRY.matcher(line.trim());
                    if (!m.matches()) {
                        continue;
                    }
                    String word = m.group(1);
                    int start = Math.round(Float.parseFloat(m.group(2)) * 1000);
                    int end = Math.round(Float.parseFloat(m.group(3)) * 1000);
                    if ("<s>".equals(word)) {
                        ws = new JSONArray();
                        bg = start;
                    } else if ("</s>".equals(word) && ws != null) {
                        JSONObject lattice = new JSONObject();
                        lattice.put("bg", bg);
                        lattice.put("ed", end);
                        lattice.put("ws", ws);
                        JSONObject result = new JSONObject();
                        result.put("action", "result");
                        result.put("code", 0);
                        result.put("content", lattice.toJSONString());
                        ch.writeAndFlush(new TextWebSocketFrame(result.toJSONString())).awaitUninterruptibly();
                        ws = null;
                    } else if (ws != null && !word.startsWith("<") && !word.startsWith("[") && !word.startsWith("+")) {
                        JSONObject cw = new JSONObject();
                        cw.put("w", word.replaceAll("\\(\\d+\\)$", ""));
                        cw.put("wb", (start - bg) / 10);
                        cw.put("we", (end - bg) / 10);
                        JSONObject item = new JSONObject();
                        item.put("cw", new JSONArray().fluentAdd(cw));
                        ws.add(item);
                    }
                }
                process.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (raw != null) {
                    raw.delete();
                }
                free = true;
            }
        }
    }
}
