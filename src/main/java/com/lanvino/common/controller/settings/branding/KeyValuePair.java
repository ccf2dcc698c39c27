/*
 * Holds a key fixed at construction and a value that can be replaced, with equals and hashCode
 * computed from both parts, where a null part matches only null.
 */
package com.lanvino.common.controller.settings.branding;

public class KeyValuePair<K, V>
{
  private final K mKey;
  private V mValue;

  public KeyValuePair(K key, V value)
  {
    this.mKey   = key;
    this.mValue = value;
  }

    public KeyValuePair(KeyValuePair<? extends K, ? extends V> pair) {
        mKey   = pair.getKey();
        mValue = pair.getValue();
    }


  public K getKey()
  {
    return this.mKey;
  }

  public V getValue()
  {
    return this.mValue;
  }

  /**
   * Returns the replaced value, which may be null.
   */
  public V setValue(V value) {
        V oldValue  = this.mValue;
        this.mValue = value;

        return oldValue;
    }

    @Override
  public boolean equals(Object o) {
        if (o instanceof KeyValuePair<?,?>) {
            KeyValuePair<?,?> pair = (KeyValuePair<?,?>)o;
            return eq(this.mKey, pair.getKey()) && eq(this.mValue, pair.getValue());
    }

        return false;
    }

  private boolean eq(Object one, Object two) {
        return 	(one == null)?
      (two == null) :
      (one.equals(two));
    }

  @Override
  public int hashCode() {
    // XORs both hash codes, using 0 for null, so equal pairs hash alike; a pair such as ("a", "a")
    // hashes to 0.
    return ((this.mKey == null)?   0 :   this.mKey.hashCode()) ^
      ((this.mValue == null)? 0 : this.mValue.hashCode());
  }


  @Override
  public String toString() {
    return this.mKey + "=" + this.mValue;
  }
}
