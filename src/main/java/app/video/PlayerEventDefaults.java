/*
 * The shared player-event defaults that PlayerEventHolder exposes.
 */
package app.video;

public final class PlayerEventDefaults {
    public static final PlayerEventDefaults INSTANCE = new PlayerEventDefaults();

    private PlayerEventDefaults() {
    }
}
