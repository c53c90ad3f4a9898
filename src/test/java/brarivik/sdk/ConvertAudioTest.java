/*
 * Tests ConvertAudio with a one-second ffmpeg tone and with an input file that is never created.
 */
package main.java.brarivik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConvertAudioTest {

    @Test
    public void clipBecomes16kMono16BitPcm() throws Exception {
        File dir = Files.createTempDirectory("convert").toFile();
        File clip = new File(dir, "clip.wav");
        // one second of 44.1 kHz stereo sound
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:sample_rate=44100:duration=1", "-ac", "2", clip.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        File pcm = new File(dir, "clip.pcm");

        assertTrue(ConvertAudio.convertAudio(clip.getPath(), pcm.getPath()));
        // A 44.1 kHz stereo second must become exactly 32000 bytes: 16000 samples of 2 bytes in
        // one channel. This checks both resampling and downmixing.
        assertEquals(16000 * 2, ConvertAudio.getFileLenth(pcm));
    }

    @Test
    public void missingInputGivesFalse() throws Exception {
        File dir = Files.createTempDirectory("convert").toFile();
        // Conversion must report false for the absent input rather than throw.
        assertFalse(ConvertAudio.convertAudio(new File(dir, "none.mp4").getPath(), new File(dir, "none.pcm").getPath()));
    }
}
