package app.galderel;

/** A media extractor that PigeonMessageHandler can list or look up by class name (Flac, Midi). */
public interface EmbedView {
}
