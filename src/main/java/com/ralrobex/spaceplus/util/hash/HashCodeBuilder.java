/*
 * Accumulates one int hash from a sequence of appended values, starting at 17 and multiplying by
 * 37 before adding each value's contribution. Every append returns this, so calls can be chained.
 * The result depends on both the values and their order. Arrays are hashed element by element
 * through the matching primitive overload, and a null value or null array contributes only the
 * multiply step.
 */
package com.ralrobex.spaceplus.util.hash;

public class HashCodeBuilder {
  private int total = 0;
  private final int multiplier;
  
  public HashCodeBuilder()
  {
    // Starting values, traced: new builder, then append(5), gives 17 * 37 + 5 = 634.
    this.multiplier = 37;
    this.total = 17;
  }

  public HashCodeBuilder append(boolean value) {
    // True adds 0 and false adds 1; for example, append(true) on a new builder gives 629.
    this.total = (this.total * this.multiplier + (value ? 0 : 1));
    return this;
  }

  public HashCodeBuilder append(boolean[] array) {
    if (array == null) {
      // A null array multiplies once, while an empty array leaves total unchanged, so null and
      // empty hash differently.
      this.total *= this.multiplier;
    } else {
      for (boolean element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(byte value) {
    this.total = (this.total * this.multiplier + value);
    return this;
  }

  public HashCodeBuilder append(byte[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (byte element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(char value) {
    this.total = (this.total * this.multiplier + value);
    return this;
  }

  public HashCodeBuilder append(char[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (char element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(double value) {
    // doubleToLongBits returns a long, so this goes through append(long). As a result 0.0 and -0.0
    // hash differently, while all NaNs hash alike.
    return append(Double.doubleToLongBits(value));
  }

  public HashCodeBuilder append(double[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (double element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(float value) {
    // Uses the raw bit pattern, so 0.0f and -0.0f differ.
    this.total = (this.total * this.multiplier + Float.floatToIntBits(value));
    return this;
  }

  public HashCodeBuilder append(float[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (float element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(int value) {
    this.total = (this.total * this.multiplier + value);
    return this;
  }

  public HashCodeBuilder append(int[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (int element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(long value) {
    // The shift binds tighter than ^, so this is value ^ (value >> 32) with a sign-extending
    // shift, and the cast keeps the low 32 bits. For example, 1L << 32 becomes 1.
    this.total = (this.total * this.multiplier + (int)(value ^ value >> 32));
    return this;
  }

  public HashCodeBuilder append(long[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (long element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(Object object) {
    if (object == null) {
      this.total *= this.multiplier;
    } else if (object.getClass().isArray())
    {
      if ((object instanceof long[])) {
        append((long[]) object);
      } else if ((object instanceof int[])) {
        append((int[]) object);
      } else if ((object instanceof short[])) {
        append((short[]) object);
      } else if ((object instanceof char[])) {
        append((char[]) object);
      } else if ((object instanceof byte[])) {
        append((byte[]) object);
      } else if ((object instanceof double[])) {
        append((double[]) object);
      } else if ((object instanceof float[])) {
        append((float[]) object);
      } else if ((object instanceof boolean[])) {
        append((boolean[]) object);
      } else {
        append((Object[]) object);
      }
    }
    else {
      // Non-array objects contribute their own hashCode, so the result depends on how those
      // objects define it.
      this.total = (this.total * this.multiplier + object.hashCode());
    }
    return this;
  }

  public HashCodeBuilder append(Object[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (Object element : array) {
        append(element);
      }
    }
    return this;
  }

  public HashCodeBuilder append(short value) {
    this.total = (this.total * this.multiplier + value);
    return this;
  }

  public HashCodeBuilder append(short[] array) {
    if (array == null) {
      this.total *= this.multiplier;
    } else {
      for (short element : array) {
        append(element);
      }
    }
    return this;
  }

  public int getHashCode()
  {
    // All arithmetic is plain int, which wraps silently on overflow.
    return this.total;
  }

  @Override
  public int hashCode() {
    return getHashCode();
  }
}
