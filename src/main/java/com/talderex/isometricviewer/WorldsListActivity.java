/*
 * Lists Minecraft worlds, scanning the backup directory when the intent's "mode" extra is
 * RESTORING and the Minecraft worlds directory otherwise. In RESTORING mode, tapping a world
 * restores it from backup. In PLACING or SELECTING mode, a tap first shows the close-world dialog
 * until the user opts out, then backs the world up, shows an interstitial ad and starts the game
 * activity with the world path and this intent's extras. That activity's result goes back to this
 * activity's caller, together with the picked folder name for placing. clickEnabled blocks a
 * second tap while one action is in progress.
 */
package com.talderex.isometricviewer;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.tool.AdTools;

import java.io.IOException;

//User is able to pick a world to copy it into Minecraft and also to restore a previously copied world
public class WorldsListActivity extends AppCompatActivity implements CloseWorldDialog.CloseWorldListener {
    /**
     * onActivityResult uses these request codes to tell whether the game activity was started for
     * placing or for selecting.
     */
    private static final int REQUEST_CODE_PLACING = 8842;
    private static final int REQUEST_CODE_SELECTING = 1456;
    private static final int REQUEST_CODE_ALT = 1;
    public static final String KEY_SHOW_CLOSE_WORLD_DIALOG = "showCloseTheWorldDialog";
    private static final String FIRST_TIME_SELECTING = "firstTimeSelecting", FIRST_TIME_PLACING = "firstTimePlacing";
    private static final int REQUEST_STORAGE_PERMISSIONS = 0;
    public static final String EXTRA_WORLD_FOLDER_NAME = "clickedWorldFolderName";
    /**
     * Built once at class load from the external storage root.
     */
    public static final String GAMES_DIR = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
    public static final String WORLDS_DIR = GAMES_DIR + "minecraftWorlds/";
    protected WorldsScanner worldLoader;
    private WorldListAdapter worldAdapter;
    /**
     * Set by launchWorld and read later by onConfirm and returnWorldResult; kept across state
     * saves.
     */
    private String selectedWorldFolderName;
    /**
     * Set to true after the game activity reports a finished placement; kept across state saves.
     */
    protected boolean placingDone = false;
    //user cannot spam a click on two different buttons
    protected boolean clickEnabled = true;

