/* Stand-in for the MSA device id service (com.bun.supplier): the listener that gets the ids. */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
