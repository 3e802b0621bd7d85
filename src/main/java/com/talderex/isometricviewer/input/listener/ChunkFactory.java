package com.talderex.isometricviewer.input.listener;

/**
 * What every overlay can hand to its screen. WorldScreen answers with the camera's moves: a press
 * starts one (onTouchDown .. onLongPress, with the pointer) and its release stops it (onUndo ..
 * onStop).
 */
public interface ChunkFactory {
    void onUndo();

    void onBack();

    void onConfirm();

    void onReset();

    void onStart();

    void onStop();

    void onTouchDown(int pointer);

    void onTouchDrag(int pointer);

    void onTouchUp(int pointer);

    void onFling(int pointer);

    void onDoubleTap(int pointer);

    void onLongPress(int pointer);
}
