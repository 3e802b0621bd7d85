/*
 * Lists the worlds in one directory and offers static file helpers for copying, deleting and
 * recognising world directories. The constructor scans the directory at once, and reload clears
 * the list and scans again; a subdirectory whose levelname.txt has a first line becomes a
 * WorldEntry named by that line, and one holding only level.dat becomes an entry named after the
 * directory. The static copyFiles, deleteRecursive and isWorldDirectory work on any path, and
 * copyFiles reuses one static buffer across calls. The inner LevelData holder carries level.dat
 * values between NBT compound tags and Java fields, in both directions.
 */
package com.talderex.isometricviewer;

import android.util.Log;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import com.flowpowered.nbt.ByteTag;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.FloatTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.Tag;
import com.flowpowered.nbt.stream.NBTInputStream;

public class WorldsScanner {

    /**
     * Filled by scanWorldsDir in the order listFiles returns; getWorlds hands out this list itself
     * and reload clears it, so anyone holding an earlier result sees it change.
     */
    private ArrayList<WorldEntry> worlds;

    /**
     * One kilobyte buffer reused by every copyFiles call; each read fills at most 1024 bytes, so a
     * 2500-byte file is copied in reads of 1024, 1024 and 452.
     */
    private static byte[] copyBuffer = new byte[1024];

    private File worldsDir;
    /**
     * Starts false in the constructor and is only ever set to true, by scanWorldsDir, when it adds
     * an entry.
     */
    private boolean hasWorlds;

    /**
     * The scan runs here, so the list is ready when the constructor returns; if the path cannot be
     * listed, the scan tries to create it and the list stays empty.
     */
    public WorldsScanner(String path){
        worlds = new ArrayList<>();
        hasWorlds = false;

        worldsDir = new File(path);
        Log.d("====WorldsScanner===",worldsDir.getPath());
        scanWorldsDir(worldsDir);
    }

    /**
     * Returns the value of the first child whose getName() is "LastPlayed", read through a cast to
     * LongTag.
     * Returns 0 when no child has that name.
     */
    private long getLastPlayed(CompoundTag root) {
        CompoundMap values = root.getValue();
        for(Tag<?> tag : values){
            if (tag.getName().equals("LastPlayed")) {
                // A LastPlayed child of any other tag type makes this cast throw
                // ClassCastException.
                return ((LongTag) tag).getValue();
            }
        }
        return 0;
    }

    /**
     * Builds the reverse of readLevelData: one tag per LevelData field, each under the name and
     * tag type readLevelData expects, all inside one root compound. The levelName argument is
     * written in place of the holder's own level name, and extraTags are not written.
     */
    private CompoundTag createLevelTags(LevelData levelData, String levelName){
        // The capacity of 25 matches the 25 tags added below, so the list never has to grow.
        List<Tag<?>> levelTagsList = new ArrayList<>(25);

        levelTagsList.add(new IntTag("DayCycleStopTime",levelData.getDayCycleStopTime()));
        levelTagsList.add(new IntTag("GameType",levelData.getGameType()));
        levelTagsList.add(new LongTag("LastPlayed", levelData.getLastPlayed()));
        levelTagsList.add(new StringTag("LevelName",levelName));
        levelTagsList.add(new IntTag("Platform",levelData.getPlatform()));
        levelTagsList.add(new LongTag("RandomSeed",levelData.getRandomSeed()));
        levelTagsList.add(new LongTag("SizeOnDisk",levelData.getSizeOnDisk()));
        levelTagsList.add(new IntTag("SpawnX",levelData.getSpawnX()));
        levelTagsList.add(new IntTag("SpawnY",levelData.getSpawnY()));
        levelTagsList.add(new IntTag("SpawnZ",levelData.getSpawnZ()));
        levelTagsList.add(new IntTag("StorageVersion",levelData.getStorageVersion()));
        levelTagsList.add(new LongTag("Time", levelData.getTime()));

        levelTagsList.add(new IntTag("Dimension",levelData.getDimension()));
        levelTagsList.add(new IntTag("Generator",levelData.getGenerator()));
        levelTagsList.add(new IntTag("LimitedWorldOriginX",levelData.getLimitedWorldOriginX()));
        levelTagsList.add(new IntTag("LimitedWorldOriginY",levelData.getLimitedWorldOriginY()));
        levelTagsList.add(new IntTag("LimitedWorldOriginZ",levelData.getLimitedWorldOriginZ()));

        levelTagsList.add(new LongTag("currentTick",levelData.getCurrentTick()));
        levelTagsList.add(new ByteTag("hasBeenLoadedInCreative", levelData.getHasBeenLoadedInCreative()));
        levelTagsList.add(new FloatTag("lightningLevel", levelData.getLightningLevel()));
        levelTagsList.add(new IntTag("lightningTime",levelData.getLightningTime()));
        levelTagsList.add(new FloatTag("rainLevel",levelData.getRainLevel()));
        levelTagsList.add(new IntTag("rainTime",levelData.getRainTime()));
        levelTagsList.add(new ByteTag("spawnMobs", levelData.getSpawnMobs()));
        levelTagsList.add(new LongTag("worldStartCount",levelData.getWorldStartCount()));

        return new CompoundTag("", new CompoundMap(levelTagsList));
    }

