/*
 * Decides whether an element belongs to a filtered view.
 */
package filter;

public interface ElementFilter {
    boolean apply(Object element);
}
