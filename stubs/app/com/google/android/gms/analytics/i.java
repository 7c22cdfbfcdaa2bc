// Stand-in for the analytics library's hit builders. It sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder of the hit builders.
 */
public class i {

    /**
     * Event hit builder: category, action and label.
     */
    public static class a_2 {

        private final Map<String, String> hit = new HashMap<>();

        public a_2() {
            hit.put("type", "event");
        }

        /** Sets the category. */
        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        /** Sets the action. */
        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        /** Sets the label. */
        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
