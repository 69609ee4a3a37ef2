package com.coloros.ocs.base.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper functions on {@link Object}s.
 */
public final class b {

    /**
     * Method to generate the toString() string in a consistent format.
     * Example to use this method:
     * public String toString() {
     *     return b.a(this)
     *         .a("name", mName)
     *         .a("size", mList.size())
     *         .toString();
     * }
     * @param self the object reference
     * @return a helper instance
     */
    public static a a(Object self) {
        return new a(self);
    }

    /**
     * Determines whether they are equal.
     * @param foo one object to use
     * @param bar another object to use
     * @return boolean result
     */
    public static boolean a(Object foo, Object bar) {
        return foo == bar || (foo != null && foo.equals(bar));
    }

    /**
     * Helper class to build the toString() string.
     */
    public static final class a {

        private Object a_4;

        private List<String> b;

        /**
         * Constructor
         * @param target the object reference
         */
        public a(Object target) {
            if (target == null) {
                throw new NullPointerException("null reference");
            }
            a_4 = target;
            b = new ArrayList<>();
        }

        /**
         * Method to add one item of the Object
         * @param name the item name
         * @param value the item content
         * @return this helper instance
         */
        public final a a(String name, Object value) {
            b.add(com.coloros.ocs.base.a.a.a(name + "" + value));
            return this;
        }

        /**
         * Method to display the helper instance
         * @return String
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder(100);
            sb.append(a_4.getClass().getSimpleName()).append('{');
            int valuesSize = b.size();
            for (int i = 0; i < valuesSize; i++) {
                sb.append(b.get(i));
                if (i < valuesSize - 1) {
                    sb.append(", ");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
