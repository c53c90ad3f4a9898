/*
 * Launches and stops the recognition service process for tests, and records espeak-ng speech to
 * WAV files.
 */
package brarivik.sdk.core;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Test helper: starts the recognition service's stand-in (stubs/) and speaks clips with espeak-ng.
 */
public class StandIn {
    /**
     * Must match the port RecognitionService binds by default, because start passes it no port
     * argument.
     */
    public static final String WS_URL = "ws://127.0.0.1:2233";

    public static Process start() throws Exception {
        Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/lib/*",
                "stubs/RecognitionService.java").redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        // Polls up to 150 times, 200 ms apart, so roughly 30 s plus connect time before the
        // process is killed.
        for (int i = 0; i < 150; i++) {
            try (Socket socket = new Socket("127.0.0.1", 2233)) {
                // try-with-resources closes the probe socket at once; it only proves the port
                // accepts connections.
                return service;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        service.destroy();
        throw new IllegalStateException("the stand-in did not start, see target/stand-in.log");
    }

    public static void stop(Process service) throws InterruptedException {
        service.destroy();
        service.waitFor();
    }

    /** Writes the spoken text to a WAV file. */
    public static File speak(String text, File wav) throws Exception {
        // espeak-ng speaks at 130 words per minute into the WAV; a nonzero exit throws, and a
        // missing binary makes start throw IOException.
        if (new ProcessBuilder("espeak-ng", "-s", "130", "-w", wav.getPath(), text).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("espeak-ng failed");
        }
        return wav;
    }
}
