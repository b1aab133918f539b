/*
 * StartUp passes the ordinal to native, so the order is significant.
 */
package com.pelronix.embedded;

public enum PxSystemFontLoad {
  EPxSystemFontLoadEmpty,
  EPxSystemFontLoadDefault,
  EPxSystemFontLoadAll
}
