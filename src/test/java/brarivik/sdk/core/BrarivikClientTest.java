/*
 * Integration tests of BrarivikClient against the service that StandIn starts once for the class.
 * They cover a full session with SRT, the close callback, sending from inside a callback, an
 * address without a port, and a refused connection.
 */
package brarivik.sdk.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import main.java.brarivik.sdk.ConvertAudio;

public class BrarivikClientTest {
    private static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        service = StandIn.start();
    }

    @AfterClass
    public static void stopService() throws Exception {
        StandIn.stop(service);
    }

    /**
     * Keeps callbacks in thread-safe fields, since tests read them from their own thread while
     * callbacks can come from netty's.
     */
    static class Recorder implements BrarivikListener {
        final List<String> messages = new CopyOnWriteArrayList<String>();
        volatile String srt;
        final CountDownLatch closed = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);

        public void onSessionMessage(BrarivikEvent event) {
            messages.add(event.getJsonContent());
        }

        public void onSessionError(BrarivikEvent event) {
            failed.countDown();
        }

        public void onSessionClose(BrarivikEvent event) {
            closed.countDown();
        }

        public void onSrtResult(String srt) {
            this.srt = srt;
        }
    }

    private static BrarivikRequest istRequest() {
        BrarivikRequest request = new BrarivikRequest();
        request.setEngine("ist");
        return request;
    }

    @Test
    public void directSessionHandsResultsAndSrt() throws Exception {
        File dir = Files.createTempDirectory("direct").toFile();
        File pcm = new File(dir, "speech.pcm");
        assertTrue(ConvertAudio.convertAudio(StandIn.speak("turn on the light", new File(dir, "speech.wav")).getPath(), pcm.getPath()));
        byte[] audio = Files.readAllBytes(pcm.toPath());
        // Same layout as DirectSrt: the audio starts at byte 8, and byte 3 set to 1 makes bytes
        // 0-3 the big-endian packet number 1.
        byte[] packet = new byte[audio.length + 8];
        System.arraycopy(audio, 0, packet, 8, audio.length);
        packet[3] = 1;

        Recorder recorder = new Recorder();
        BrarivikClient client = new BrarivikClient(StandIn.WS_URL, 10, true);
        assertTrue(client.createSession(istRequest(), recorder));
        client.sendData(packet);
        // The assertions read recorder straight after these calls without waiting, so they rely on
        // endData having brought the results and the SRT.
        client.endData();
        client.closeSession();

        assertFalse(recorder.messages.isEmpty());
        // Expects one cue numbered 1, an HH:MM:SS,mmm --> HH:MM:SS,mmm line, then text starting
        // with a non-space; (?s) lets .* span later lines.
        assertTrue(recorder.srt, recorder.srt.matches("(?s)1\n\\d\\d:\\d\\d:\\d\\d,\\d{3} --> \\d\\d:\\d\\d:\\d\\d,\\d{3}\n\\S.*"));
    }

    @Test
    public void closeSessionBringsOnSessionClose() throws Exception {
        Recorder recorder = new Recorder();
        BrarivikClient client = new BrarivikClient(StandIn.WS_URL, 10, true);
        assertTrue(client.createSession(istRequest(), recorder));
        client.closeSession();
        // onSessionClose can come on another thread, so the latch waits up to 10 s.
        assertTrue(recorder.closed.await(10, TimeUnit.SECONDS));
    }

    /**
     * The 30 s limit turns a stalled send inside the callback into a failure rather than a hung
     * build.
     */
    @Test(timeout = 30000)
    public void listenerMaySendFromItsCallback() throws Exception {
        final BrarivikClient client = new BrarivikClient(StandIn.WS_URL, 10, true);
        Recorder recorder = new Recorder() {
            public void onSrtResult(String srt) {
                // more than netty's 64 KB write limit: the channel turns unwritable on the I/O thread
                client.sendData(new byte[100000]);
            }
        };
        assertTrue(client.createSession(istRequest(), recorder));
        // No audio is sent; endData and closeSession must return, and onSessionClose must fire,
        // while the callback writes.
        client.endData();
        client.closeSession();
        assertTrue(recorder.closed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void addressWithoutPortDialsPort80() throws Exception {
        // Binds the real port 80, which on Unix-like systems needs elevated rights; accept gives
        // up after 2 s with SocketTimeoutException.
        ServerSocket server = new ServerSocket(80);
        try {
            server.setSoTimeout(2000);
            // The result of createSession is ignored; only the connection reaching port 80 counts.
            new BrarivikClient("ws://127.0.0.1", 1, true).createSession(istRequest(), new Recorder());
            server.accept().close();
        } finally {
            server.close();
        }
    }

    @Test
    public void refusedConnectionGivesFalseAndAnError() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        // Closing the just-bound socket leaves a port with no listener, so the connect is refused.
        socket.close();
        Recorder recorder = new Recorder();
        assertFalse(new BrarivikClient("ws://127.0.0.1:" + port, 1, true).createSession(istRequest(), recorder));
        // onSessionError must come within 1 s of createSession returning false.
        assertTrue(recorder.failed.await(1, TimeUnit.SECONDS));
    }
}
