/*
 * Audio stage that skips silent stretches.
 */
package audio;

import runtime.AudioStage;

public final class SilenceSkipper implements AudioStage {
}
