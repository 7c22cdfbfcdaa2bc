package com.google.android.gms.common;

/**
 * A {@link g.bc} whose {@code b()} bytes are decoded from an empty string.
 */
final class da extends g.bc {

    da(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g.a_2.a("");
    }

}
