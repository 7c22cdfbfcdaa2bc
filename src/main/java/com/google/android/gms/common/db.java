/*
 * Passes the given byte array to the parent constructor and overrides b() to return what g.a_2.a
 * gives for an empty string.
 */
package com.google.android.gms.common;

final class db extends g.bc {
    db(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g.a_2.a("");
    }
}
