/*
 * Declares the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.evvolia.hexapuzzle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evvolia.hexapuzzle.permission.C2D_MESSAGE";
    }
}
