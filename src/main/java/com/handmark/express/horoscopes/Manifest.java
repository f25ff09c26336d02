/*
 * Holds the app's permission name for cloud-to-device messages.
 */
package com.handmark.express.horoscopes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.handmark.express.horoscopes.permission.C2D_MESSAGE";
    }
}
