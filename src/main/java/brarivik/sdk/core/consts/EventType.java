/*
 * String constants naming two event types, progressive and sentence.
 */
package brarivik.sdk.core.consts;

public class EventType {
    public static final String EVENT_PGS = "progressive";
    public static final String EVENT_FINAL ="sentence";
}
