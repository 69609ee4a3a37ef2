// Stand-in for the missing class of the ColorOS push SDK piece (com/coloros/ocs/base/a/b.java calls it): it
// formats one "name value" item of b's toString helper; here the item is kept as given.
package com.coloros.ocs.base.a;

public final class a {

    private a() {
    }

    public static String a(String item) {
        return item;
    }
}
