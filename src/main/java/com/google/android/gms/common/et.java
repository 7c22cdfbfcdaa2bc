/*
 * Wraps a byte array in g.bc and supplies b() from g.a_2.
 */
package com.google.android.gms.common;

final class et extends g.bc {
    et(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g.a_2.a("");
    }
}
