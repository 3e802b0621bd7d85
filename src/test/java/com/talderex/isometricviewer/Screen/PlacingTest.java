/*
 * Starts AndroidLauncher with Game3D's placing or reviewing intent and checks the placing screens
 * end to end. In the side view it tries rotate, drag and raise, then the switch to the top view,
 * the area step and back, and the line found in db/placed.txt after saving. Other tests cover the
 * review screen's save and cancel results, chunk loading as the view moves, the limits on raising
 * and lowering, and a canceled end when the world lacks db or the building extras are missing.
 * Each test gets fresh folders and ends the game in tearDown.
 */
package com.talderex.isometricviewer.Screen;

import static com.talderex.isometricviewer.Game3D.onGl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.badlogic.gdx.Input;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Game3D;
import com.talderex.isometricviewer.MainGame;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.Screen.primary.Placing2DScreen;
import com.talderex.isometricviewer.Screen.primary.PlacingAreaScreen;
import com.talderex.isometricviewer.Screen.primary.PlacingSideScreen;
import com.talderex.isometricviewer.Screen.topview.Placing3DScreen;
import com.talderex.isometricviewer.View.ChunksRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Placing a building into a world in the 3D view, as the world picker starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlacingTest {

    /**
     * Holds the world and building folders, which are removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File world;
    private File building;

    @Before
    public void setUp() throws Exception {
        // a run cut short may have left the top view chosen
        new File(System.getProperty("user.home"), ".prefs/dimensionPrefs").delete();
        world = Game3D.world(tmp.newFolder("worlds"), "w1", true);
        // house02 is unzipped from the app's assets into its own folder.
        building = Game3D.building(tmp.newFolder("building"), "house02");
    }

    @After
    public void tearDown() throws Exception {
        Game3D.exit();
    }

    @Test
    public void placesTheBuildingIntoTheWorld() throws Exception {
        AndroidLauncher launcher = Game3D.launch(Game3D.placing(NumberTool.mode.PLACING, world, building, "house02")).get();
        MainGame game = Game3D.game(launcher);
        final Placing2DScreen screen = Game3D.waitForScreen(game, Placing2DScreen.class);
        // Counts are read on the game's thread; visible and loaded chunks above zero mean the
        // world is drawn before input starts.
        Game3D.waitFor("world chunks", () -> onGl(() -> screen.chunksRenderer.getVisibleChunkCount() > 0 && screen.chunksRenderer.getChunkCount() > 0));

        // rotate, drag and raise with the overlay's buttons and the finger
        Game3D.press(screen.view, "Rotate", 1);
        // One press must leave the rotation at exactly 90.
        assertEquals(90f, screen.getRotation(), 0);
        float startX = screen.offsetX;
        float startZ = screen.offsetZ;
        Game3D.drag(100, 0);
        // A change in either offset counts as movement.
        assertTrue(screen.offsetX != startX || screen.offsetZ != startZ);
        int level = screen.level;
        // Holding Up for ten frames must raise the level at least once.
        Game3D.press(screen.view, "Up", 10);
        assertTrue(screen.level > level);

        // the top view keeps position and rotation; its next step and back key come back to it
        Game3D.press(screen.view, "Top view", 1);
        final Placing3DScreen top = Game3D.waitForScreen(game, Placing3DScreen.class);
        // The top view must start at the side view's offsets with no tolerance.
        assertEquals(screen.offsetX, top.offsetX, 0);
        assertEquals(screen.offsetZ, top.offsetZ, 0);
        assertEquals(90f, top.getRotation(), 0);
        Game3D.next(launcher);
        PlacingAreaScreen area = Game3D.waitForScreen(game, PlacingAreaScreen.class);
        // BACK goes straight to the area screen's input handler, on the game's thread.
        onGl(() -> area.inputHandler.keyDown(Input.Keys.BACK));
        Game3D.waitForScreen(game, Placing3DScreen.class);
        // The current screen is fetched from the game because waitForScreen's return was dropped
        // just above.
        Game3D.press(((Placing3DScreen) game.getScreen()).view, "Side view", 1);
        final Placing2DScreen back = Game3D.waitForScreen(game, Placing2DScreen.class);
        assertEquals(90f, back.getRotation(), 0);

        // the save step hands the rotation-compensated offsets and the level to the engine
        float x = back.offsetX - (back.center.x - (back.sizeZ * 512 - back.center.z));
        float z = back.offsetZ - (back.center.x - back.center.z);
        int savedLevel = back.level;
        Game3D.next(launcher);
        File placed = new File(world, "db/placed.txt");
        // The file is read only after the launcher finishes.
        Game3D.waitFor("the end", launcher::isFinishing);
        List<String> lines = Files.readAllLines(placed.toPath(), StandardCharsets.UTF_8);
        // The expected line formats the same values with %.1f, so rounding matches the saved text.
        assertEquals(String.format("building=house02 rotation=90 x=%.1f level=%d z=%.1f", x, savedLevel, z), lines.get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
    }

    @Test
    public void previewShowsTheBuildingAndItsSaveEndsOk() throws Exception {
        AndroidLauncher launcher = Game3D.launch(Game3D.placing(NumberTool.mode.REVIEWING, null, building, "house02")).get();
        final PlacingSideScreen screen = Game3D.waitForScreen(Game3D.game(launcher), PlacingSideScreen.class);
        // The private building renderer is read by reflection so the test can wait for its chunks.
        final ChunksRenderer buildingRenderer = ReflectionHelpers.getField(screen, "buildingRenderer");
        Game3D.waitFor("building chunks", () -> onGl(() -> buildingRenderer.getChunkCount() > 0));
        Game3D.press(screen.view, "Save", 1);
        Game3D.waitFor("the end", launcher::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
    }

    @Test
    public void previewCancelEndsCanceled() throws Exception {
        AndroidLauncher launcher = Game3D.launch(Game3D.placing(NumberTool.mode.REVIEWING, null, building, "house02")).get();
        final PlacingSideScreen screen = Game3D.waitForScreen(Game3D.game(launcher), PlacingSideScreen.class);
        Game3D.press(screen.view, "Cancel", 1);
        Game3D.waitFor("the end", launcher::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
    }

    /** The building's view, moved to the side, loads the region in its window's last column. */
    @Test
    public void theBuildingsViewLoadsTheLastColumnOfItsWindow() throws Exception {
        AndroidLauncher launcher = Game3D.launch(Game3D.placing(NumberTool.mode.PLACING, world, building, "house02")).get();
        final Placing2DScreen screen = Game3D.waitForScreen(Game3D.game(launcher), Placing2DScreen.class);
        final ChunksRenderer buildingRenderer = ReflectionHelpers.getField(screen, "buildingRenderer");
        // a window of radius 2, moved ten regions off, so the building's region leaves it
        onGl(() -> {
            // Changed inside one post so no frame sees the radius and the offset half set.
            screen.radius = screen.maxRadius = 2;
            return screen.offsetX -= 10 * 512;
        });
        // No visible chunks confirms the building's region left the window before the view moves
        // back.
        Game3D.waitFor("the building's region to go", () -> onGl(() -> buildingRenderer.getVisibleChunkCount() == 0));
        // two regions off, the building's region 0 is the window's last column
        onGl(() -> screen.offsetX += 8 * 512);
        // isChunkLoaded(0, 0) asks for the building's own region.
        Game3D.waitFor("the building's region", () -> onGl(() -> buildingRenderer.isChunkLoaded(0, 0)));
    }

    @Test
    public void raisingAndLoweringStopAtTheWorldTopAndLevelZero() throws Exception {
        AndroidLauncher launcher = Game3D.launch(Game3D.placing(NumberTool.mode.PLACING, world, building, "house02")).get();
        final Placing2DScreen screen = Game3D.waitForScreen(Game3D.game(launcher), Placing2DScreen.class);
        // The world top is read on the game's thread from the world's renderer.
        int top = onGl(() -> screen.chunksRenderer.getWorldTop());
        assertTrue(onGl(() -> {
            // One level below the highest that fits the building's height, one raise succeeds and
            // the next returns false; with top 256 and heightLevels 10, level goes 245 to 246 and
            // stops.
            screen.level = top - screen.heightLevels - 1;
            return screen.raiseLevel() && !screen.raiseLevel() && screen.level == top - screen.heightLevels;
        }));
        assertTrue(onGl(() -> {
            // From level 1, one lower reaches 0 and the next is refused.
            screen.level = 1;
            return screen.lowerLevel() && !screen.lowerLevel() && screen.level == 0;
        }));
    }

    @Test
    public void aWorldWithoutItsDatabaseEndsCanceled() throws Exception {
        // withDb false leaves the folder without db, which the launcher must refuse.
        File noDb = Game3D.world(tmp.newFolder("other"), "w2", false);
        AndroidLauncher launcher = Game3D.launch(Game3D.placing(NumberTool.mode.PLACING, noDb, building, "house02")).get();
        Game3D.waitFor("the end", launcher::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
    }

    @Test
    public void missingBuildingExtrasEndCanceled() throws Exception {
        // A null building drops the path and id extras.
        AndroidLauncher launcher = Game3D.launch(Game3D.placing(NumberTool.mode.PLACING, world, null, null)).get();
        Game3D.waitFor("the end", launcher::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
        // Nothing was written into the world.
        assertFalse(new File(world, "db/placed.txt").exists());
    }
}
