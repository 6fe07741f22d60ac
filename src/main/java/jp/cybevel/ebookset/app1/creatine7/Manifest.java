/*
 * Holds a constant permission name for cloud-to-device messages.
 */
package jp.cybevel.ebookset.app1.creatine7;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.ac.nodai" +
                ".application.permission.C2D_MESSAGE";
    }
}
