/*
 * Holds a single permission name as a constant in a nested class.
 */
package com.cysario.oms;

public final class Manifest {
	
    public static final class permission {
        public static final String C2D_MESSAGE = "com.handmark.express.horoscopes.permission.C2D_MESSAGE";
    }
}
