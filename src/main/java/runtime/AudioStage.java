/*
 * One stage of the audio processing chain.
 */
package runtime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioStage {
    ByteBuffer emptyBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
