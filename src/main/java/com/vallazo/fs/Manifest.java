/*
 * Exposes the package's custom permission name as a compile-time constant.
 */
package com.vallazo.fs;

public final class Manifest {
    public static final class permission {
        public static final String fs = "getui.permission.GetuiService.com.vallazo.fs";
    }
}
