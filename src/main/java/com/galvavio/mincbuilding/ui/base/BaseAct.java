/*
 * Base activity for screens that install content and then offer to launch another app. putSuccess
 * shows an interstitial ad, and once the ad closes, putSuccess1 counts the install, remembers the
 * result Intent and asks whether to open the app. restoreWorld later uses that remembered Intent
 * to restore a world folder, showing progress and a result toast. The Intent survives recreation
 * through the saved instance state. The class also deletes temporary cache files and closes the
 * screen from the up button.
 */
package com.galvavio.mincbuilding.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.WorldBackupManager;
import com.talderex.isometricviewer.WorldsListActivity;
import com.talderex.isometricviewer.util.ZipUtils;
import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.tool.AdTools;

import java.io.File;
import java.io.IOException;

public abstract class BaseAct extends AppCompatActivity {

    public static final int STATE_IDLE = 0;
    public static final int STATE_BUSY = 1;
    private Intent mIntent;

    public abstract int sort();

    /**
     * Moves on to putSuccess1 only from the ad's onClose callback, so the confirmation appears
     * after the interstitial is dismissed.
     */
    protected void putSuccess(final Intent intent) {
        AdTools.getInstance().showInterstitialAd(2, new AdTools.AdsShowCallback() {
            @Override
            public void onClose() {
                putSuccess1(intent);
            }
        });
    }

    protected void putSuccess1(Intent intent) {
        // The install counter lives in a private preferences file; a stored 4 becomes 5, and a
        // missing value starts at 0 and becomes 1.
        SharedPreferences preferences = getSharedPreferences("buildingsInstalled", 0);
        int i = preferences.getInt("installed", 0);
        i++;
        preferences.edit().putInt("installed", i).apply();
        Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
        // Kept so restoreWorld can read the folder name from this Intent later.
        mIntent = intent;
        // The dialog cannot be cancelled, so the user must choose: the positive button launches
        // the app and the negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(R.string.open_minecraft_title)
                .setCancelable(false)
                .setPositiveButton(R.string.open_minecraft, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMincraft();
                    }
                }).setNegativeButton(R.string.open_minecraft_dnoe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    protected void clear() {
        // Skipped while the activity is finishing; otherwise it removes the temporary zip and its
        // extracted folder from the cache directory.
        if (!isFinishing()) {
            File zipFile = new File(this.getCacheDir(), "tempReading.zip");
            File folder = new File(this.getCacheDir(), "tempReading");
            zipFile.delete();
            ZipUtils.deleteRecursively(folder);
        }
    }

    private boolean openMincraft() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
        // When no launch Intent exists for the package, for example because it is not installed,
        // this shows a toast and returns false.
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);
            return true;
        }
        Toast.makeText(getApplicationContext(), "Not find Minecraft", Toast.LENGTH_LONG).show();
        return false;
    }

    public void restoreWorld() {
        // Does nothing if putSuccess1 has not stored an Intent or the Intent has no folder-name
        // extra.
        if (mIntent != null) {
            final Intent data = mIntent;
            String folderName = data.getStringExtra("clickedWorldFolderName");
            if (folderName != null) {
                WorldBackupManager.getInstance().restoreWorld(folderName, new WorldBackupManager.CopyListener() {


                    @Override
                    public void onDone() {
                        // Both result callbacks check that the activity is still alive before
                        // touching the dialog, and they post the toast with runOnUiThread so it is
                        // shown on the main thread.
                        if (!isFinishing() && !isDestroyed()) {
                            WorldsListActivity.dismissDialogOnUiThread(BaseAct.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }


                    }

                    @Override
                    public void start() {
                        // Opens the progress dialog in restoring mode; onDone or onError closes
                        // it.
                        WorldsListActivity.showProgressDialog(getFragmentManager(), NumberTool.mode.RESTORING);
                    }

                    @Override
                    public void onError(IOException e) {
                        if (!isFinishing() && !isDestroyed()) {
                            WorldsListActivity.dismissDialogOnUiThread(BaseAct.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.copy_failed), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the Intent saved in onSaveInstanceState, so restoreWorld still works after
        // the activity is recreated.
        mIntent = savedInstanceState.getParcelable("data");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", mIntent);
    }

    public void showBackBtn() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow without the home icon; tapping it arrives in
            // onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen and returns false without passing the item to the
                // superclass.
                finish();
                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
