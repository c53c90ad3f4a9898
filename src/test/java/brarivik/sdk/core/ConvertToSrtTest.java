/*
 * Checks ConvertToSrt.convert on two handmade results: punctuation splits cues, times are bg plus
 * 10 ms steps, and an hour field appears past 60 minutes.
 */
package brarivik.sdk.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ConvertToSrtTest {

    @Test
    public void resultsBecomeNumberedCuesSplitAtPunctuation() throws Exception {
        String first = "{\"bg\":1000,\"ws\":[{\"cw\":[{\"w\":\"你好\",\"wb\":0,\"we\":50}]},{\"cw\":[{\"w\":\"，\",\"wb\":50,\"we\":52}]},"
                + "{\"cw\":[{\"w\":\"世界\",\"wb\":60,\"we\":110}]},{\"cw\":[{\"w\":\"。\",\"wb\":110,\"we\":120}]}]}";
        String pastAnHour = "{\"bg\":3723000,\"ws\":[{\"cw\":[{\"w\":\"再见\",\"wb\":4,\"we\":50}]}]}";
        // The first cue ends at the comma's we, 1000+52*10=1520; 世界 runs from 1000+60*10=1600 to
        // 1000+110*10=2200; and 3723000+4*10 prints as 01:02:03,040.
        assertEquals("1\n00:00:01,000 --> 00:00:01,520\n你好\n\n"
                + "2\n00:00:01,600 --> 00:00:02,200\n世界\n\n"
                + "3\n01:02:03,040 --> 01:02:03,500\n再见\n\n", ConvertToSrt.convert(Arrays.asList(first, pastAnHour)));
    }
}
