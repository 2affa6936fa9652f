/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.zallevan.zendevo;

public final class Manifest {
    public static final class permission {
        public static final String zendevo = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.zallevan.zendevo";
    }
}
