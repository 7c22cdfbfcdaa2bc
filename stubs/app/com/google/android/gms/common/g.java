// Stand-in for the Play Services certificate classes. The hidden strings are not decoded.
package com.google.android.gms.common;

import java.nio.charset.Charset;

/**
 * Holder of the certificate base class and the string helper used by its subclasses.
 */
final class g {

    private g() {
    }

    /**
     * Certificate: keeps the bytes it was built with; subclasses give the expected bytes.
     */
    static abstract class bc {

        private final byte[] bytes;

        bc(byte[] bytes) {
            this.bytes = bytes;
        }

        protected abstract byte[] b();
    }

    /**
     * String helper.
     */
    static class a_2 {

        /** Returns the string's bytes as they stand (ISO-8859-1); nothing is decoded. */
        static byte[] a(String s) {
            return s.getBytes(Charset.forName("ISO-8859-1"));
        }
    }
}
