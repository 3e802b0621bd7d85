package com.galvavio.mincbuilding.mode;

/**
 * One tab of buildings.json: its name and the "<id>.jpeg" image of one of its buildings.
 */
public class Title {
    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
