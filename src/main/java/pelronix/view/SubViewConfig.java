/*
 * Marks the object a native view is bound with (PxViewHolder.ref); the canvas view's ItemPool.
 */
package pelronix.view;

public interface SubViewConfig {
}
