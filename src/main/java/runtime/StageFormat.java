/*
 * Audio format of a stage: sample rate, channels and encoding; NOT_SET before configuration.
 */
package runtime;

public final class StageFormat {
    public static final StageFormat NOT_SET = new StageFormat(-1, -1, -1);

    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public StageFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }
}
