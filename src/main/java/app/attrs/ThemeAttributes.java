/*
 * Exposes one static array of attribute ids, and the abstract class has no other members.
 */
package app.attrs;

public abstract class ThemeAttributes {

    // Styleable attribute resource ids.
    public static final int[] attrIds = {16842948, 16842993, 2130968793, 2130968794, 2130968795, 2130968796,
            2130968797, 2130968871, 2130969063, 2130969093, 2130969111};
}
