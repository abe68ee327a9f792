// Stands in for the part of the Crisp chat SDK that is missing here: a weak listener reference compared by its listener.
package im.crisp.client.internal.utils;

import java.lang.ref.WeakReference;

public final class ListenerRef<T> extends WeakReference<T> {
    public ListenerRef(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both point to the same listener object by identity. Two cleared references
        // are equal too.
        return o instanceof ListenerRef && ((ListenerRef<?>) o).get() == get();
    }

    @Override
    public int hashCode() {
        T t = get();
        // The identity hash matches the identity check in equals. A cleared reference hashes to 0.
        return t != null ? System.identityHashCode(t) : 0;
    }
}
