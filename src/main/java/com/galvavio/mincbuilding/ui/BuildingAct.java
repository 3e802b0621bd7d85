/*
 * Shows one building and drives its preview and install. start() packs the building's id, heights,
 * chunk counts, world top and a shared extraction folder into the launching intent, and onCreate
 * copies those extras, minus the display name, into buildingExtras. startFor forwards that bundle
 * with a mode to the 3D view or the world list. Preview and install are enabled only after the
 * background extraction succeeds. An OK preview result chains into the install, and an OK install
 * result with data enables undo.
 */
package com.galvavio.mincbuilding.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Building;
import com.galvavio.mincbuilding.tool.DataSource;
import com.galvavio.mincbuilding.tool.EasyProgressBar;
import com.galvavio.mincbuilding.ui.base.BaseAct;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.WorldsListActivity;
import com.talderex.isometricviewer.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The building's screen: extracts the building from the assets into cacheDir/tempReading, then
 * previews it (the 3D view in REVIEWING), installs it into a picked world (PLACING) and undoes the
 * last install from the world's backup.
 */
public class BuildingAct extends BaseAct {

    private static final String EXTRA_NAME = "name";
    private static final int REQUEST_PREVIEW = 1;
    private static final int REQUEST_INSTALL = 2;

    /**
     * Starts busy and becomes idle on the UI thread once extraction ends, whether it failed or
     * not; sort() returns it.
     */
    private volatile int state = STATE_BUSY;
    /**
     * The extras every forwarded screen receives: the extraction path, building id, heights, chunk
     * counts and world top.
     */
    private Bundle buildingExtras;

    public static void start(Activity activity, Building building) {
        Intent intent = new Intent(activity, BuildingAct.class);
        intent.putExtra(EXTRA_NAME, building.getName());
        // Every building extracts into the same cacheDir/tempReading folder; the 3D view reads it
        // back as EXTRA_BUILDING_PATH.
        intent.putExtra(AndroidLauncher.EXTRA_BUILDING_PATH, new File(activity.getCacheDir(), "tempReading").getPath());
        intent.putExtra(AndroidLauncher.EXTRA_BUILDING_NAME, building.getId());
        intent.putExtra(AndroidLauncher.EXTRA_BOTTOM_Y, building.getBottomY());
        intent.putExtra(AndroidLauncher.EXTRA_TOP_Y, building.getTopY());
        intent.putExtra(AndroidLauncher.EXTRA_CHUNKS_ON_X, building.getChunksOnX());
        intent.putExtra(AndroidLauncher.EXTRA_CHUNKS_ON_Y, building.getChunksOnY());
        intent.putExtra(AndroidLauncher.EXTRA_WORLD_TOP, building.getWorldTop());
        activity.startActivity(intent);
    }

    @Override
    public int sort() {
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_building);
        showBackBtn();
        // Removing EXTRA_NAME from this copy leaves the intent's own extras alone, so the title
        // below is still read from getIntent().
        buildingExtras = new Bundle(getIntent().getExtras());
        buildingExtras.remove(EXTRA_NAME);
        // The building id names both the card image, id + ".jpeg", and the zip that extract()
        // unpacks.
        final String id = buildingExtras.getString(AndroidLauncher.EXTRA_BUILDING_NAME);
        setTitle(getIntent().getStringExtra(EXTRA_NAME));
        ((TextView) findViewById(R.id.building_name)).setText(getIntent().getStringExtra(EXTRA_NAME));
        ((SimpleDraweeView) findViewById(R.id.building_img)).setImageURI(Uri.parse(DataSource.getImageRes(id + ".jpeg")));

        findViewById(R.id.building_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFor(AndroidLauncher.class, NumberTool.mode.REVIEWING, REQUEST_PREVIEW);
            }
        });
        findViewById(R.id.building_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFor(WorldsListActivity.class, NumberTool.mode.PLACING, REQUEST_INSTALL);
            }
        });
        findViewById(R.id.building_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreWorld();
            }
        });

        EasyProgressBar.getInstance().startProgressBar(this, getString(R.string.loading), false, true);
        // The unzip runs off the UI thread; the views, the progress bar and state are touched only
        // inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean extracted = extract(id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EasyProgressBar.getInstance().closeProgressBar();
                        state = STATE_IDLE;
                        if (extracted) {
                            findViewById(R.id.building_preview).setEnabled(true);
                            findViewById(R.id.building_install).setEnabled(true);
                        } else {
                            Toast.makeText(getApplicationContext(), "Bad building, try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only an IOException is turned into false; any other exception is not caught and ends the
     * worker thread.
     */
    private boolean extract(String id) {
        try {
            InputStream in = DataSource.getBuildZip(this, id);
            ZipUtils.unzip(in, buildingExtras.getString(AndroidLauncher.EXTRA_BUILDING_PATH));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The mode goes in as a Serializable enum under "mode", which AndroidLauncher reads with
     * getSerializableExtra.
     */
    private void startFor(Class<?> activity, NumberTool.mode mode, int requestCode) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(buildingExtras);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled preview or install, from back, exit or an error in the 3D view, changes
        // nothing here.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_PREVIEW) {
            // saving from the preview asks for the install
            startFor(WorldsListActivity.class, NumberTool.mode.PLACING, REQUEST_INSTALL);
        } else if (requestCode == REQUEST_INSTALL && data != null) {
            // Undo becomes available only after an install has returned RESULT_OK with data.
            putSuccess(data);
            findViewById(R.id.building_undo).setEnabled(true);
        }
    }

    @Override
    public void finish() {
        // clear() is skipped once finishing, so it runs before
        clear();
        super.finish();
    }
}
