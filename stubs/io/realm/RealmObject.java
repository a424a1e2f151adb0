// Stand-in for Realm's base class of stored objects (see Realm.java for why Realm is stood in for).
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
    transient Realm realm;

    /** Removes this stored object; the enclosing transaction writes the change. */
    public final void deleteFromRealm() {
        // Unmanaged objects give NullPointerException here; Realm throws IllegalStateException.
        realm.remove(this);
    }
}
