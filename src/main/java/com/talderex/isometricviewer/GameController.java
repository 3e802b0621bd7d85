/*
 * Callbacks that screens use to reach their host: input registration, screen and overlay
 * switching, progress and error reports, messages and world saving. MainGame implements it by
 * forwarding most calls to its ProgressListener.
 */
package com.talderex.isometricviewer;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;

import java.io.File;

public interface GameController {
    void reportWorldTop(int worldTop);

    /**
     * sizeZ comes before sizeX, and MainGame forwards them in that same order.
     */
    void reportSelectedArea(int lowerLayer, int upperLayer, int sizeZ, int sizeX, int worldTop);

    void addInputProcessor(InputProcessor processor);

    void setCurrentScreen(Screen screen);

    void setOverlay(RenderOverlay overlay);

    void reportError(Exception exception);

    void showMessage(String message);

    void showMessageFor(String message, int time);

    void backKeyPressed(boolean flag);

    void saveWorld();

    void removeInputProcessor(InputProcessor processor);

    File getWorldDirectory();

    void finishBuilding();

    void exit();
}
