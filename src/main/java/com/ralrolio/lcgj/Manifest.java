/*
 * Holds the app's custom permission name as a string constant for use in code.
 */
package com.ralrolio.lcgj;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String lcgj = "getui.permission.GetuiService.com.ralrolio.lcgj";
    }
}
