/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.belrofen.employee.bragtrack;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belrofen.employee.bragtrack.permission.C2D_MESSAGE";
    }
}
