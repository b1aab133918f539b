package app.coroutine;

/** Marker a suspending call returns when it has suspended. */
public enum CoroutineSingletons {
    COROUTINE_SUSPENDED
}
