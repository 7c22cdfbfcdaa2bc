/*
 * Subclass of g.bc that hands its byte array to the superclass and supplies b() from g.a_2.a.
 */
package com.google.android.gms.common;

final class dk extends g.bc {
    dk(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g.a_2.a("");
    }
}
