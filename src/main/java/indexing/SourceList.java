package indexing;

import java.util.ArrayList;

/** A list of items taken from a source. */
public final class SourceList extends ArrayList<Object> {
}
