/*
 * Holds one permission name as a string constant.
 */
package com.melterio.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.ssup.ssup.permission.C2D_MESSAGE";
    }
}
