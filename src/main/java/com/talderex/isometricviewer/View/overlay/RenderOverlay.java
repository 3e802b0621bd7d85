/*
 * Every overlay here extends this class. It lays out a full-screen table anchored at the bottom,
 * with the progress label on its own row above the row of buttons that subclasses fill through
 * addButton and addHoldButton. The owner forwards frame, resize and dispose calls. setListener
 * must come before the first press, since each button's action reads the listener field when it
 * runs.
 */
package com.talderex.isometricviewer.View.overlay;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.talderex.isometricviewer.input.listener.ChunkFactory;

/**
 * The 2D layer over a screen: a row of VisUI buttons that call the screen's listener, and a
 * label for the saving progress. Its stage is the input processor MainGame registers.
 */
public class RenderOverlay {

    /**
     * A ScreenViewport maps one world unit to one screen pixel, so button sizes stay fixed in
     * pixels on any screen.
     */
    protected final Stage stage = new Stage(new ScreenViewport());
    protected final VisTable buttons = new VisTable();
    private final VisLabel progressLabel = new VisLabel("Saving...");
    protected ChunkFactory listener;

    public RenderOverlay() {
        VisTable root = new VisTable();
        root.setFillParent(true);
        root.bottom();
        progressLabel.setVisible(false);
        root.add(progressLabel).row();
        root.add(buttons);
        stage.addActor(root);
    }

    public void setListener(ChunkFactory listener) {
        this.listener = listener;
    }

    /**
     * Swaps the buttons for the label. Nothing in this class shows the buttons again or hides the
     * label.
     */
    public void showProgress() {
        progressLabel.setVisible(true);
        buttons.setVisible(false);
    }

    public void render(float delta) {
        stage.act(delta);
        stage.draw();
    }

    public void resize(int width, int height) {
        // Passing true centres the camera, which keeps the stage's origin at the bottom-left
        // corner after a resize.
        stage.getViewport().update(width, height, true);
    }

    public void dispose() {
        stage.dispose();
    }

    public InputProcessor getInputProcessor() {
        return stage;
    }

    protected VisTextButton addButton(String text, final Runnable onClick) {
        VisTextButton button = new VisTextButton(text);
        // A ChangeListener on a text button fires once per completed click, on release over the
        // button, not on press.
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                onClick.run();
            }
        });
        buttons.add(button).pad(4);
        return button;
    }

    /**
     * A button that acts while it is held: onPress on touch down, onRelease on touch up.
     */
    protected VisTextButton addHoldButton(String text, final Runnable onPress, final Runnable onRelease) {
        VisTextButton button = new VisTextButton(text);
        // When the inherited touchDown accepts the touch, the button keeps touch focus. touchUp
        // then still arrives if the finger slides off the button, so onRelease runs and the hold
        // does not keep going.
        button.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onPress.run();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                onRelease.run();
            }
        });
        buttons.add(button).pad(4);
        return button;
    }
}
