/*
 * Maps integer flag keys to integer values in insertion order, and turns the values into strings
 * or the keys into a per-entry bit test.
 */
package com.talmelio.android.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 
 * Specialized HashMap that allows flag-codes to be converted
 * back into a set of strings.
 * 
 */
public final class FlagMap extends LinkedHashMap<Integer, Integer>
{
  public final String[] toStringArray()
  {
    final Integer[] flagArray = values().toArray(new Integer[size()]);
    final String[] stringArray = new String[flagArray.length];
    for (int i = 0; i < flagArray.length; i++)
    {
      stringArray[i] = Strings.fromFlag(flagArray[i]);
    }
    return stringArray;
  }

  public final boolean[] toFlagArray(final int flagVal)
  {
    final Iterator<Integer> iterator = keySet().iterator();
    final boolean[] flagArray = new boolean[size()];
    for (int i = 0; i < flagArray.length; i++)
    {
      final int flags = iterator.next();
      // True when the key shares any bit with flagVal; keys 1, 2, 4 with flagVal 5 give true,
      // false, true.
      flagArray[i] = ((flags & flagVal) != 0);
    }
    return flagArray;
  }
}
