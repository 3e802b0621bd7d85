/*
 * Drives the world picker activity under Robolectric and checks the file rules it rests on. Each
 * test gets a freshly created picker for one mode and writes only the world and backup folders it
 * needs into storage that setUp has emptied. Clicks that start a copy are followed by waits that
 * pump the main looper until the copy's toast or result arrives. The scanner, copy and zip tests
 * work in a JUnit temporary folder instead.
 */
package com.talderex.isometricviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.tool.AdTools;
import com.talderex.isometricviewer.util.ZipUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The world picker: its list, restoring a backup, selecting, and the file rules beneath. */
@RunWith(RobolectricTestRunner.class)
public class WorldPickerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Every test starts with GAMES_DIR gone, which the first test relies on to find no worlds;
        // both storage permissions are granted up front.
        ZipUtils.deleteRecursively(new File(WorldsListActivity.GAMES_DIR));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates any missing parent folders before writing, and returns the file so a caller can
     * reach its folder, as the listing test does to set folder times.
     */
    private static File file(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each round so posted callbacks run; the last idle and assertion make a timeout fail
        // instead of passing silently.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    private static WorldsListActivity picker(NumberTool.mode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldsListActivity.class);
        // The mode travels as a serializable extra, which the selecting test reads back from the
        // started game's intent; setup takes the activity through create, start and resume.
        intent.putExtra("mode", mode);
        return Robolectric.buildActivity(WorldsListActivity.class, intent).setup().get();
    }

    /** Lays the picker's window out as a 480x800 screen, as the device would. */
    private static View shown(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        return window;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheWorldsNewestFirstOrSaysThereAreNone() throws Exception {
        // With no worlds the list view is absent, and the no_worlds text is laid out with a
        // nonzero height instead.
        WorldsListActivity empty = picker(NumberTool.mode.PLACING);
        assertNull(empty.findViewById(R.id.worldList));
        ArrayList<View> noWorlds = new ArrayList<>();
        shown(empty).findViewsWithText(noWorlds, empty.getString(R.string.no_worlds), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(noWorlds.get(0).getHeight() > 0);

        // Both folders get the same entries, so each mode finds the same two worlds whichever
        // folder it reads; times of 2,000,000 and 1,000,000 ms put new ahead of old, and the empty
        // plain folder is never listed.
        for (String dir : new String[]{WorldsListActivity.WORLDS_DIR, WorldBackupManager.BACKUP_DIRECTORY}) {
            file(new File(dir), "old/levelname.txt", "World One\n").getParentFile().setLastModified(1000000L);
            file(new File(dir), "new/level.dat", "").getParentFile().setLastModified(2000000L);
            assertTrue(new File(dir, "plain").mkdirs());
        }
        for (NumberTool.mode mode : new NumberTool.mode[]{NumberTool.mode.PLACING, NumberTool.mode.RESTORING, NumberTool.mode.SELECTING}) {
            WorldsListActivity picker = picker(mode);
            ListView list = picker.findViewById(R.id.worldList);
            shown(picker);
            // Two entries and two laid-out rows, the second at or below the first and ending
            // inside the list, so both fit on the 480x800 screen.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(2, list.getChildCount());
            View first = list.getChildAt(0), second = list.getChildAt(1);
            assertTrue(first.getHeight() > 0 && second.getTop() >= first.getBottom() && second.getBottom() <= list.getHeight());
            // A world with only level.dat is shown by its folder name, and one with levelname.txt
            // by that file's first line without the newline.
            assertEquals("new", text(first, R.id.world_name));
            assertEquals(((WorldEntry) list.getAdapter().getItem(0)).getFormattedDate(), text(first, R.id.world_date));
            assertTrue(((com.facebook.drawee.view.SimpleDraweeView) first.findViewById(R.id.world_icon)).getHierarchy().hasPlaceholderImage());
            assertEquals("World One", text(second, R.id.world_name));
            assertEquals(((WorldEntry) list.getAdapter().getItem(1)).getFormattedDate(), text(second, R.id.world_date));
        }
    }

    @Test
    public void restoringCopiesTheClickedBackupOverItsWorld() throws Exception {
        File world = new File(WorldsListActivity.WORLDS_DIR + "w1");
        file(world, "levelname.txt", "World One\n");
        // The world holds a file its backup lacks; after restoring, that file must be gone, so a
        // restore replaces the world rather than merging into it as copyFiles does.
        file(world, "db/placed.txt", "building");
        file(new File(WorldBackupManager.BACKUP_DIRECTORY + "w1"), "levelname.txt", "World One\n");
        WorldsListActivity picker = picker(NumberTool.mode.RESTORING);
        ListView list = picker.findViewById(R.id.worldList);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The restore finishes some time after the click, so the test waits for the done toast
        // before looking at the files.
        waitFor(() -> picker.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(world, "db/placed.txt").exists());
        assertTrue(new File(world, "levelname.txt").exists());
    }

    /** A copy that fails says so, closes its progress and lets the list be clicked again. */
    @Test
    public void aFailedRestoreSaysSoAndFreesTheList() throws Exception {
        // A plain file stands where the world folder should be, so copying the backup over it
        // fails.
        file(new File(WorldsListActivity.WORLDS_DIR), "w1", "a file where the world was");
        file(new File(WorldBackupManager.BACKUP_DIRECTORY + "w1"), "levelname.txt", "World One\n");
        WorldsListActivity picker = picker(NumberTool.mode.RESTORING);
        shadowOf((ListView) picker.findViewById(R.id.worldList)).performItemClick(0);
        waitFor(() -> picker.getString(R.string.copy_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(picker.clickEnabled);
        assertNull(picker.getFragmentManager().findFragmentByTag(ProgressDialogFragment.DIALOG_TAG));
    }

    /** The banner of the list on screen is the one set up: for a pro user it is hidden. */
    @Test
    public void theShownListsBannerIsSetUp() throws Exception {
        // A world is written first so that the picker shows its list and that list's banner.
        file(new File(WorldsListActivity.WORLDS_DIR), "w1/levelname.txt", "World One\n");
        // PRO is static, so it is reset in finally and later tests see a non-pro user whether or
        // not the assertion passes.
        ReflectionHelpers.setStaticField(AdTools.class, "PRO", true);
        try {
            assertEquals(View.GONE, picker(NumberTool.mode.PLACING).findViewById(R.id.adView).getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(AdTools.class, "PRO", false);
        }
    }

    @Test
    public void selectingHandsTheSavedAreaToTheCaller() throws Exception {
        file(new File(WorldsListActivity.WORLDS_DIR + "w1"), "levelname.txt", "World One\n");
        // With this help setting off, the click goes straight on to start the game, which the wait
        // below expects.
        RuntimeEnvironment.getApplication().getSharedPreferences("helpPrefs", 0).edit()
                .putBoolean(WorldsListActivity.KEY_SHOW_CLOSE_WORLD_DIALOG, false).commit();
        WorldsListActivity picker = picker(NumberTool.mode.SELECTING);
        shadowOf((ListView) picker.findViewById(R.id.worldList)).performItemClick(0);
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent game = shadowOf(picker).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), game.getComponent().getClassName());
        assertEquals(NumberTool.mode.SELECTING, game.getSerializableExtra("mode"));
        // The game's answer carries the area path; the picker must finish and pass the same
        // RESULT_OK and path back to its own caller.
        Intent area = new Intent().putExtra(AndroidLauncher.EXTRA_AREA_PATH, "/area");
        shadowOf(picker).receiveResult(game, Activity.RESULT_OK, area);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/area", shadowOf(picker).getResultIntent().getStringExtra(AndroidLauncher.EXTRA_AREA_PATH));
    }

    @Test
    public void scannerTakesFoldersWithALevelNameOrLevelDataOnly() throws Exception {
        File dir = tmp.newFolder("worlds");
        // Five entries: a named folder, one with level.dat, one whose levelname.txt is empty, a
        // loose file and a plain folder; exactly two may count as worlds.
        file(dir, "named/levelname.txt", "Named\nsecond line");
        file(dir, "data/level.dat", "");
        file(dir, "emptyName/levelname.txt", "");
        file(dir, "loose.txt", "");
        assertTrue(new File(dir, "plain").mkdirs());
        // The path gets a trailing separator, the same form as WORLDS_DIR, which other tests join
        // to a name by plain concatenation.
        WorldsScanner scanner = new WorldsScanner(dir.getPath() + "/");
        assertEquals(2, scanner.getWorlds().size());
        assertTrue(scanner.hasWorlds());
        // Both a missing path and an empty folder are rejected.
        assertFalse(WorldsScanner.isWorldDirectory(new File(dir, "missing")));
        assertFalse(WorldsScanner.isWorldDirectory(new File(dir, "plain")));
    }

    @Test
    public void copyKeepsExtraTargetFilesAndDeleteRemovesTheTree() throws Exception {
        File src = tmp.newFolder("src");
        file(src, "a/b/c.txt", "deep");
        File tar = tmp.newFolder("tar");
        file(tar, "extra.txt", "kept");
        // copyFiles builds the nested a/b folders in the target and leaves the target's own
        // extra.txt in place; deleteRecursive then removes the target folder itself.
        WorldsScanner.copyFiles(src, tar);
        assertEquals("deep", new String(Files.readAllBytes(new File(tar, "a/b/c.txt").toPath())));
        assertTrue(new File(tar, "extra.txt").exists());
        WorldsScanner.deleteRecursive(tar);
        assertFalse(tar.exists());
    }

    @Test
    public void backupNeverOverwritesWhileRestoreAlwaysDoes() throws Exception {
        File world = new File(WorldsListActivity.WORLDS_DIR + "w1");
        File backup = new File(WorldBackupManager.BACKUP_DIRECTORY + "w1");
        file(world, "levelname.txt", "Now\n");
        file(backup, "levelname.txt", "Before\n");
        // One flag per call, kept in an array because the anonymous listeners can only capture
        // final variables but can still set its cells.
        final boolean[] done = new boolean[2];
        // An existing backup must not be copied again: start fails the test, and onDone must
        // already have run when backupWorld returns, since done[0] is checked without waiting.
        WorldBackupManager.getInstance().backupWorld("w1", new WorldBackupManager.CopyListener() {
            public void onDone() {
                done[0] = true;
            }

            public void start() {
                fail("an existing backup is not copied again");
            }

            public void onError(IOException e) {
                fail(e.toString());
            }
        });
        assertTrue(done[0]);
        assertEquals("Before\n", new String(Files.readAllBytes(new File(backup, "levelname.txt").toPath())));
        // Restoring overwrites the world's Now with the backup's Before, and its onDone arrives
        // later, hence the wait.
        WorldBackupManager.getInstance().restoreWorld("w1", new WorldBackupManager.CopyListener() {
            public void onDone() {
                done[1] = true;
            }

            public void start() {
            }

            public void onError(IOException e) {
                fail(e.toString());
            }
        });
        waitFor(() -> done[1]);
        assertEquals("Before\n", new String(Files.readAllBytes(new File(world, "levelname.txt").toPath())));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entry's name climbs one level above the target folder.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write(1);
        }
        File target = new File(tmp.getRoot(), "target");
        try {
            ZipUtils.unzip(new ByteArrayInputStream(bytes.toByteArray()), target.getPath());
            fail("extracted outside the target");
        } catch (IOException expected) {
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }
}
