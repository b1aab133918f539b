package extraction;

/** Receives the tracks an extractor finds. */
public interface ExtractorSink {
}
