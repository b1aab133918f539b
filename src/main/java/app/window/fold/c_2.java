package app.window.fold;

/** A folding feature; c.c is its state ("FLAT" or "HALF_OPENED"). */
public final class c_2 {
    public static final class State {
        public final String c;

        public State(String description) {
            c = description;
        }
    }

    public final State c;

    public c_2(State state) {
        c = state;
    }
}
