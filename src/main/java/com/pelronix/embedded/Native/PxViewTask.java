/*
 * Single-callback contract that PxTaskRunner invokes on whichever task it wraps.
 */
package com.pelronix.embedded.Native;

public interface PxViewTask
{
	void execute();
}
