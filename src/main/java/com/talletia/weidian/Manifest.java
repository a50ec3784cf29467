/*
 * Defines the app's custom broadcast permission name as a constant for code to reference.
 */
package com.talletia.weidian;

public final class Manifest {
    public static final class permission {
        // 自定义接受广播的权限
        public static final String JPUSH_MESSAGE = "com.talletia.weidian.permission.JPUSH_MESSAGE";
    }
}
