/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package vn.zenlevan.sg66ar;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="vn.zenlevan.sg66ar.permission.C2D_MESSAGE";
    }
}