    /**
     * The dismissal is posted with runOnUiThread, so callers need not be on the UI thread. A null
     * activity is ignored.
     */
    public static void dismissDialogOnUiThread(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialogFragment(activity);
                }
            });
        }
    }

    private static void dismissDialogFragment(final Activity activity) {
        // Finds the dialog by the tag it was added with; if none is showing, nothing happens.
        // dismissAllowingStateLoss still works after state has been saved.
        final Fragment fragment = activity.getFragmentManager().findFragmentByTag(ProgressDialogFragment.DIALOG_TAG);
        if (fragment != null) {
            ((ProgressDialogFragment)fragment).dismissAllowingStateLoss();
        }
    }

    public static void showProgressDialog(FragmentManager fm, NumberTool.mode dialogMode) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setMode(dialogMode);
        if (progressDialogFragment.isAdded() == false) {
            // Each call adds a new fragment under DIALOG_TAG. commitAllowingStateLoss lets the add
            // go through even after onSaveInstanceState.
            fm.beginTransaction().add(progressDialogFragment, ProgressDialogFragment.DIALOG_TAG).commitAllowingStateLoss();
        }
    }

    ////////////////////////////////////////////
    /////////// Private functions //////////////
    ////////////////////////////////////////////
    private void showProgressDialogFor(NumberTool.mode dialogMode) {
        showProgressDialog(getFragmentManager(), dialogMode);
    }

    private void dismissProgressDialog() {
        dismissDialogOnUiThread(this);
    }

    /** A failed copy launches nothing: the dialog closes, clicks come back on and a Toast says so. */
    private void onCopyFailed(IOException e) {
        Log.e("= world b=", "copy failed", e);
        // If the activity is finishing or destroyed, only the log entry is written.
        if (!isFinishing() && !isDestroyed()) {
            clickEnabled = true;
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.copy_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void setupWorldList() {
        ListView worldList = (ListView)findViewById(R.id.worldList);
        // The adapter and the click handler both read worldLoader.getWorlds(), so a list position
        // maps to the same entry in both.
        worldAdapter = new WorldListAdapter(worldLoader.getWorlds());
        worldList.setAdapter(worldAdapter);
        worldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onWorldClicked(parent, view, position, id);
            }
        });
    }

    private void onWorldClicked(AdapterView<?> parent, View view, int position, long id) {
        // The first tap locks further taps. They stay locked until cancel, a failed copy, a
        // finished restore or onResume unlocks them.
        if (clickEnabled == false) {
            return;
        } else {
            clickEnabled = false;
        }

        WorldEntry entry = worldLoader.getWorlds().get(position);
        launchWorld(entry);
    }

    //CloseTheWorld is shown until the user chooses not to see it again
    private void showCloseWorldDialog() {
        CloseWorldDialog dialog = new CloseWorldDialog();
        if (dialog.isAdded() == false && isFinishing() == false && isDestroyed() == false) {
            getSupportFragmentManager().beginTransaction().add(dialog, "CloseTheWorldDialog").commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing when there are no worlds. A null adapter means the list isn't built yet, so the
     * list layout is set and built here, with its banner.
     */
    private void refreshWorldList() {
        if (worldLoader.hasWorlds()) {
            final WorldsListActivity self = this;
            // The layout change and the adapter update are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (self.worldAdapter == null) {
                        setContentView(R.layout.worlds_list_activity);
                        setupWorldList();
                        AdTools.getInstance().showBanner((AdView) findViewById(R.id.adView));
                    } else {
                        WorldListAdapter adapter = self.worldAdapter;
                        adapter.setWorlds(self.worldLoader.getWorlds());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    ////////////////////////////////////////////
    /////////// Protected functions //////////////
    ////////////////////////////////////////////

    //launch the 3d minecraft world after asking user to close the world in minecraft, showing an ad etc
    protected void launchWorld(WorldEntry entry) {
        selectedWorldFolderName = entry.getFolderName();
        // mode is read from the launching intent's extras on every tap.
        NumberTool.mode mode = (NumberTool.mode)getIntent().getSerializableExtra("mode");

        SharedPreferences helpPrefs = getSharedPreferences("helpPrefs", MODE_PRIVATE);
        // Defaults to true, so the dialog appears on every tap until onConfirm stores false.
        boolean showCloseWorldDialog = helpPrefs.getBoolean(KEY_SHOW_CLOSE_WORLD_DIALOG, true);

        // A null or empty folder name returns without unlocking clicks, which stay off until
        // onResume.
        if (selectedWorldFolderName == null || selectedWorldFolderName.isEmpty()) {
            return;
        } else if (mode == NumberTool.mode.RESTORING) {
            //no ad shown, a Toast is shown when done
            restoreWorld(selectedWorldFolderName);
        } else if (mode == NumberTool.mode.PLACING) {
            // When the dialog is shown, the work goes on in onConfirm, which reads the stored
            // selectedWorldFolderName, or stops in cancel.
            if (showCloseWorldDialog == false) {
                //List worlds activity to start placingScreen
                placeWorld(selectedWorldFolderName);
            } else {
                showCloseWorldDialog();
            }
        } else if (mode == NumberTool.mode.SELECTING) {
            if (showCloseWorldDialog == false) {
                selectWorld(selectedWorldFolderName);
            } else {
                showCloseWorldDialog();
            }
        }
    }

    //show Ad & after ad is closed launch engine screen
    protected void showAdThenLaunch(final String folderName, final int requestCode) {
        // The game activity starts only from the ad's onClose. Its intent carries the world path
        // plus every extra of this activity's intent, including "mode". requestCode decides how
        // onActivityResult handles the result.
        AdTools.getInstance().showInterstitialAd(1, new AdTools.AdsShowCallback() {
                    @Override
                    public void onClose() {
                        String path = WORLDS_DIR + folderName;
                        Intent intent = new Intent(getApplicationContext(), getGameActivityClass());
                        intent.putExtra("pathToMinecraftWorld", path);
                        intent.putExtras(getIntent());//pass mode
                        startActivityForResult(intent, requestCode);
                    }
                });
    }

    @Override
    public void cancel() {
        // Dismissing the close-world dialog without confirming unlocks the list.
        clickEnabled = true;
    }

    @Override
    public void onConfirm(boolean dontShowThisAgain) {
        // The opt-out is saved before going on, so the next tap skips the dialog.
        if (dontShowThisAgain) {
            SharedPreferences helpPrefs = getSharedPreferences("helpPrefs", MODE_PRIVATE);
            helpPrefs.edit().putBoolean(KEY_SHOW_CLOSE_WORLD_DIALOG, false).apply();
        }

        NumberTool.mode mode = (NumberTool.mode)getIntent().getSerializableExtra("mode");
        // RESTORING never reaches this point, because launchWorld restores without showing the
        // dialog.
        if (mode == NumberTool.mode.PLACING) {
            placeWorld(selectedWorldFolderName);
        } else if (mode == NumberTool.mode.SELECTING) {
            selectWorld(selectedWorldFolderName);
        }
    }

    /////////////// Place ///////////////////
    protected void placeWorld(final String folderName) {
        trackEvent("clickOnWorld");
        // The world is backed up before launching. start shows the progress dialog, and onDone
        // launches only if the activity is still alive. On success, clicks stay locked until
        // onResume runs after returning.
        WorldBackupManager.getInstance().backupWorld(folderName, new WorldBackupManager.CopyListener() {
            @Override
            public void start() {
                showProgressDialogFor(NumberTool.mode.PLACING);
            }

            @Override
            public void onDone() {
                if (!isFinishing() && !isDestroyed()) {
                    dismissProgressDialog();
                    showAdThenLaunch(folderName, REQUEST_CODE_PLACING);
                }
            }

            @Override
            public void onError(IOException e) {
                onCopyFailed(e);
            }
        });
    }

    /////////////// Restore /////////////////
    protected void restoreWorld(String folderName) {
        WorldBackupManager.getInstance().restoreWorld(folderName, new WorldBackupManager.CopyListener() {
            @Override
            public void start() {
                showProgressDialogFor(NumberTool.mode.RESTORING);
            }

            @Override
            public void onDone() {
                if (!isFinishing() && !isDestroyed()) {
                    // Unlike placing and selecting, a finished restore unlocks clicks here,
                    // because no other activity is started.
                    clickEnabled = true;
                    dismissProgressDialog();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.done, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(IOException e) {
                onCopyFailed(e);
            }
        });
    }


    /////////// Select ///////////////////
    protected void selectWorld(final String folderName) {
        // Same flow as placeWorld, with the PLACING dialog title and no tracked event.
        // REQUEST_CODE_SELECTING routes the result to the selecting branch.
        WorldBackupManager.getInstance().backupWorld(folderName, new WorldBackupManager.CopyListener() {
            @Override
            public void start() {
                showProgressDialogFor(NumberTool.mode.PLACING);
            }

            @Override
            public void onDone() {
                if (!isFinishing() && !isDestroyed()) {
                    dismissProgressDialog();
                    showAdThenLaunch(folderName, REQUEST_CODE_SELECTING);
                }
            }

            @Override
            public void onError(IOException e) {
                onCopyFailed(e);
            }
        });
    }

    ////////////////////////////////////////////
    /////////// Activity life cycle ////////////
    ////////////////////////////////////////////

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored for both request codes, and placingDone is left
        // unchanged.
        if (data != null) {
            if (requestCode == REQUEST_CODE_SELECTING) {
                if (resultCode == Activity.RESULT_OK) {
                    // The game activity's own result data is passed to this activity's caller
                    // unchanged.
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (requestCode == REQUEST_CODE_PLACING) {
                if (resultCode == Activity.RESULT_OK) {
                    placingDone = true;
                    trackEvent("DonePastingIntoMinecraft");

                    // Handler() binds to the calling thread's looper. Posting defers
                    // returnWorldResult until after onActivityResult returns.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            returnWorldResult();
                        }
                    });
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    trackEvent("PastingCanceledByUser");
                    placingDone = false;
                } else  {
                    placingDone = false;
                }
            }
        }
    }

    private void returnWorldResult() {
        //return folder name and the original extras
        Intent result = new Intent();
        result.putExtras(getIntent());
        result.putExtra(EXTRA_WORLD_FOLDER_NAME, selectedWorldFolderName);
        Log.d("= world b=", "s: " + selectedWorldFolderName);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list layout is set first and replaced by the empty layout when no worlds are found.
        // The banner lookup at the end uses whichever layout is current.
        setContentView(R.layout.worlds_list_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdTools.getInstance().showInterstitialAd(1, null);

        // From API level M on, storage permissions are requested at runtime if either one is
        // missing. A grant triggers refreshWorldList through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
        }

        //mode restoring => load backups dir world
        // placing/selecting => load minecraft /games/com.mojang/minecraftWorlds/ world
        WorldsScanner loader;
        if (getIntent().getSerializableExtra("mode") == NumberTool.mode.RESTORING) {
            loader = new WorldsScanner(WorldBackupManager.BACKUP_DIRECTORY);
        } else {
          loader = new WorldsScanner(WORLDS_DIR);
        }

        worldLoader = loader;

        if (worldLoader.hasWorlds() == false) {
            setContentView(R.layout.world_list_no_worlds);
        }
        // The subclass hooks run only on a fresh start, not when the activity is recreated from
        // saved state.
        if (worldLoader.hasWorlds() == false && savedInstanceState == null) {
            onNoWorlds();
        } else if (worldLoader.hasWorlds() && savedInstanceState == null) {
            onWorldsFound();
        }

        AdTools.getInstance().showBanner((AdView) findViewById(R.id.adView));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and that is READ_EXTERNAL_STORAGE, the first
        // permission requested.
        if (requestCode == REQUEST_STORAGE_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshWorldList();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys match those written in onSaveInstanceState.
        selectedWorldFolderName = savedInstanceState.getString("worldFolderName");
        placingDone = savedInstanceState.getBoolean("placingDone");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rescans the directory, refreshes the list and unlocks clicks. This covers
        // returning from the game activity or the ad.
        worldLoader.reload();
        refreshWorldList();
        clickEnabled = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("worldFolderName", selectedWorldFolderName);
        outState.putBoolean("placingDone", placingDone);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        trackEvent("exitFromWorldsList");
        return true;
    }

    ////////////////////////////////////////////
    /////////// Super classes stuff ////////////
    ////////////////////////////////////////////
    //hooks for subclasses
    public Class getGameActivityClass() {return AndroidLauncher.class;}
    /**
     * These hooks are empty here. Subclasses override onNoWorlds and onWorldsFound, which onCreate
     * calls, and trackEvent, which is called with event names on clicks, results and exit.
     */
    protected void onNoWorlds() {}
    protected void trackEvent(String event) {}
    protected void onWorldsFound() {}
    protected void onWorldEvent(Callback callback) {}
}
