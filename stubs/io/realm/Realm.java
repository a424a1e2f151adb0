// Stand-in for Realm: realm-android-library is served, but its core is native code built for
// Android's libc and cannot load on the JVM. A small working store: the objects of one
// configuration are kept in its file (Java serialization), read when an instance opens and
// written back when a transaction ends. Only the members that RecordDB calls are here.
package io.realm;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Realm implements Closeable {
    private static final Object LOCK = new Object();
    static Context applicationContext;

    private final File file;
    private List<RealmObject> objects;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        // Each call builds a new instance that reads the file afresh, unlike Realm, which hands
        // out a reference-counted instance cached per thread and configuration.
        return new Realm(configuration.getFile());
    }

    private Realm(File file) {
        this.file = file;
        synchronized (LOCK) {
            objects = load();
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Runs the transaction on the stored state and writes the result to the file. */
    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            objects = load();
            transaction.execute(this);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(new ArrayList<>(objects));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : objects) {
            if (clazz.isInstance(object)) {
                matches.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(matches);
    }

    /**
     * No check that a transaction is open, unlike Realm, which throws IllegalStateException when
     * copyToRealm runs outside a write transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        E managed = copy(object);
        managed.realm = this;
        objects.add(managed);
        return managed;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> managedObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : managedObjects) {
            copies.add(copy(object));
        }
        return copies;
    }

    void remove(RealmObject object) {
        objects.remove(object);
    }

    /**
     * An empty body, unlike Realm, where close releases the instance.
     */
    @Override
    public void close() {
    }

    @SuppressWarnings("unchecked")
    private List<RealmObject> load() {
        List<RealmObject> loaded = new ArrayList<>();
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                loaded = (List<RealmObject>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        for (RealmObject object : loaded) {
            object.realm = this;
        }
        return loaded;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (E) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy " + object, e);
        }
    }
}
