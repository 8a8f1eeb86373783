/* Stand-in for the MSA device id service (com.bun.supplier): hands out the ids. */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
