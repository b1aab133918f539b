/*
 * Base of the key objects: their parameters (i) and the key id they must carry, or null (h).
 */
package com.bumptech.glide;

import primitives.Parameters;

public abstract class c_2 {
    public abstract Parameters i();

    public abstract Integer h();
}
