/*
 * PxLog uses the ordinal as a bit index in its group mask, so the order matters.
 */
package com.pelronix.embedded;

public enum PxLogGroup {
  EPxLogGroupCore,  // 核心
  EPxLogGroupScript,// 脚本
  EPxLogGroupJni,   // JNI
  EPxLogGroupJava,  // JAVA
}
