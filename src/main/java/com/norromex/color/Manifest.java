/*
 * Holds the name string of the app's own permission for receiving push messages.
 */
package com.norromex.color;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.norromex.color.permission.MIPUSH_RECEIVE";
    }
}
