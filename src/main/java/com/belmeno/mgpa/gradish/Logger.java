package com.belmeno.mgpa.gradish;

/** Where TimzLog lines go when set. */
public interface Logger {
    void debug(String message);
}
