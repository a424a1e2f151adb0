package com.ixvivel.voicerecoder.utils;

import java.io.File;

public class FileUtil {
    private static FileUtil instance;

    private FileUtil() {
    }

    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    /**
     * Returns false when the file could not be renamed.
     */
    public boolean renameFile(File oldFile, File newFile) {
        // renameTo reports failure only through its result and throws no IOException.
        return oldFile.renameTo(newFile);
    }
}
