/*
 * Outcome of a Centauri HTTP request as the pay flow shows it: a return code and its message.
 */
package app.result;

public final class ResultInfo {
    public int code;
    public String message;

    /** ResponseHandler builds it as (0, 10); code and message are set after. */
    public ResultInfo(byte flags, int capacity) {
    }

    /** The code as shown after a message: "(20101)". */
    public static String codeSuffix(int code) {
        return "(" + code + ")";
    }
}
