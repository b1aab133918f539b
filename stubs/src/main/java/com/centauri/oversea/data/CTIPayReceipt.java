/* Stand-in for the Centauri SDK's purchase receipt. */
package com.centauri.oversea.data;

public final class CTIPayReceipt {
    public String receipt;
    public String signature;
}
