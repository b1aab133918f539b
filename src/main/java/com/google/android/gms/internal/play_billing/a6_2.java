/*
 * The app's own renamed class under the billing library's internal package: the object whose
 * field CommonUtils.compareAndSetLoop updates.
 */
package com.google.android.gms.internal.play_billing;

public class a6_2 {
}
