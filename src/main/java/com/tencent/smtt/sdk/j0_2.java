/*
 * Empty interface declaring no methods or constants.
 */
package com.tencent.smtt.sdk;

public interface j0_2 {
}
