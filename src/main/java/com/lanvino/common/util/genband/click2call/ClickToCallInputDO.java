/*
 * Holds the calling party and the called party of a click-to-call request, and exposes them to
 * ksoap2 as two indexed string properties so the serialization envelope can write them as
 * ctcFromParty and ctcToParty elements. Index 0 and index 1 must mean the same field in
 * getProperty, getPropertyInfo and setProperty, and getPropertyCount must match how many indexes
 * they handle.
 */
package com.lanvino.common.util.genband.click2call;

import java.util.Hashtable;

import org2.ksoap2.serialization.KvmSerializable;
import org2.ksoap2.serialization.PropertyInfo;

public class ClickToCallInputDO implements KvmSerializable {

  private String ctcFromParty;
  private String ctcToParty;


  public ClickToCallInputDO() {
  }

  public ClickToCallInputDO(String ctcFromParty, String ctcToParty) {
    this.setCtcFromParty(ctcFromParty);
    this.setCtcToParty(ctcToParty);
  }

  public String getCtcFromParty() {
    return ctcFromParty;
  }

  public void setCtcFromParty(String ctcFromParty) {
    this.ctcFromParty = ctcFromParty;
  }

  public String getCtcToParty() {
    return ctcToParty;
  }

  public void setCtcToParty(String ctcToParty) {
    this.ctcToParty = ctcToParty;
  }


  /**
   * Combines the two fields with the usual 31-multiplier scheme, with null counting as 0, so
   * objects that are equal under equals hash alike; for example, both fields null gives
   * 31*(31*1+0)+0 = 961.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((ctcFromParty == null) ? 0 : ctcFromParty.hashCode());
    result = prime * result + ((ctcToParty == null) ? 0 : ctcToParty.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ClickToCallInputDO other = (ClickToCallInputDO) obj;
    if (ctcFromParty == null) {
      if (other.ctcFromParty != null)
        return false;
    } else if (!ctcFromParty.equals(other.ctcFromParty))
      return false;
    if (ctcToParty == null) {
      if (other.ctcToParty != null)
        return false;
    } else if (!ctcToParty.equals(other.ctcToParty))
      return false;
    return true;
  }

  /**
   * Index 0 is the from party and index 1 is the to party; any other index yields null.
   */
  @Override
  public Object getProperty(int index) {
    switch (index) {
      case 0:
        return ctcFromParty;
      case 1:
        return ctcToParty;
      default:
        return null;
    }
  }

  @Override
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    switch (index) {
      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "ctcFromParty";
        break;
      case 1:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "ctcToParty";
        break;
      default:
        break;
    }
  }

  /**
   * Stores the value through toString, so a non-String value is kept as its text form; indexes
   * beyond 1 are ignored.
   */
  @Override
  public void setProperty(int index, Object value) {
    switch (index) {
      case 0:
        ctcFromParty = value.toString();
        break;
      case 1:
        ctcToParty = value.toString();
        break;
      default:
        break;
    }
  }

  @Override
  public int getPropertyCount() {
    return 2;
  }
}
