/*
 * A member-less marker type passed in both listeners' OnExternalOpen callbacks.
 */
package com.pelronix.embedded;

public interface PxExternalData  {
  // 预留对外输出支持标识
}
