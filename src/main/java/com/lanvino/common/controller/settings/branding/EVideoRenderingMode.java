/*
 * Names the rendering modes and finds one by name ignoring case; null or unknown names throw
 * IllegalArgumentException with no message.
 */
package com.lanvino.common.controller.settings.branding;

public enum EVideoRenderingMode
{
  Fill,
  CenterInside,
  CenterCrop,
  Custom;


  public static EVideoRenderingMode valueOfIgnoreCase(String name)
  {
    if (name == null) {
      throw new IllegalArgumentException();
    }

      for (EVideoRenderingMode value : values()) {
      if (value.name().equalsIgnoreCase(name)) {
        return value;
      }
    }

    throw new IllegalArgumentException();
  }
}
