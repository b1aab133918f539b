/* The app's own renamed layout state: b() is the item count. */
package androidx.recyclerview.widget;

public class x0_2 {
    public int itemCount;

    public int b() {
        return itemCount;
    }
}
