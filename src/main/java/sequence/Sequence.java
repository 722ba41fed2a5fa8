/*
 * Single-method contract for any source whose elements are read through an Iterator.
 */
package sequence;

import java.util.Iterator;

public interface Sequence<T> {
    public Iterator<T> iterator();
}
