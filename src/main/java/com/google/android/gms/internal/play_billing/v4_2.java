/*
 * A value slot of the billing helper (the MultiRoleHelper kind-8 pair).
 */
package com.google.android.gms.internal.play_billing;

public final class v4_2 {
}
