/*
 * The transform kinds reported through PxViewEventListener.OnEventTransform with an x and y value.
 */
package com.pelronix.embedded;

public enum PxTransformType {
  EPxTransformTypeMoveBy,
  EPxTransformTypeMoveTo,
  EPxTransformTypeSizeBy,
  EPxTransformTypeSizeTo,
  EPxTransformTypeScrollBy,
  EPxTransformTypeScrollTo,
}
