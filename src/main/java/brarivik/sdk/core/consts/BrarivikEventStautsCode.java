/*
 * Integer status codes 0 to 3 named success, failure, finish and session close.
 */
package brarivik.sdk.core.consts;

public class BrarivikEventStautsCode {

    public static final int SUCC = 0;
    public static final int FAIL = 1;
    public static final int FINISH = 2;
    public static final int SESSION_CLOSE = 3;

}
