/*
 * Names the flip modes and finds one by name ignoring case; null or unknown names throw
 * IllegalArgumentException with no message.
 */
package com.lanvino.common.controller.settings.branding;

public enum EVideoFlippingMode
{
  None,
  Horizontal,
  Vertical,
  Both;

    public static EVideoFlippingMode valueOfIgnoreCase(String name)
  {
    if (name == null) {
      throw new IllegalArgumentException();
    }

      for (EVideoFlippingMode value : values()) {
      if (value.name().equalsIgnoreCase(name)) {
        return value;
      }
    }

    throw new IllegalArgumentException();
  }
}
