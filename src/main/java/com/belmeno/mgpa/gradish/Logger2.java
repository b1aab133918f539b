package com.belmeno.mgpa.gradish;

/** Where TimzLog lines go when set. */
public interface Logger2 {
    void debug(String message);
}
