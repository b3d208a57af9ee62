/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package ir.jalvetia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.jalvetia.permission.C2D_MESSAGE";
    }
}
