/*
 * Example for library callers: connect straight to the service's WebSocket address, send a
 * 16 kHz, 16-bit mono PCM file and print the session's results as SRT subtitles.
 * Run: java -cp "target/classes:target/lib/*" examples/DirectSrt.java ws://127.0.0.1:2233 clip.pcm
 */
import brarivik.sdk.core.BrarivikClient;
import brarivik.sdk.core.BrarivikEvent;
import brarivik.sdk.core.BrarivikListener;
import brarivik.sdk.core.BrarivikRequest;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class DirectSrt {
    public static void main(String[] args) throws Exception {
        BrarivikRequest request = new BrarivikRequest();
        request.setAppKey("example");
        request.setEngine("ist");
        // createSession returns false when it cannot connect, and then nothing can be sent.
        BrarivikClient client = new BrarivikClient(args[0], 10, true);
        boolean connected = client.createSession(request, new BrarivikListener() {
            public void onSessionMessage(BrarivikEvent event) {
            }

            public void onSessionError(BrarivikEvent event) {
                System.err.println("error: " + event.getJsonContent());
            }

            public void onSessionClose(BrarivikEvent event) {
            }

            public void onSrtResult(String srt) {
                System.out.print(srt);
            }
        });
        if (!connected) {
            System.exit(1);
        }
        RandomAccessFile input = new RandomAccessFile(args[1], "r");
        // 12800 bytes is 6400 samples of 16-bit audio, which is 400 ms at 16 kHz.
        byte[] buffer = new byte[12800];
        int packet = 1;
        int ret;
        // A short last read gives a shorter packet and is never padded.
        while ((ret = input.read(buffer)) > 0) {
            // packet number in bytes 0-3 (big-endian), the audio from byte 8
            byte[] buf = new byte[ret + 8];
            // Bytes 4-7 are left zero.
            ByteBuffer.wrap(buf).putInt(packet++);
            System.arraycopy(buffer, 0, buf, 8, ret);
            client.sendData(buf);
        }
        input.close();
        // the "ist" engine's endData asks the service until it is free; the SRT comes then
        client.endData();
        client.closeSession();
    }
}
