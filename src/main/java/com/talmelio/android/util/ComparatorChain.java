/*
 * Keeps comparators in the order add was called and returns the first nonzero result; it returns 0
 * when every comparator ties or none was added.
 */
package com.talmelio.android.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compares with each added comparator in turn; a later
 * comparator orders only items the earlier ones tie on.
 */
public final class ComparatorChain implements Comparator<Object> {
  private final List<Comparator> comparators = new ArrayList<Comparator>();

  public final void add(Comparator comparator) {
    comparators.add(comparator);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final int compare(Object a, Object b) {
    for (Comparator comparator : comparators) {
      final int result = comparator.compare(a, b);
      // For example, with a rating comparator followed by a name comparator, two games rated 3
      // fall through to the name comparison.
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
}
