// Stand-in for Realm's configuration (see Realm.java for why Realm is stood in for): the name of
// the file in the app's files folder.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public static class Builder {
        private String name = "default.realm";

        /**
         * Null or empty names are kept here; Realm throws.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.applicationContext.getFilesDir(), name));
        }
    }
}
