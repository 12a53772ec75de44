/*
 * Constant strings naming two permissions, one defined by this app and one by the platform.
 */
package com.belvidex.ffitness;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belvidex.ffitness.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
