/*
 * Plain data holder for one building entry. It extends BaseModel so a list of buildings can also
 * hold native-ad items. Every field has a getter and setter except chunkIndexI and chunkIndexJ,
 * which have neither, and getImage derives a file name from the id.
 */
package com.galvavio.mincbuilding.mode;

public class Building extends BaseModel {
    private String id;
    private String name;
    private String title;
    /**
     * bottomY, topY and worldTop are stored as given; no setter checks their order or range.
     */
    private int bottomY;
    private int topY;
    private int chunksOnY;
    private int chunksOnX;
    private int worldTop;
    private int chunkIndexI;
    private int chunkIndexJ;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getTopY() {
        return topY;
    }

    public int getChunksOnY() {
        return chunksOnY;
    }

    public int getChunksOnX() {
        return chunksOnX;
    }

    public int getWorldTop() {
        return worldTop;
    }

    /**
     * Built from id alone: id "castle" gives "castle.jpeg", and a null id gives "null.jpeg".
     */
    public String getImage(){

        return id+".jpeg";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBottomY(int bottomY) {
        this.bottomY = bottomY;
    }

    public void setTopY(int topY) {
        this.topY = topY;
    }

    public void setChunksOnY(int chunksOnY) {
        this.chunksOnY = chunksOnY;
    }

    public void setChunksOnX(int chunksOnX) {
        this.chunksOnX = chunksOnX;
    }

    public void setWorldTop(int worldTop) {
        this.worldTop = worldTop;
    }
}
