// Stand-in for Realm's query (see Realm.java for why Realm is stood in for): filters the stored
// objects of one class by the value of a field.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> matches;

    RealmQuery(List<E> matches) {
        this.matches = matches;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    /** The largest value of the numeric field, or null when nothing matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : matches) {
            // A null field value throws here; Realm skips nulls.
            Number value = (Number) value(object, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * A fixed copy here, unlike Realm's live, auto-updating results.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        List<E> filtered = new ArrayList<>();
        for (E object : matches) {
            if (Objects.equals(value(object, fieldName), value)) {
                filtered.add(object);
            }
        }
        return new RealmQuery<>(filtered);
    }

    private static Object value(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("No readable field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
