package collect;

/** A source collection of items to copy from. */
public interface ItemSource extends java.util.Collection<Object> {
}
