/*
 * Console logging helpers: every method prints its tag and message, or just the message, to
 * standard output with no level filtering, and the variants taking a Throwable also print its
 * stack trace to standard error.
 */
package brarivik.sdk.websocket;

public class Logging {

    public static void d(String t, String m) {
        System.out.println(t + " " + m);
    }

    public static void d(String m) {
        System.out.println(m);
    }

    public static void d(String t, String m, Throwable e) {
        System.out.println(t + " " + m);
        e.printStackTrace();
    }

    public static void e(String t, String m, Throwable e) {
        System.out.println(t + " " + m);
        e.printStackTrace();
    }

    public static void e(String m, Throwable e) {
        System.out.println(m);
        e.printStackTrace();
    }

    public static void info(String m) {
        System.out.println(m);
    }

}
