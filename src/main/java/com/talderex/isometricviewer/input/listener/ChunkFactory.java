package com.talderex.isometricviewer.input.listener;

/**
 * What every overlay can hand to its screen. WorldScreen answers with the camera's moves: a press
 * starts one (startMoving.., with the pointer) and its release stops it (stopMoving..).
 */
public interface ChunkFactory {
    void stopMovingUp();

    void stopMovingLeft();

    void stopMovingBackward();

    void stopMovingDown();

    void stopMovingForward();

    void stopMovingRight();

    void startMovingBackward(int pointer);

    void startMovingForward(int pointer);

    void startMovingDown(int pointer);

    void startMovingUp(int pointer);

    void startMovingRight(int pointer);

    void startMovingLeft(int pointer);
}
