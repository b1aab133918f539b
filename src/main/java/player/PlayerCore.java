package player;

import android.os.Handler;
import android.os.Looper;

/** The player's clock and looper, and the audio device it last reported. */
public class PlayerCore {
    public final Clock clock;
    public final Looper looper;
    public int deviceId;

    public PlayerCore(Clock clock, Looper looper) {
        this.clock = clock;
        this.looper = looper;
    }

    public interface Clock {
        Handler createHandler(Looper looper, Handler.Callback callback);
    }
}
