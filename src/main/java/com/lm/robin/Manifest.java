/*
 * Holds the app's custom permission name as a constant string.
 */
package com.lm.robin;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lm.robin.permission.JPUSH_MESSAGE";
    }
}