    /**
     * Adds one entry per qualifying subdirectory and never removes any, which is why reload clears
     * the list first. Each entry gets the directory name, a display name, the directory's
     * lastModified time and the path of world_icon.jpeg inside it; that icon file is not checked
     * for existence.
     */
    private void scanWorldsDir(File worldsDir){
        File files[] = worldsDir.listFiles();
        // listFiles returns null when the path is missing or is not a directory; the scan then
        // tries to create it and adds nothing, and a failed mkdir is ignored.
        if(files == null){
            worldsDir.mkdir();
        }
        // An empty directory also adds nothing, and plain files at this level are skipped.
        if(files != null && files.length != 0){
            for (File file : files)
            {
                Log.d("====file===", file.getPath() + " " + file.getName());
                if(file.isDirectory())
                {
                    //read levelname
                    File levelFile = new File(file, "levelname.txt");

                    // levelname.txt takes precedence: when it is present, level.dat is not
                    // checked, even if levelname.txt yields no name.
                    if(levelFile.exists())
                    {
                        try {
                            BufferedReader reader = new BufferedReader(new FileReader(levelFile));

                            // Only the first line is used; an empty file gives null and no entry,
                            // while an empty first line gives an entry with an empty name.
                            String worldName = reader.readLine();

                            if(worldName != null) {
                                worlds.add(new WorldEntry(
                                        file.getName(),
                                        worldName,
                                        file.lastModified(),
                                        file.getAbsolutePath() + "/world_icon.jpeg"
                                ));
                                hasWorlds = true;
                            }
                            reader.close();
                        } catch (FileNotFoundException e) {
                            // Errors are logged per directory and the loop moves on to the next
                            // one.
                            Gdx.app.log("Err", "File not found");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        //no levelname.txt, try read level.dat
                        if(new File(file, "level.dat").exists()) { //the directory is a world dir
                            // Without levelname.txt, a level.dat marks the directory as a world,
                            // and the directory name doubles as its display name.
                            worlds.add(new WorldEntry(
                                    file.getName(),
                                    file.getName(),
                                    file.lastModified(),
                                    file.getAbsolutePath() + "/world_icon.jpeg"
                            ));
                            hasWorlds = true;
                        }
                    }
                }
            }
        }
    }

    /***
     *
     * @param src source file, directory or file
     * @param tar target file or directory
     * @throws IOException if not successful
     */
    public static void copyFiles(File src, File tar) throws IOException{
        //if src is directory
        if(src.isDirectory()){
            // An existing target directory is merged into: files there that the source lacks are
            // kept, and files with the same name are overwritten.
            if (!tar.exists() && !tar.mkdirs()) {
                throw new IOException("Cannot create dir " + tar.getAbsolutePath());
            }
            // list returns bare child names, so each one is joined to both src and tar, e.g.
            // src/a/b.txt is copied to tar/a/b.txt.
            String[] children = src.list();
            for (int i = 0; i < children.length; i++)
                copyFiles(new File(src, children[i]), new File(tar, children[i]));
        }
        else {
            // For a single file, missing parent directories of the target are created first; a
            // null parent means the target is a bare name with no directory part.
            File parent = tar.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }

            // try-with-resources closes both streams even if a read or write throws, and opening
            // the output stream truncates an existing target file.
            try (FileInputStream in = new FileInputStream(src);
                 FileOutputStream out = new FileOutputStream(tar)) {
                int len = in.read(copyBuffer);

                // read returns -1 at the end of the stream, which ends the loop.
                while (len > 0) {
                    out.write(copyBuffer, 0, len);
                    len = in.read(copyBuffer);
                }
            }
        }
    }

