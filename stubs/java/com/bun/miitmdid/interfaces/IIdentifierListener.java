/*
 * Stand-in for the MSA OAID SDK's IIdentifierListener (com.bun.miitmdid.interfaces), which no
 * registry serves: receives the device ids once they can be had.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
