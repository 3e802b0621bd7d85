package com.talderex.isometricviewer.Utils.LevelDB;

import com.talderex.isometricviewer.ProgressListener;

import java.io.IOException;

/**
 * The one world database of the 3D view. A failed open reaches the listener and leaves the
 * database closed, so the screens build no world chunks.
 */
public class LevelDatabase {

    private static final LevelDatabase INSTANCE = new LevelDatabase();

    private DB db;

    public static LevelDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized void open(String path, ProgressListener listener) {
        close();
        DB opened = new DB();
        try {
            opened.open(path);
            db = opened;
        } catch (IOException | LevelDbException e) {
            listener.error(e);
        }
    }

    public synchronized boolean isOpen() {
        return db != null && db.getPointer() != 0;
    }

    public synchronized long getPointer() {
        return isOpen() ? db.getPointer() : 0;
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