    private long readLastPlayed(File levelData){
        long lastPlayed = 0;
        try {
            FileInputStream fileInput = new FileInputStream(levelData);
            // The false argument reads the stream uncompressed, and values are decoded
            // little-endian.
            NBTInputStream allTag = new NBTInputStream(fileInput, false, ByteOrder.LITTLE_ENDIAN);

            // The root tag is cast to CompoundTag; a file whose root has another type throws
            // ClassCastException, which neither catch block handles.
            Log.i("tester", "last time played " + getLastPlayed((CompoundTag)allTag.readTag()));

            fileInput.close();
            allTag.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lastPlayed;
    }

    /**
     * Copies each known child of the root compound into the matching LevelData field by name. Each
     * known name is cast to one fixed tag type, e.g. SpawnX to IntTag and lightningLevel to
     * FloatTag, so a mismatched type throws ClassCastException. Fields missing from the file keep
     * their defaults, e.g. dayCycleStopTime stays -1.
     */
    private LevelData readLevelData(CompoundTag allTag){
        LevelData levelData = new LevelData();

        CompoundMap values = allTag.getValue();
        for(Tag<?> tag : values){
            String name = tag.getName();

            // Level data
            if (name.equals("DayCycleStopTime")) {
                levelData.setDayCycleStopTime(((IntTag) tag).getValue());
            } else if (name.equals("GameType")) {
                levelData.setGameType(((IntTag) tag).getValue());
            } else if (name.equals("LastPlayed")) {
                levelData.setLastPlayed(((LongTag) tag).getValue());
            } else if (name.equals("LevelName")) {
                levelData.setLevelName(((StringTag) tag).getValue());
            } else if (name.equals("Platform")) {
                levelData.setPlatform(((IntTag) tag).getValue());
            } else if (name.equals("RandomSeed")) {
                levelData.setRandomSeed(((LongTag) tag).getValue());
            } else if (name.equals("SizeOnDisk")) {
                levelData.setSizeOnDisk(((LongTag) tag).getValue());
            } else if (name.equals("SpawnX")) {
                levelData.setSpawnX(((IntTag) tag).getValue());
            } else if (name.equals("SpawnY")) {
                levelData.setSpawnY(((IntTag) tag).getValue());
            } else if (name.equals("SpawnZ")) {
                levelData.setSpawnZ(((IntTag) tag).getValue());
            } else if (name.equals("StorageVersion")) {
                levelData.setStorageVersion(((IntTag) tag).getValue());
            } else if (name.equals("Time")) {
                levelData.setTime(((LongTag) tag).getValue());
            } else if (name.equals("Dimension")) {
                levelData.setDimension(((IntTag) tag).getValue());
            } else if (name.equals("Generator")) {
                levelData.setGenerator(((IntTag) tag).getValue());
            } else if (name.equals("LimitedWorldOriginX")) {
                levelData.setLimitedWorldOriginX(((IntTag) tag).getValue());
            } else if (name.equals("LimitedWorldOriginY")) {
                levelData.setLimitedWorldOriginY(((IntTag) tag).getValue());
            } else if (name.equals("LimitedWorldOriginZ")) {
                levelData.setLimitedWorldOriginZ(((IntTag) tag).getValue());
            } else if (name.equals("currentTick")) {
                levelData.setCurrentTick(((LongTag) tag).getValue());
            } else if (name.equals("hasBeenLoadedInCreative")) {
                levelData.setHasBeenLoadedInCreative(((ByteTag) tag).getValue());
            } else if (name.equals("lightningLevel")) {
                levelData.setLightningLevel(((FloatTag) tag).getValue());
            } else if (name.equals("lightningTime")) {
                levelData.setLightningTime(((IntTag) tag).getValue());
            } else if (name.equals("rainLevel")) {
                levelData.setRainLevel(((FloatTag) tag).getValue());
            } else if (name.equals("rainTime")) {
                levelData.setRainTime(((IntTag) tag).getValue());
            } else if (name.equals("spawnMobs")) {
                levelData.setSpawnMobs(((ByteTag) tag).getValue());
            } else if (name.equals("worldStartCount")) {
                levelData.setWorldStartCount(((LongTag) tag).getValue());
            }

            else {
                System.out.println("Unhandled level tag: " + name + ":" + tag);
                // Unknown tags are kept whole, in the order they are met, so a later writer could
                // still see them.
                levelData.getExtraTags().add(tag);
            }

        }
        return levelData;
    }

    /**
     * Holder for the level.dat fields that readLevelData fills and createLevelTags writes back.
     * Because it is a non-static inner class, each instance is tied to a WorldsScanner.
     */
    private class LevelData{

        /**
         * Stays -1 when the file has no DayCycleStopTime tag, and createLevelTags then writes -1.
         */
        private int dayCycleStopTime = -1;
        private int gameType;
        private long lastPlayed;
        private String levelName;
        private int platform;
        private long randomSeed;
        private long sizeOnDisk;
        private int spawnX;
        private int spawnY;
        private int spawnZ;
        private int storageVersion;
        private long time;

        private int dimension = 0;
        private int limitedWorldOriginX;
        private int limitedWorldOriginY;
        private int limitedWorldOriginZ;

        private long currentTick;
        private byte hasBeenLoadedInCreative;
        private float lightningLevel;
        private int lightningTime;
        private float rainLevel;
        private int rainTime;
        private byte spawnMobs;
        private long worldStartCount;

        /**
         * Holds the Tag objects readLevelData did not recognise; createLevelTags does not write
         * them out.
         */
        private List<Object> extraTags = new ArrayList<Object>();
        private int generator = 0;

        public long getCurrentTick() {
            return currentTick;
        }

        public void setHasBeenLoadedInCreative(byte hasBeenLoadedInCreative) {
            this.hasBeenLoadedInCreative = hasBeenLoadedInCreative;
        }

        public void setLightningLevel(float lightningLevel) {
            this.lightningLevel = lightningLevel;
        }

        public void setDayCycleStopTime(int dayCycleStopTime) {
            this.dayCycleStopTime = dayCycleStopTime;
        }

        public void setCurrentTick(long currentTick) {
            this.currentTick = currentTick;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public int getDayCycleStopTime() {
            return dayCycleStopTime;
        }

        public void setSpawnMobs(byte spawnMobs) {
            this.spawnMobs = spawnMobs;
        }

        public void setRainLevel(float rainLevel) {
            this.rainLevel = rainLevel;
        }

        public void setDimension(int dimension) {
            this.dimension = dimension;
        }

        public void setLastPlayed(long lastPlayed) {
            this.lastPlayed = lastPlayed;
        }

        public int getDimension() {
            return dimension;
        }

        public void setGameType(int gameType) {
            this.gameType = gameType;
        }

        public void setRandomSeed(long randomSeed) {
            this.randomSeed = randomSeed;
        }

        public List<Object> getExtraTags() {
            return extraTags;
        }

        public void setGenerator(int generator) {
            this.generator = generator;
        }

        public void setSizeOnDisk(long sizeOnDisk) {
            this.sizeOnDisk = sizeOnDisk;
        }

        public int getGameType() {
            return gameType;
        }

        public void setLightningTime(int lightningTime) {
            this.lightningTime = lightningTime;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getGenerator() {
            return generator;
        }

        public void setLimitedWorldOriginX(int limitedWorldOriginX) {
            this.limitedWorldOriginX = limitedWorldOriginX;
        }

        public void setWorldStartCount(long worldStartCount) {
            this.worldStartCount = worldStartCount;
        }

        public byte getHasBeenLoadedInCreative() {
            return hasBeenLoadedInCreative;
        }

        public void setLimitedWorldOriginY(int limitedWorldOriginY) {
            this.limitedWorldOriginY = limitedWorldOriginY;
        }

        public long getLastPlayed() {
            return lastPlayed;
        }

        public void setLimitedWorldOriginZ(int limitedWorldOriginZ) {
            this.limitedWorldOriginZ = limitedWorldOriginZ;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public float getLightningLevel() {
            return lightningLevel;
        }

        public void setRainTime(int rainTime) {
            this.rainTime = rainTime;
        }

        public int getLightningTime() {
            return lightningTime;
        }

        public void setSpawnX(int spawnX) {
            this.spawnX = spawnX;
        }

        public int getLimitedWorldOriginX() {
            return limitedWorldOriginX;
        }

        public void setSpawnY(int spawnY) {
            this.spawnY = spawnY;
        }

        public int getLimitedWorldOriginY() {
            return limitedWorldOriginY;
        }

        public void setSpawnZ(int spawnZ) {
            this.spawnZ = spawnZ;
        }

        public int getLimitedWorldOriginZ() {
            return limitedWorldOriginZ;
        }

        public void setStorageVersion(int storageVersion) {
            this.storageVersion = storageVersion;
        }

        public int getPlatform() {
            return platform;
        }

        public float getRainLevel() {
            return rainLevel;
        }

        public int getRainTime() {
            return rainTime;
        }

        public long getRandomSeed() {
            return randomSeed;
        }

        public long getSizeOnDisk() {
            return sizeOnDisk;
        }

        public byte getSpawnMobs() {
            return spawnMobs;
        }

        public int getSpawnX() {
            return spawnX;
        }

        public int getSpawnY() {
            return spawnY;
        }

        public int getSpawnZ() {
            return spawnZ;
        }

        public int getStorageVersion() {
            return storageVersion;
        }

        public long getTime() {
            return time;
        }

        public long getWorldStartCount() {
            return worldStartCount;
        }
    }

    /***
     *
     * @param file the root to delete contents recursively.
     */
    public static void deleteRecursive(File file){
        // Children are deleted before their directory because File.delete cannot remove a
        // non-empty directory; the given root itself is removed too, not only its contents.
        if(file != null)
        {
            if(file.isDirectory())
            {
                // Depth-first, e.g. a/b/c.txt is removed first, then a/b, then a.
                for(File fileInDir : file.listFiles())
                { deleteRecursive(fileInDir);}
            }
            // The boolean result of delete is ignored, so a file that cannot be removed is left
            // without any error.
            file.delete();
        }
    }

    /**
     * A path counts as a world when it exists and holds levelname.txt or level.dat, the same two
     * markers scanWorldsDir looks for.
     */
    public static boolean isWorldDirectory(File file){
        Log.d("==isWorldDirectory==", "exists: " + file.exists());
        if(file.exists()){
            if (new File(file, "levelname.txt").exists()) return true;
            if (new File(file, "level.dat").exists()) return true;
        }
        return false;
    }

    public ArrayList<WorldEntry> getWorlds(){
        return worlds;
    }

    /**
     * Clearing before the rescan stops entries from being added twice, since scanWorldsDir only
     * appends; it rescans the directory given to the constructor.
     */
    public void reload(){
        if(worlds !=null)
            if(worlds.size() > 0)
                worlds.clear();
        scanWorldsDir(worldsDir);
    }

    /**
     * Reports whether any scan since construction has added an entry.
     */
    public boolean hasWorlds(){ return hasWorlds; }
}
