/*
 * Builds the custom permission name used for JPush message delivery.
 */
package com.mivevel.huoshan;

public final class PermissionConstants {

    
    public static final class JpushPermission {
        public static final String jpushMessagePermission = "com.mivevel.huoshan" + ".permission.JPUSH_MESSAGE";
    }

}
