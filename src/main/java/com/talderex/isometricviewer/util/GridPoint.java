/*
 * A mutable integer grid coordinate whose equals and hashCode compare values, so it can be used as
 * a hash map key. of returns one shared instance reset to the given values, so each call
 * overwrites the point that earlier calls returned.
 */
package com.talderex.isometricviewer.util;

public class GridPoint {
    public int x, y;

    public GridPoint() {}

    public GridPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static GridPoint of(int x, int y) {
        return OriginHolder.ORIGIN.set(x, y);
    }

    public GridPoint set(int x, int y) {

        this.x = x;
        this.y = y;

        return this;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GridPoint) {
            GridPoint g = (GridPoint) obj;
            return g.x == this.x && g.y == this.y;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return hash(x, y);
    }

    @Override
    public String toString() {
        return "x: " + x + " y:" + y;
    }

    /**
     * x times 1009 plus y, so (2,3) gives 2021.
     */
    private static int hash(int x, int y) {
        return x * 1009 + y;
    }

    private static class OriginHolder {
        final static GridPoint ORIGIN = new GridPoint();
    }
}
