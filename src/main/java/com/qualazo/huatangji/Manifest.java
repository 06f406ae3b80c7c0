/*
 * Declares the custom JPush message permission name as a constant.
 */
package com.qualazo.huatangji;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.qualazo.huatangji.permission.JPUSH_MESSAGE";
  }
}
