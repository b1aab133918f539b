package app.galderel;

/** Makes the extractors of one media format. */
public interface EmbedViewFactory {
    EmbedView[] createViews();
}
