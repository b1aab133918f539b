/* A message handed to CommonUtils.dispatchMessage when its timeout ends. */
package timeout;

public class TimeoutMessage {
}
