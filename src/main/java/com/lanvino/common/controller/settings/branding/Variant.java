/*
 * Holds a single string, int or boolean value, or an invalid marker, with a type tag naming which
 * one is current. Typed getters throw RuntimeException when the tag does not match, so callers
 * test the type first. set(EVariantType, String) parses text into the requested type and falls
 * back to invalid when parsing fails.
 */
package com.lanvino.common.controller.settings.branding;

public class Variant
{
  public enum EVariantType
  {
    eInvalid,
    eString,
    eInt,
    eBoolean;
  }

  /**
   * The three slots coexist; setting one leaves stale contents in the others, and only the tag
   * says which slot is current.
   */
  public static class VariantValue
  {
    String asString;
    int asInt;
    boolean asBoolean;
  }


  public Variant()
  {
    this.mValue = new VariantValue();
    // Without this, mType would stay null and toString or equals would throw at their switch.
    setInvalid();
  }

  public Variant(String _value)
  {
    this.mValue = new VariantValue();
    set(_value);
  }

  public Variant(int _value)
  {
    this.mValue = new VariantValue();
    set(_value);
  }

  public Variant(boolean _value)
  {
    this.mValue = new VariantValue();
    set(_value);
  }

  public Variant(EVariantType _type, String _value)
  {
    this.mValue = new VariantValue();
    set(_type, _value);
  }

  public Variant(Variant _v)
  {
    this.mValue = new VariantValue();
    set(_v);
  }

  public void setInvalid()
  {
    this.mType = EVariantType.eInvalid;
  }

  public void set(String _value) {
    this.mType = EVariantType.eString;
    this.mValue.asString = _value;
  }

  public void set(int _value) {
    this.mType = EVariantType.eInt;
    this.mValue.asInt = _value;
  }

  public void set(boolean _value) {
    this.mType = EVariantType.eBoolean;
    this.mValue.asBoolean = _value;
  }

  /**
   * A null _type throws at the switch, and eInvalid leaves the variant invalid; a null _value
   * makes an eInt variant invalid but throws at trim for eBoolean.
   */
  public void set(EVariantType _type, String _value) {
    this.mType = _type;
    switch (_type) {
      case eString:
        this.mValue.asString = _value;
        break;

      case eInt:
        try {
          // Surrounding spaces are trimmed, so " 42 " gives 42; non-numbers and values outside int
          // range make the variant invalid.
          this.mValue.asInt = Integer.parseInt(_value.trim());
        } catch (Exception e) {
          setInvalid();
        }
        break;

      case eBoolean:
        _value = _value.trim();
        // Accepts true/yes/1 and false/no/0, with the words in any case: "YES" gives true, while
        // "2" makes the variant invalid.
        if ((_value.equalsIgnoreCase("true")) || (_value.equalsIgnoreCase("yes")) || (_value.equals("1")))
        {
          this.mValue.asBoolean = true;
        } else if ((_value.equalsIgnoreCase("false")) || (_value.equalsIgnoreCase("no")) || (_value.equals("0")))
        {
          this.mValue.asBoolean = false;
        } else {
          setInvalid();
        }
        break;
    }
  }

  /**
   * Copies every slot, not just the current one, so the copy matches the source exactly; a null _v
   * throws.
   */
  public void set(Variant _v)
  {
    this.mType = _v.mType;
    this.mValue.asString = _v.mValue.asString;
    this.mValue.asInt = _v.mValue.asInt;
    this.mValue.asBoolean = _v.mValue.asBoolean;
  }

  public EVariantType getType()
  {
    return this.mType;
  }

  public boolean isInvalid() {
    return this.mType == EVariantType.eInvalid;
  }

  public boolean isValid() {
    return this.mType != EVariantType.eInvalid;
  }

  public boolean isString()
  {
    return this.mType == EVariantType.eString;
  }

  public boolean isInt() {
    return this.mType == EVariantType.eInt;
  }

  public boolean isBoolean() {
    return this.mType == EVariantType.eBoolean;
  }

  public String getString()
  {
    if (!isString()) {
      throw new RuntimeException("Variant.getString() Invalid type");
    }

    return this.mValue.asString;
  }

  public int getInt()
  {
    if (!isInt()) {
      throw new RuntimeException("Variant.getInt() Invalid type");
    }

    return this.mValue.asInt;
  }

  public boolean getBoolean()
  {
    if (!isBoolean()) {
      throw new RuntimeException("Variant.getBoolean() Invalid type");
    }

    return this.mValue.asBoolean;
  }

  public String toString()
  {
    switch (this.mType) {
      case eString:
        return this.mValue.asString;
      case eInt:
        return Integer.toString(this.mValue.asInt);
      case eBoolean:
        return this.mValue.asBoolean ? "true" : "false";
      case eInvalid:
        return "Invalid";
    }

    return "Unknown";
  }

  /**
   * Overloads rather than overrides Object.equals, so equals(Object) calls and collections still
   * compare by identity; only the current slot is compared, and any two invalid variants are
   * equal.
   */
  public boolean equals(Variant _v)
  {
    if ((_v == null) || (this.mType != _v.mType)) {
      return false;
    }

    switch (this.mType) {
      case eString:
        if (this.mValue.asString == null) {
          return _v.mValue.asString == null;
        }
        return this.mValue.asString.equals(_v.mValue.asString);

      case eInt:
        return this.mValue.asInt == _v.mValue.asInt;

      case eBoolean:
        return this.mValue.asBoolean == _v.mValue.asBoolean;

      case eInvalid:
        return true;
    }

    return false;
  }

  private VariantValue mValue;
  private EVariantType mType;
}
