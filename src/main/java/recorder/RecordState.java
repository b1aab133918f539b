/*
 * Recorder states as sent to Dart (value).
 */
package recorder;

public enum RecordState {
    PAUSE(0), RECORD(1), STOP(2);

    public final int value;

    RecordState(int value) {
        this.value = value;
    }
}
