/*
 * Passes a byte array to g.bc and overrides b() with the result of g.a_2.a.
 */
package com.google.android.gms.common;

final class dr extends g.bc {
    dr(byte[] value) {
        super(value);
    }

    @Override
    protected byte[] b() {
        return g.a_2.a("");
    }
}
