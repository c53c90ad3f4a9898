/*
 * Runs AudioToJson in a separate JVM against a local HttpServer that serves an MP4 built by ffmpeg
 * from espeak-ng speech, with the service process from StandIn. Besides the URL it passes two
 * key=value arguments, the same speech delayed 5 s as PCM, and a path that does not exist. Stdout
 * must show three sessions, stderr the missing file's error, and the last stdout line JSON results
 * from both clips.
 */
package main.java.brarivik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import brarivik.sdk.core.StandIn;

public class AudioToJsonTest {

    @Test
    public void printsTheRecognizedWordsOfAServedVideo() throws Exception {
        File dir = Files.createTempDirectory("video").toFile();
        File wav = StandIn.speak("open the door and turn on the light", new File(dir, "speech.wav"));
        AudioInputStream speech = AudioSystem.getAudioInputStream(wav);
        // Clip length in ms; for example, 48000 frames at 22050 Hz give 2176 ms. It bounds the
        // word end times below.
        long clipMs = (long) (speech.getFrameLength() * 1000 / speech.getFormat().getFrameRate());
        speech.close();
        // a name new to each run, since vodeoToPcm reuses a PCM already there
        final File video = new File(dir, "clip" + System.nanoTime() + ".mp4");
        // A solid 64x64 colour at 10 fps carries the WAV as its audio; -shortest cuts the endless
        // colour source where the speech ends.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=size=64x64:rate=10",
                "-i", wav.getPath(), "-shortest", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start().waitFor());

        // further arguments: the same speech after 5 s of silence as 16 kHz PCM, and a file that is not there
        File late = new File(dir, "late.pcm");
        // adelay=5000 puts 5 s of silence first, so these words begin near or after 5000 ms, which
        // the 4000 ms split below relies on.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", wav.getPath(), "-af", "adelay=5000",
                "-ar", "16000", "-ac", "1", "-f", "s16le", late.getPath()).inheritIO().start().waitFor());
        File missing = new File(dir, "missing.pcm");

        // Port 0 lets the system pick a free port; every request gets the whole MP4 with its exact
        // length, whatever the path.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, video.length());
            Files.copy(video.toPath(), exchange.getResponseBody());
            exchange.close();
        });
        http.start();
        Process service = StandIn.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + video.getName() + "?a=1";
            File out = new File(dir, "out.txt");
            File err = new File(dir, "err.txt");
            // Uses target/classes and target/lib, so the project must be built first; stdout and
            // stderr go to files read afterwards.
            Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes:target/lib/*",
                    "main.java.brarivik.sdk.AudioToJson", "127.0.0.1", url, "b=2", "c=3",
                    late.getPath(), missing.getPath()).redirectOutput(out).redirectError(err).start();
            // destroy runs even after a normal exit, so a hung child can't outlive the test; the
            // timeout is asserted after that.
            boolean exited = program.waitFor(90, TimeUnit.SECONDS);
            program.destroy();
            assertTrue("AudioToJson did not exit in time", exited);
            List<String> lines = Files.readAllLines(out.toPath());
            String last = lines.get(lines.size() - 1);
            // one session a file: the video's PCM, late.pcm and missing.pcm, whose failure is reported
            int sessions = 0;
            for (String line : lines) {
                sessions += line.startsWith("start get:") ? 1 : 0;
            }
            assertEquals(3, sessions);
            assertTrue(new String(Files.readAllBytes(err.toPath())).contains("FileNotFoundException: " + missing.getPath()));

            int words = 0;
            boolean fromVideo = false, afterSilence = false;
            for (String result : last.split("\\|")) {
                JSONObject lattice = JSONObject.parseObject(result);
                // A bg under 4000 ms counts as the video's speech and 4000 or more as late.pcm's;
                // both kinds must occur.
                fromVideo |= lattice.getIntValue("bg") < 4000;
                afterSilence |= lattice.getIntValue("bg") >= 4000;
                JSONArray ws = lattice.getJSONArray("ws");
                for (int i = 0; i < ws.size(); i++) {
                    JSONObject cw = ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0);
                    assertFalse(cw.getString("w").isEmpty());
                    // wb and we count 10 ms steps from bg: bg 5200 with wb 30 and we 75 gives 5500
                    // to 5950 ms.
                    long start = lattice.getIntValue("bg") + cw.getIntValue("wb") * 10;
                    long end = lattice.getIntValue("bg") + cw.getIntValue("we") * 10;
                    // The extra 5000 ms covers late.pcm's delay; the whole last line serves as the
                    // failure message.
                    assertTrue(last, 0 <= start && start < end && end <= clipMs + 5000);
                    words++;
                }
            }
            assertTrue(last, words > 0 && fromVideo && afterSilence);
        } finally {
            StandIn.stop(service);
            http.stop(0);
        }
    }
}
