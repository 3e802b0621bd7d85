/*
 * Hosts the libGDX MainGame for one mode and world path. In SELECTING the game is built from those
 * two values alone; every other mode also gets the building's extras, with 0 for any missing
 * number. The game view sits in a FrameLayout that, outside REVIEWING, also has a Next button that
 * calls reloadWorld. MainGame reports through the listener field. Most reports become toasts, some
 * store values in result, and the ones that end the screen go through end(), which runs at most
 * once per screen.
 */
package com.talderex.isometricviewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.galvavio.mincbuilding.R;

import java.io.File;

/**
 * The 3D view. Started with "pathToMinecraftWorld", "mode" and, to place or preview, the
 * building's extras; it runs MainGame, takes its reports as its ProgressListener and ends with
 * RESULT_OK (placed, preview saved, area selected) or RESULT_CANCELED (exit, back, error).
 */
public class AndroidLauncher extends AndroidApplication {

    public static final String EXTRA_BUILDING_PATH = "buildingPath";
    public static final String EXTRA_BUILDING_NAME = "buildingName";
    public static final String EXTRA_BOTTOM_Y = "bottomY";
    public static final String EXTRA_TOP_Y = "topY";
    public static final String EXTRA_CHUNKS_ON_X = "chunksOnX";
    public static final String EXTRA_CHUNKS_ON_Y = "chunksOnY";
    public static final String EXTRA_WORLD_TOP = "worldTop";
    /** SELECTING's result: the saved area's folder, its layers and its size in regions. */
    public static final String EXTRA_AREA_PATH = "areaPath";
    public static final String EXTRA_LOWER_LAYER = "lowerLayer";
    public static final String EXTRA_UPPER_LAYER = "upperLayer";
    public static final String EXTRA_SIZE_Z = "sizeZ";
    public static final String EXTRA_SIZE_X = "sizeX";

    private MainGame game;
    /**
     * Filled by update() and getFile() before end() hands it to setResult.
     */
    private final Intent result = new Intent();
    /**
     * Set by the first end() and returned negated by isRunning().
     */
    private boolean ended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        NumberTool.mode mode = (NumberTool.mode) intent.getSerializableExtra("mode");
        String worldPath = intent.getStringExtra("pathToMinecraftWorld");
        if (mode == NumberTool.mode.SELECTING) {
            game = new MainGame(mode, worldPath, listener);
        } else {
            // An absent extra arrives as 0, for example a world top of 0 when the caller passed
            // none.
            game = new MainGame(mode, worldPath, listener,
                    intent.getStringExtra(EXTRA_BUILDING_PATH), intent.getStringExtra(EXTRA_BUILDING_NAME),
                    intent.getIntExtra(EXTRA_BOTTOM_Y, 0), intent.getIntExtra(EXTRA_TOP_Y, 0),
                    intent.getIntExtra(EXTRA_CHUNKS_ON_X, 0), intent.getIntExtra(EXTRA_CHUNKS_ON_Y, 0),
                    intent.getIntExtra(EXTRA_WORLD_TOP, 0));
        }
        FrameLayout layout = new FrameLayout(this);
        layout.addView(initializeForView(game, new AndroidApplicationConfiguration()));
        // A preview gets no Next button; it ends only through the game's own reports.
        if (mode != NumberTool.mode.REVIEWING) {
            // the next step of the screen: placing saves, selecting goes on to the area
            Button next = new Button(this);
            next.setText(R.string.next);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    game.reloadWorld();
                }
            });
            layout.addView(next, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        setContentView(layout);
    }

    private void showText(final String text) {
        // Listener calls may come from non-UI threads, so each toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only the first end counts: an error followed by the end of the save stays canceled.
     */
    private synchronized void end(final int resultCode) {
        // The check and the set happen under the lock, so two threads ending at once give one
        // setResult and one finish.
        if (ended) return;
        ended = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(resultCode, result);
                finish();
            }
        });
    }

    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void progress(int worldTop) {
            // Only a toast; the screen keeps running.
            showText("The building reaches the top of the world (" + worldTop + ")");
        }

        @Override
        public void update(int lowerLayer, int upperLayer, int sizeZ, int sizeX, int worldTop) {
            // The area's numbers are stored before end(RESULT_OK), so the caller reads them from
            // the result intent; the world top reuses the EXTRA_WORLD_TOP key.
            result.putExtra(EXTRA_LOWER_LAYER, lowerLayer);
            result.putExtra(EXTRA_UPPER_LAYER, upperLayer);
            result.putExtra(EXTRA_SIZE_Z, sizeZ);
            result.putExtra(EXTRA_SIZE_X, sizeX);
            result.putExtra(EXTRA_WORLD_TOP, worldTop);
            end(RESULT_OK);
        }

        @Override
        public void error(Exception e) {
            // String.valueOf shows "null" for an exception without a message, and the screen then
            // ends canceled.
            showText(String.valueOf(e.getMessage()));
            end(RESULT_CANCELED);
        }

        @Override
        public void error(String error) {
            // Unlike error(Exception), this only shows the text and does not end the screen.
            showText(error);
        }

        @Override
        public void message(String text, int value) {
            showText(text);
        }

        /** The back key of a placing screen. */
        @Override
        public void start(boolean displayPercent) {
            end(RESULT_CANCELED);
        }

        /** The preview's save. */
        @Override
        public void start() {
            end(RESULT_OK);
        }

        @Override
        public void info(String text) {
            showText(text);
        }

        @Override
        public File getFile() {
            // A fixed folder under filesDir; its path is put in result as soon as MainGame asks
            // for it.
            File area = new File(getFilesDir(), "selectedArea");
            result.putExtra(EXTRA_AREA_PATH, area.getPath());
            return area;
        }

        @Override
        public void warning(String text) {
            showText(text);
        }

        @Override
        public void cancel() {
            end(RESULT_CANCELED);
        }

        /** The building is in the world. */
        @Override
        public void finish() {
            end(RESULT_OK);
        }

        @Override
        public void reset() {
            // MainGame reports no reset
        }

        @Override
        public long getTotal() {
            // Allocated native heap in KiB; for example, 8388608 bytes gives 8192.
            return Debug.getNativeHeapAllocatedSize() / 1024;
        }

        @Override
        public boolean isRunning() {
            // False from the first end() on, even before finish() has run on the UI thread.
            return !ended;
        }

        @Override
        public void refresh() {
            // MainGame asks for no refresh
        }

        @Override
        public long getCurrent() {
            // Total native heap size in KiB, the same units as getTotal().
            return Debug.getNativeHeapSize() / 1024;
        }

        @Override
        public void release() {
            // MainGame releases nothing through its listener
        }
    };
}
