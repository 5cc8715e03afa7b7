/*
 * Adapts a plain Comparator into a Guava Ordering, so Ordering's helper methods work with it.
 * Comparison, equality, hash code and text all come from the wrapped comparator.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.Comparator;

public final class ComparatorOrdering<T> extends Ordering<T> implements Serializable {
  public final Comparator<T> comparator;

  public ComparatorOrdering(Comparator<T> comparator) {
    // A null comparator is rejected here, so later calls never dereference null.
    Preconditions.checkNotNull(comparator);
    this.comparator = comparator;
  }

  @Override
  public int compare(T a, T b) {
    return comparator.compare(a, b);
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (object instanceof ComparatorOrdering) {
      ComparatorOrdering<?> that = (ComparatorOrdering<?>) object;
      return this.comparator.equals(that.comparator);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return comparator.hashCode();
  }

  @Override
  public String toString() {
    return comparator.toString();
  }

  public static final long serialVersionUID = 0;
}
