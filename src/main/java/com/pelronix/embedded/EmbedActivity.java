/*
 * Abstract Activity subclass with no added members, meant to be extended.
 */
package com.pelronix.embedded;

import android.app.Activity;

public abstract class EmbedActivity extends Activity {}
