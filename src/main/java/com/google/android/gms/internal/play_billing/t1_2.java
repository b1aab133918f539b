/*
 * The app's own renamed class under the billing library's internal package: a node/owner type of
 * the compare-and-set hooks that CentauriHelper declares. Nothing reads its members.
 */
package com.google.android.gms.internal.play_billing;

public final class t1_2 {
}
