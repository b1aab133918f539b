/*
 * Subclass of g0_2 that declares no members of its own.
 */
package com.tencent.smtt.sdk;

public final class k_2 extends g0_2 {
}
