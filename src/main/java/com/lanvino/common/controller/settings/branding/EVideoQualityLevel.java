/*
 * Defines quality levels, each with an active flag, the name of an active fallback level and an
 * integer SDK value; only Medium, High and Medium480p are active.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.util.Utils;

public enum EVideoQualityLevel
{
  /**
   * Automatic's SDK value is fixed once, when the enum loads: 2 on a slow CPU, otherwise 3.
   */
  Automatic(false, "High", Utils.System.isSlowCPU() ? 2 : 3),
  VeryLow(false, "Medium", 1),
  Low(false, "Medium", 2),
  Medium(true, null, 3),
  High(true, null, 4),
  VeryHigh(false, "High", 5),
  Maximum(false, "High", 6),
  Medium480p(true, "Medium", 7);

    private EVideoQualityLevel(boolean _active, String _mapsTo, int _sdkValue)
  {
    this.mActive = _active;
    this.mMapsTo = _mapsTo;
    this.mSdkValue = _sdkValue;
  }

  public static EVideoQualityLevel valueOfIgnoreCase(String _name)
  {
    if (_name == null) {
      throw new IllegalArgumentException();
    }

    EVideoQualityLevel[] values = values();
    for (EVideoQualityLevel value : values) {
      if (value.name().equalsIgnoreCase(_name)) {
        return value;
      }
    }

    throw new IllegalArgumentException();
  }

  public boolean isActive() {
    return this.mActive;
  }

  public EVideoQualityLevel mapToActive() {
    if (this.mActive) {
      return this;
    }

    // Inactive levels resolve by exact-case name, so Low maps to Medium and Maximum maps to High.
    return valueOf(this.mMapsTo);
  }

  public int getSdkValue() {
    return this.mSdkValue;
  }

  private final boolean mActive;
  private final String mMapsTo;
  private final int mSdkValue;
}
