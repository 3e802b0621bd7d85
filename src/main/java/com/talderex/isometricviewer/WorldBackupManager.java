package com.talderex.isometricviewer;

import android.util.Log;

import com.talderex.isometricviewer.util.Pool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class WorldBackupManager {

    /**
     * Backups live under GAMES_DIR in buildingsBackups, one folder per world name.
     */
    public static final String BACKUP_DIRECTORY = WorldsListActivity.GAMES_DIR + "buildingsBackups/";

    // Custom "singleton" implementation
    private static final class SingletonHolder {
        private static final WorldBackupManager INSTANCE = new WorldBackupManager();
    }

    public static WorldBackupManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WorldBackupManager(){}

    /**
     * An existing world at target is deleted first so stale files do not mix with the copy. onDone
     * runs even when source is not a world and nothing is copied. Copy failures surface as
     * IOException, otherwise the result is always true.
     */
    public boolean copyWorld(File source, File target, CopyListener listener) throws IOException {
        boolean worldExists = WorldsScanner.isWorldDirectory(source);
        Log.d("==v0==", worldExists + " source: " + source);
        if(worldExists){
            boolean targetExists = WorldsScanner.isWorldDirectory(target);
            Log.d("==v1==", targetExists + " target: " + target);
            if (targetExists) {//an existing target world is removed before copying
                WorldsScanner.deleteRecursive(target);
            }
            WorldsScanner.copyFiles(source, target);
        }

        if (listener != null) {
            listener.onDone();
        }

        return true;
    }


    public void copyWorldAsync(File source, File target, CopyListener listener, boolean overwrite) {
        // copy in the background unless the target exists and must not be overwritten
        if (overwrite || !target.exists()) {
            if (listener != null) {
                listener.start();
            }

            Pool.add(new FutureTask<>(new Callable() {
                @Override
                public Object call() throws Exception {
                    Log.d("===call===", "source: " + source.getPath() + " target: " + target.getPath());
                    try {
                        return copyWorld(source, target, listener);
                    } catch (IOException e) {
                        // The caller hears of a failed copy instead of onDone.
                        if (listener != null) listener.onError(e);
                        return false;
                    }
                }
            }));
        } else if (listener != null) {
            //target exists and is kept
            listener.onDone();
        }

    }


    /***
     * copy the world to the backup dir unless a backup already exists
     * @param worldName the name of the world to backup
     * @param listener CopyListener
     */
    public void backupWorld(String worldName, CopyListener listener){
        // A backup never replaces an existing backup, while restoreWorld always overwrites the
        // world.
        File worldDir = new File(WorldsListActivity.WORLDS_DIR + worldName);
        File backupDir = new File(BACKUP_DIRECTORY + worldName);
        this.copyWorldAsync(worldDir, backupDir, listener, false);
    }

    /***
     *
     * @param worldName the name of the world to restore
     * @param listener CopyListener
     */
    public void restoreWorld(String worldName, CopyListener listener){
        File worldDir = new File(WorldsListActivity.WORLDS_DIR + worldName);
        File backupDir = new File(BACKUP_DIRECTORY + worldName);
        this.copyWorldAsync(backupDir, worldDir, listener, true);
    }

    /***
     * A callback for the background copy of a world
     */
    public interface CopyListener {
        void onDone();
        void start();
        void onError(IOException e);
    }

}
