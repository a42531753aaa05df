/*
 * Holds three integer constants under flag names, with no behaviour.
 */
package com.valtavio.touch.ui.constants;

public final class NotchFlags {
  
  public static final int FLAG_1 = -1813227209;
  public static final int FLAG_2 = -1351143601;
  public static final int FLAG_3 = 1687130094;
}
