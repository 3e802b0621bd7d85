/*
 * Helpers that make world and building folders and launch intents, start AndroidLauncher on
 * Robolectric, and drive its libGDX game from the test thread. Every touch and every read of game
 * state goes through onGl, which posts a task to Gdx.app and blocks on its result, so the test and
 * the game's loop take turns. waitFor and waitForScreen poll between main-looper idles until a
 * condition holds or 20 seconds pass. The test classes call exit after each test so the next
 * launch starts with no old loop or Gdx.app.
 */
package com.talderex.isometricviewer;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.util.ZipUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Drives AndroidLauncher's game on the headless backend: its GL thread, its input and its end. */
public final class Game3D {

    /**
     * Static helpers only; no instances are made.
     */
    private Game3D() {
    }

    /** A world folder; with db/ the engine stand-in opens it. */
    public static File world(File parent, String name, boolean withDb) throws IOException {
        File world = new File(parent, name);
        // Without db the path resolves to the world folder itself, so mkdirs still creates it; the
        // assertion fails if the folder already exists.
        assertTrue(new File(world, withDb ? "db" : "").mkdirs());
        try (FileWriter writer = new FileWriter(new File(world, "levelname.txt"))) {
            writer.write(name + "\n");
        }
        return world;
    }

    /** A building extracted from the app's assets, as the building's screen extracts it. */
    public static File building(File target, String id) throws IOException {
        // The zip path is relative to the working directory, so the tests must run from the module
        // folder that holds src/main/assets.
        ZipUtils.unzip(new FileInputStream("src/main/assets/array/" + id + ".zip"), target.getPath());
        return target;
    }

    /**
     * Builds the launch intent. A null world or building leaves out its extras so tests can check
     * the canceled end. The levels and sizes are fixed: bottom 60, top 70, one chunk each way,
     * world top 256.
     */
    public static Intent placing(NumberTool.mode mode, File world, File building, String id) {
        Intent intent = new Intent();
        intent.putExtra("mode", mode);
        if (world != null) intent.putExtra("pathToMinecraftWorld", world.getPath());
        if (building != null) {
            intent.putExtra(AndroidLauncher.EXTRA_BUILDING_PATH, building.getPath());
            intent.putExtra(AndroidLauncher.EXTRA_BUILDING_NAME, id);
        }
        intent.putExtra(AndroidLauncher.EXTRA_BOTTOM_Y, 60);
        intent.putExtra(AndroidLauncher.EXTRA_TOP_Y, 70);
        intent.putExtra(AndroidLauncher.EXTRA_CHUNKS_ON_X, 1);
        intent.putExtra(AndroidLauncher.EXTRA_CHUNKS_ON_Y, 1);
        intent.putExtra(AndroidLauncher.EXTRA_WORLD_TOP, 256);
        return intent;
    }

    public static ActivityController<AndroidLauncher> launch(Intent intent) {
        // The component is set by class name in the app's package so the intent names
        // AndroidLauncher; only onCreate runs before the controller is returned.
        intent.setClassName("com.galvavio.mincbuilding", AndroidLauncher.class.getName());
        return Robolectric.buildActivity(AndroidLauncher.class, intent).create();
    }

    public static MainGame game(AndroidLauncher launcher) {
        // The game is read from the launcher's private field named game.
        return ReflectionHelpers.getField(launcher, "game");
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms while idling the main looper and fails with the given name once 20 s
        // have passed; a final idle runs what the last poll let through.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Screen> T waitForScreen(final MainGame game, final Class<T> type) throws Exception {
        // getScreen is read on the game's thread each time, so a screen switch posted there counts
        // only after it has run.
        waitFor(type.getSimpleName(), () -> type.isInstance(onGl(game::getScreen)));
        return (T) onGl(game::getScreen);
    }

    /** Runs on the game's thread, between two frames. */
    public static <T> T onGl(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        // get blocks the test for up to 20 seconds, and an exception or failed assertion inside
        // the task comes back wrapped, failing the test.
        Gdx.app.postRunnable(future);
        return future.get(20, TimeUnit.SECONDS);
    }

    public static void frames(int count) throws Exception {
        // Each empty task waits for one more turn of the loop's posted runnables, which serves as
        // a frame.
        for (int i = 0; i < count; i++) onGl(() -> true);
    }

    /** Presses an overlay button through the game's input, holds it, and lets it go. */
    public static void press(final RenderOverlay overlay, final String text, int heldFrames) throws Exception {
        // The button's centre is turned into screen coordinates on the game's thread, where the
        // stage is kept.
        final Vector2 at = onGl(() -> {
            Stage stage = (Stage) overlay.getInputProcessor();
            Actor button = find(stage.getRoot(), text);
            assertTrue("no button " + text, button != null);
            Vector2 point = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
            return stage.stageToScreenCoordinates(point);
        });
        // Down and up go to whatever input processor is current; the frames between them let a
        // button that acts while held step more than once.
        onGl(() -> input().touchDown((int) at.x, (int) at.y, 0, 0));
        frames(heldFrames);
        onGl(() -> input().touchUp((int) at.x, (int) at.y, 0, 0));
        // Two more frames let the release take effect before the caller asserts.
        frames(2);
    }

    /** A finger drag over the view, away from the buttons. */
    public static void drag(final int dx, final int dy) throws Exception {
        // The drag starts at 640, 200 and moves in ten equal steps; with dx 100 each step adds 10
        // px and ends at 740.
        onGl(() -> input().touchDown(640, 200, 0, 0));
        for (int i = 1; i <= 10; i++) {
            final int step = i;
            onGl(() -> input().touchDragged(640 + dx * step / 10, 200 + dy * step / 10, 0));
        }
        onGl(() -> input().touchUp(640 + dx, 200 + dy, 0, 0));
        frames(2);
    }

    /**
     * Gdx.input is read on each call, so the helper follows the processor as screens change.
     */
    private static InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    /**
     * Depth-first search for the first TextButton whose text matches exactly; returns null when
     * none does.
     */
    private static Actor find(Actor actor, String text) {
        if (actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** AndroidLauncher's own Next button, which hands the game its next step. */
    public static void next(AndroidLauncher launcher) {
        // Only one level is walked: every Button that is a direct child of the content view's
        // first child is clicked.
        ViewGroup content = launcher.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button) child.performClick();
        }
    }

    /** Ends the game and waits until it is disposed. */
    public static void exit() throws InterruptedException {
        // Returns at once when Gdx.app was never set or was already cleared.
        if (Gdx.app == null) return;
        // The loop thread is taken before exit asks it to stop, so it can still be joined
        // afterwards.
        Thread loop = ReflectionHelpers.getField(Gdx.app, "mainLoopThread");
        Gdx.app.exit();
        if (loop != null) loop.join(20000);
        // Clearing Gdx.app makes a later exit return at once and keeps the app out of the next
        // test.
        Gdx.app = null;
    }
}
