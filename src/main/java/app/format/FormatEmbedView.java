package app.format;

import app.galderel.EmbedView;

/** The extractor that PigeonMessageHandler.createViews hands out. */
public final class FormatEmbedView implements EmbedView {
}
