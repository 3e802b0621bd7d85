/*
 * Holds the folder name, display name, icon path and modification time of one world. The time is
 * formatted with the default locale's short date and time style.
 */
package com.talderex.isometricviewer;

import java.text.DateFormat;
import java.util.Date;

//world info shown in the worlds list, ordered by last modification date
public class WorldEntry implements Comparable<WorldEntry> {
    private Date lastModified;
    private String folderName;
    private String displayName = "";
    private String iconPath;
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    public static final String ICON_FILE_NAME = "world_icon.jpeg";

    public WorldEntry(String folderName, String displayName, long lastModified, String iconPath) {
        this.folderName = folderName;
        this.displayName = displayName;
        // lastModified is given in milliseconds since the epoch.
        this.lastModified = new Date(lastModified);
        this.iconPath = iconPath;
    }

    @Override
    public int compareTo(WorldEntry another) {
        // Natural order is ascending, so sorting puts the oldest world first; equal times compare
        // as 0.
        return getLastModified().compareTo(another.getLastModified());
    }


    public Date getLastModified() {return lastModified;}
    public String getFolderName() {return folderName;}
    public String getDisplayName() {return displayName;}
    public String getIconPath() {return iconPath;}
    public String getFormattedDate() {return DATE_FORMAT.format(lastModified);}
}
