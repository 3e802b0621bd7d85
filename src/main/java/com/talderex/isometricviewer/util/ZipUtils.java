/*
 * Zips a file or directory tree into an archive, extracts an archive into a directory, and deletes
 * trees recursively for both. zip walks the source through addPathToZip and addFileToZip, which
 * call each other and store only file entries named relative to the source root. unzip first
 * clears the destination, then writes each entry and rejects names that resolve outside it.
 */
package com.talderex.isometricviewer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. The boolean results are ignored, and a null listing skips straight to deleting
     * the file itself.
     */
    public static void deleteRecursively(File file){
        if(file.isDirectory()){
            File[] children = file.listFiles();

            if(children != null){
                for(File child:children){
                    deleteRecursively(child);
                }
            }
        }

        file.delete();
    }

    /**
     * The given stream is closed when the wrapping ZipInputStream closes at the end of the try
     * block.
     */
    public static void unzip(InputStream in, String path) throws IOException {
        try (ZipInputStream zipIn = new ZipInputStream(in)) {
            ZipUtils.extract(zipIn, path);
        }
    }

    public static void unzip(String zipPath, String filePath) throws IOException {
        try (FileInputStream fis = new FileInputStream(zipPath);
             ZipInputStream zipIn = new ZipInputStream(fis)) {
            ZipUtils.extract(zipIn, filePath);
        }
    }

    /**
     * The source is removed only after the archive stream has closed without an exception; any
     * earlier failure leaves it in place.
     */
    public static void zip(String srcPath, String toPath, boolean deleteOrigin) throws Exception {

        try (FileOutputStream fos = new FileOutputStream(toPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            // "/" marks the root level, so addPathToZip gives the top-level children an empty
            // prefix.
            ZipUtils.addPathToZip("/", srcPath, zos);

            zos.flush();
        }

        if(deleteOrigin){
            File originFolder = new File(srcPath);
            deleteRecursively(originFolder);
        }
    }

    /**
     * Extracts the entries of zipIn into destDirectory, which is deleted
     * first if it exists and then created again.
     */
    private static void extract(ZipInputStream zipIn, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        if(destDir.exists()) {
            deleteRecursively(destDir);
        }
        destDir.mkdir();
        // The trailing separator makes the prefix check reject a sibling such as "out2" when the
        // target is "out".
        String destPath = destDir.getCanonicalPath() + File.separator;

        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        while (entry != null) {
            String fileName = entry.getName();
            File newFile = new File(destDirectory,fileName);
            // refuse entries that would land outside the target directory
            if (!newFile.getCanonicalPath().startsWith(destPath)) {
                throw new IOException("Entry is outside of the target dir: " + fileName);
            }

            // A trailing slash marks a directory entry.
            if (fileName.endsWith("/")) {
                newFile.mkdirs();
            } else {
                // if the entry is a file, extracts it
                File parent = newFile.getParentFile();
                if (parent != null) {
                    // Parent directories are created here because an archive may list a file
                    // before any entry for its folder.
                    parent.mkdirs();
                }
                try (FileOutputStream fos = new FileOutputStream(newFile)) {
                    byte[] bytesIn = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = zipIn.read(bytesIn,0,BUFFER_SIZE)) != -1) {
                        fos.write(bytesIn, 0, read);
                    }
                }
                zipIn.closeEntry();
            }
            entry = zipIn.getNextEntry();
        }
    }


    /**
     * Names each file entry as path, then a slash, then the file name. Example: zipping a folder
     * holding a.txt and sub/b.txt yields "/a.txt" and "/sub/b.txt". Directories add no entry of
     * their own, so empty folders are not stored.
     */
    private static void addFileToZip(String path, String srcFile, ZipOutputStream zip)
            throws Exception {

        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            ZipUtils.addPathToZip(path, srcFile, zip);
        } else {
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            try (FileInputStream in = new FileInputStream(srcFile)) {
                String name = folder.getName();
                zip.putNextEntry(new ZipEntry(path + "/" + name));
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Top-level children get an empty path. Deeper children get path plus a slash plus this
     * folder's name, so the entry prefix grows by one folder per level of recursion.
     */
    private static void addPathToZip(String path, String srcPath, ZipOutputStream zip)
            throws Exception {
        File folder = new File(srcPath);
        if (folder.isDirectory()) {
            String[] files = folder.list();
            if (files != null) {
                for (String file : files) {
                    if (path.equals("/")) {
                        ZipUtils.addFileToZip("", srcPath + "/" + file, zip);
                    } else {
                        ZipUtils.addFileToZip(path + "/" + folder.getName(), srcPath
                                + "/" + file, zip);
                    }
                }
            }
        } else {
            ZipUtils.addFileToZip(path, srcPath, zip);
        }
    }
}
