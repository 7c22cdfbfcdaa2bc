/*
 * Hands a byte array to its superclass and overrides b to return bytes derived from a constant
 * argument.
 */
package com.google.android.gms.common;

final class ek extends g.bc {

    ek(byte[] data) {
        super(data);
    }

    @Override
    protected byte[] b() {
        return g.a_2.a("");
    }
}
