/*
 * Empty marker interface that declares no members.
 */
package com.pelronix.embedded.Native;

public interface PxNativeMarker
{
}
