// Stand-in for Realm's query results (see Realm.java for why Realm is stood in for).
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Modifiable here; Realm's results reject add.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }
}
