package continuation;

/** Where a suspended call resumes with its result. */
public interface Continuation {
    void resumeWith(Object result);
}
