/*
 * Hands its byte array to g.bc and overrides b() using g.a_2.
 */
package com.google.android.gms.common;

final class ew extends g.bc {
    ew(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g.a_2.a("");
    }
}
