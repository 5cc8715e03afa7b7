/*
 * Implements Set equality and hash codes as the Set contract defines them.
 */
package unnamed;

import java.util.Set;

public final class SetUtils {
    public static boolean setEquals(Set<?> thisSet, Object other) {
        if (thisSet == other) {
            return true;
        }
        if (other instanceof Set) {
            Set<?> otherSet = (Set<?>) other;
            try {
                // Equal size plus containsAll means equal; a containsAll that throws
                // NullPointerException or ClassCastException counts as unequal.
                return thisSet.size() == otherSet.size() && thisSet.containsAll(otherSet);
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    public static int setHashCode(Set<?> thisSet) {
        int hashCode = 0;
        for (Object element : thisSet) {
            // Null elements add 0; for example, Integers 1 and 2 sum to 3.
            hashCode += element != null ? element.hashCode() : 0;
        }
        return hashCode;
    }
}
