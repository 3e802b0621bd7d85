/*
 * Starts AndroidLauncher in selecting mode on a fresh world and checks how an area is marked. Taps
 * add corner points in the top view, undo removes the last one, and the free view and back keep
 * them. The area step adjusts its upper layer before saving, which must end OK with the saved
 * folder and the layers in the result. Other tests call the outline and polygon code with fixed
 * corners to check which cells are chosen, check that the view loads its whole window, and check
 * that a build waits for its meshes while the game's thread is held.
 */
package com.talderex.isometricviewer.Screen;

import static com.talderex.isometricviewer.Game3D.onGl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Game3D;
import com.talderex.isometricviewer.MainGame;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.Screen.primary.SelectingAreaScreen;
import com.talderex.isometricviewer.Screen.primary.SelectingPointScreen;
import com.talderex.isometricviewer.Screen.topview.Selecting3DScreen;
import com.talderex.isometricviewer.util.AssetManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** Marking an area of a world in the 3D view and saving it. */
@RunWith(RobolectricTestRunner.class)
public class SelectingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Made fresh in setUp for every test.
     */
    private AndroidLauncher launcher;
    private MainGame game;

    @Before
    public void setUp() throws Exception {
        File world = Game3D.world(tmp.newFolder("worlds"), "w1", true);
        Intent intent = new Intent();
        intent.putExtra("mode", NumberTool.mode.SELECTING);
        intent.putExtra("pathToMinecraftWorld", world.getPath());
        launcher = Game3D.launch(intent).get();
        game = Game3D.game(launcher);
    }

    @After
    public void tearDown() throws Exception {
        Game3D.exit();
    }

    private void tap(final int x, final int y) throws Exception {
        // Down and up are two separate posts, so a frame may run between them.
        onGl(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
        onGl(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
    }

    /** The area ignores its next step while chunks build, as a user would, this asks again. */
    private void saveArea() throws Exception {
        // Up to 50 rounds of Next, five frames and a main-looper idle, stopping as soon as the
        // launcher finishes.
        for (int i = 0; i < 50 && !launcher.isFinishing(); i++) {
            Game3D.next(launcher);
            Game3D.frames(5);
            ShadowLooper.idleMainLooper();
        }
        Game3D.waitFor("the end", launcher::isFinishing);
    }

    @Test
    public void selectsAnAreaAndSavesIt() throws Exception {
        final Selecting3DScreen top = Game3D.waitForScreen(game, Selecting3DScreen.class);
        // The hint is read from the game's strings on its thread so the toast can be matched by
        // value.
        String hint = onGl(() -> AssetManager2.getInstance().getString("taptoselect"));
        // no point yet: the next step shows the hint again and stays
        ShadowToast.reset();
        Game3D.next(launcher);
        Game3D.waitFor("the hint", () -> hint.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.getScreen() instanceof Selecting3DScreen);

        // Four taps at the corners of a 500 by 400 pixel rectangle give four points.
        tap(400, 200);
        tap(900, 200);
        tap(900, 600);
        tap(400, 600);
        assertEquals(4, (int) onGl(() -> top.selectionPoints.size));
        for (Vector3 point : top.selectionPoints) {
            // Each point's x and z must be multiples of 32.
            assertEquals(0, point.x % 32, 0);
            assertEquals(0, point.z % 32, 0);
        }
        int blocks = onGl(() -> top.selectedBlocks.size);
        // The outline walk must fill more cells than there are corners.
        assertTrue(blocks > 4);

        // remove-last takes the latest off
        Game3D.press(top.view, "Undo", 1);
        assertEquals(3, (int) onGl(() -> top.selectionPoints.size));

        // the free view and back keep the points
        Game3D.press(top.view, "Free view", 1);
        SelectingPointScreen free = Game3D.waitForScreen(game, SelectingPointScreen.class);
        assertEquals(3, (int) onGl(() -> free.selectionPoints.size));
        Game3D.press(free.view, "Top view", 1);
        Selecting3DScreen again = Game3D.waitForScreen(game, Selecting3DScreen.class);
        assertEquals(3, (int) onGl(() -> again.selectionPoints.size));

        // the area: its upper layer steps down while held, and the area is saved
        Game3D.next(launcher);
        SelectingAreaScreen area = Game3D.waitForScreen(game, SelectingAreaScreen.class);
        // An upper layer above zero and built chunks mean the area has read the world before the
        // buttons are pressed.
        Game3D.waitFor("the area's chunks", () -> onGl(() -> area.upperLayer > 0 && area.chunksRenderer.getChunkCount() > 0));
        int upper = area.upperLayer;
        // Held for 12 frames; any step down passes.
        Game3D.press(area.view, "Upper -", 12);
        assertTrue(area.upperLayer < upper);
        // Changing a layer rebuilds the chunks, so the save waits until they are back.
        Game3D.waitFor("the rebuild", () -> onGl(() -> area.chunksRenderer.getChunkCount() > 0));
        saveArea();
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
        Intent result = shadowOf(launcher).getResultIntent();
        File saved = new File(result.getStringExtra(AndroidLauncher.EXTRA_AREA_PATH));
        // The saved area's level name is its folder name plus a newline.
        assertEquals(saved.getName() + "\n", new String(Files.readAllBytes(new File(saved, "levelname.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(area.upperLayer, result.getIntExtra(AndroidLauncher.EXTRA_UPPER_LAYER, -1));
        assertEquals(area.lowerLayer, result.getIntExtra(AndroidLauncher.EXTRA_LOWER_LAYER, -1));
    }

    /** The outline walk: the corners 0 and 96 on a line give the three cells between them. */
    @Test
    public void outlineWalkCoversTheCellsBetweenCorners() throws Exception {
        final Selecting3DScreen top = Game3D.waitForScreen(game, Selecting3DScreen.class);
        Array<Vector3> blocks = onGl(() -> {
            // The points are replaced and the walk is run in one post; the returned copy is not
            // changed by later frames.
            top.selectionPoints.clear();
            top.selectionPoints.add(new Vector3(0, 0, 0));
            top.selectionPoints.add(new Vector3(96, 0, 0));
            top.computeSelectedBlocks();
            return new Array<>(top.selectedBlocks);
        });
        // 0 to 96 on x spans three 32-wide cells, whose centres 16, 48 and 80 come in order, each
        // at z 16.
        assertEquals(new Array<>(new Vector3[]{new Vector3(16, 0, 16), new Vector3(48, 0, 16), new Vector3(80, 0, 16)}), blocks);
    }

    /** The chunk flags: a 4x4 square flags its outline and its inside, 16 cells; layers stay in bounds. */
    @Test
    public void areaFlagsThePolygonsCellsAndKeepsLayersInBounds() throws Exception {
        Game3D.waitForScreen(game, Selecting3DScreen.class);
        // Corners at 0 and 128 on both axes make 4 cells a side, 16 in all.
        final Array<Vector3> square = new Array<>(new Vector3[]{new Vector3(0, 0, 0), new Vector3(128, 0, 0),
                new Vector3(128, 0, 128), new Vector3(0, 0, 128)});
        onGl(() -> {
            // The area screen is set directly with the square, without any taps.
            game.setCurrentScreen(new SelectingAreaScreen(game, square));
            return true;
        });
        SelectingAreaScreen area = Game3D.waitForScreen(game, SelectingAreaScreen.class);
        Game3D.waitFor("the area's chunks", () -> onGl(() -> area.upperLayer > 0));
        int top = onGl(() -> area.chunksRenderer.getTopY());
        // Twelve frames of Upper + must stop at the chunks' top and go no further.
        Game3D.press(area.view, "Upper +", 12);
        assertEquals(top, area.upperLayer);
        // Lower - stops at 0 in the same way.
        Game3D.press(area.view, "Lower -", 12);
        assertEquals(0, area.lowerLayer);
        saveArea();
        File saved = new File(shadowOf(launcher).getResultIntent().getStringExtra(AndroidLauncher.EXTRA_AREA_PATH));
        String record = new String(Files.readAllBytes(new File(saved, "db/area.txt").toPath()), StandardCharsets.UTF_8);
        // The record is passed as the failure message, so a failed check shows the whole record.
        assertTrue(record, record.endsWith(" cells=16\n"));
    }

    /** The view loads its whole window, its last row and column too, and a build waits for its meshes. */
    @Test
    public void loadsTheWholeWindowAndWaitsForItsMeshes() throws Exception {
        final Selecting3DScreen top = Game3D.waitForScreen(game, Selecting3DScreen.class);
        // The far corner is loadedMaxX, loadedMaxZ, so once it is loaded the last row and column
        // have come in.
        Game3D.waitFor("the window's far corner", () -> onGl(() -> {
            if (top.building || !top.chunksRenderer.isChunkLoaded(top.loadedMaxX, top.loadedMaxZ)) return false;
            // no build of the screen's own starts while this one runs
            return top.building = true;
        }));

        // the game's thread is held past the wait's 500 ms; the build goes on only once its meshes are made
        final CountDownLatch held = new CountDownLatch(1);
        final AtomicBoolean released = new AtomicBoolean();
        // This task blocks the game's thread on the latch, so nothing posted after it runs until
        // the latch opens.
        com.badlogic.gdx.Gdx.app.postRunnable(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // After one second the helper sets the flag and then opens the latch.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            released.set(true);
            held.countDown();
        }).start();
        // The chunk one column past the window's last is built from the test thread.
        top.chunksRenderer.buildChunk(top.loadedMaxX + 1, top.loadedMaxZ);
        top.chunksRenderer.buildMeshes();
        // The flag is set before the latch opens, so finding it set shows buildMeshes returned
        // only after the release.
        assertTrue(released.get());
    }
}
