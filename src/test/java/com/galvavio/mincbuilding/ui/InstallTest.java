/*
 * Runs the install path on Robolectric. The building's screen extracts the building, and its
 * install button starts the world picker in placing mode. The picker asks through a dialog before
 * it backs up the world, then starts the game. The game's OK result goes back through the picker
 * to the building's screen, which counts the install. The undo button then puts the backup back
 * over the world. Before each test a world folder is made in the picker's worlds directory.
 */
package com.galvavio.mincbuilding.ui;

import static com.galvavio.mincbuilding.ui.CatalogTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Building;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.WorldBackupManager;
import com.talderex.isometricviewer.WorldsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Installing a building into a picked world from the building's screen, and undoing it. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    /**
     * The folder made in setUp; the game intent must carry its path.
     */
    private File world;

    /**
     * dir and name are joined as strings, so dir must end in a separator. A null levelName writes
     * an empty level.dat, otherwise levelname.txt holds the name and a newline. The assertion
     * fails if db already exists, because mkdirs then returns false.
     */
    static File makeWorld(String dir, String name, String levelName) throws IOException {
        File world = new File(dir + name);
        assertTrue(new File(world, "db").mkdirs());
        try (FileWriter writer = new FileWriter(new File(world, levelName == null ? "level.dat" : "levelname.txt"))) {
            writer.write(levelName == null ? "" : levelName + "\n");
        }
        return world;
    }

    @Before
    public void setUp() throws IOException {
        // Both storage permissions are granted on the application, so code that checks for them
        // goes ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        world = makeWorld(WorldsListActivity.WORLDS_DIR, "w1", "World One");
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Idles up to 100 times, each round about 300 ms, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 100 && !condition.call(); i++) idle();
        assertTrue(condition.call());
    }

    @Test
    public void installsIntoAPickedWorldAndUndoes() throws Exception {
        // The building is built by hand, and its topY of 70 is what the game intent must carry
        // later.
        Building building = new Building();
        building.setId("house02");
        building.setName("Oak house 2");
        building.setBottomY(60);
        building.setTopY(70);
        building.setChunksOnX(1);
        building.setChunksOnY(1);
        building.setWorldTop(256);
        Activity main = Robolectric.buildActivity(MainAct.class).setup().get();
        // start only queues an intent on main; building BuildingAct from that intent plays the
        // launch.
        BuildingAct.start(main, building);
        BuildingAct act = Robolectric.buildActivity(BuildingAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Install stays disabled until the building is extracted into the cache, so the extracted
        // folder exists once this returns.
        waitFor(() -> act.findViewById(R.id.building_install).isEnabled());
        File extracted = new File(act.getCacheDir(), "tempReading/house02");
        assertTrue(new File(extracted, "levelname.txt").exists());

        // install: the world picker in PLACING with the building's extras
        act.findViewById(R.id.building_install).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(NumberTool.mode.PLACING, pick.getSerializableExtra("mode"));
        WorldsListActivity picker = Robolectric.buildActivity(WorldsListActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.worldList);
        // Two clicks in a row must start the game only once, which the null check further down
        // confirms.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);
        idle();
        // The picker shows this dialog by tag before it touches the world; ticking the box and
        // pressing OK lets it go on.
        DialogFragment dialog = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("CloseTheWorldDialog");
        ((CheckBox) dialog.getView().findViewById(R.id.undersand_checkbox)).setChecked(true);
        dialog.getView().findViewById(R.id.ok_close).performClick();
        // The backup is checked only once a started activity shows up.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        // The backup copy is named after the world's folder, w1, under the backup directory.
        assertTrue(new File(WorldBackupManager.BACKUP_DIRECTORY + "w1/levelname.txt").exists());
        // Confirming with the box ticked stores false under the show key, against a default of
        // true.
        assertFalse(picker.getSharedPreferences("helpPrefs", 0).getBoolean(WorldsListActivity.KEY_SHOW_CLOSE_WORLD_DIALOG, true));
        Intent game = shadowOf(picker).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), game.getComponent().getClassName());
        assertEquals(world.getPath(), game.getStringExtra("pathToMinecraftWorld"));
        // The building path is the extracted folder's parent, tempReading in the cache, not the
        // building's own folder.
        assertEquals(extracted.getParent(), game.getStringExtra(AndroidLauncher.EXTRA_BUILDING_PATH));
        assertEquals(70, game.getIntExtra(AndroidLauncher.EXTRA_TOP_Y, 0));
        assertNull("the second click was ignored", shadowOf(picker).getNextStartedActivity());

        // the game placed it: the picker hands the world's name back to the building's screen
        assertTrue(new File(world, "db/placed.txt").createNewFile());
        // An OK answer to the game start makes the picker finish with the world's folder name as
        // its result.
        shadowOf(picker).receiveResult(game, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(picker.isFinishing());
        Intent placed = shadowOf(picker).getResultIntent();
        assertEquals("w1", placed.getStringExtra(WorldsListActivity.EXTRA_WORLD_FOLDER_NAME));
        // That result reaches the building's screen as the answer to its picker request.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, placed);
        idle();
        assertEquals(1, act.getSharedPreferences("buildingsInstalled", 0).getInt("installed", 0));
        assertEquals(act.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        Dialog offer = ShadowDialog.getLatestDialog();
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Not find Minecraft", ShadowToast.getTextOfLatestToast());

        // undo: the backup goes back over the world
        ShadowToast.reset();
        act.findViewById(R.id.building_undo).performClick();
        waitFor(() -> act.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        // The marker is gone and levelname.txt is back, so undo replaced the world with the backup
        // made before the marker.
        assertFalse(new File(world, "db/placed.txt").exists());
        assertTrue(new File(world, "levelname.txt").exists());
    }
}
