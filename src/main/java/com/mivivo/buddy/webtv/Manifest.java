/*
 * Holds the permission names the app declares as string constants.
 */
package com.mivivo.buddy.webtv;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_CACHE_FILESYSTEM="android.permission.ACCESS_CACHE_FILESYSTEM";
        public static final String ACCESS_NETWORK_STATE="android.permission.ACCESS_NETWORK_STATE";
        /**
         * Unlike the android.permission entries, this permission is scoped to the app's own
         * package.
         */
        public static final String C2D_MESSAGE="com.mivivo.buddy.webtv.permission.C2D_MESSAGE";
        public static final String DELETE_CACHE_FILES="android.permission.DELETE_CACHE_FILES";
        public static final String INTERNET="android.permission.INTERNET";
        public static final String REBOOT="android.permission.REBOOT";
    }
}
