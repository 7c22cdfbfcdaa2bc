/*
 * Passes its bytes to g.bc and takes b() from g.a_2.
 */
package com.google.android.gms.common;

final class ex extends g.bc {
    ex(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {

        return g.a_2.a("");
    }
}
