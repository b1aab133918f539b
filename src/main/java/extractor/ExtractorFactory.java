package extractor;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/** The extractors to try for a source. */
public interface ExtractorFactory {
    StreamExtractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders);
}
