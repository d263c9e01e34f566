package com.framework.utilityframe;

/**
 * Wrapper for resource IDs that will be inlined in compiled code. Each of the constants in this file
 * is declared final. When Android builds your application, it inlines the values referenced in this
 * file directly in the bytecode of your application so that it can use this mechanism as a zero-cost
 * abstraction.
 */
public final class R {

  public static final class string {
    public static final int app_name = 0x7f0a00bd;
  }

  public static final class style {
    public static final int AppBaseTheme = 0x7f0c000b;
    public static final int AppTheme = 0x7f0c00be;
  }

  public static final class drawable {
    public static final int ic_launcher = 0x7f020101;
  }
}
