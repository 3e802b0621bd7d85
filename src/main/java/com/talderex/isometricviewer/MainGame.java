/*
 * Runs the libGDX side of the viewer. create() builds the input multiplexer, the assets and the
 * screen chosen by the mode. render() draws that screen, then an optional overlay, then a profiler
 * readout assembled with DebugLogBuilder when NumberTool.reviewing is on. Screens receive this
 * object as their GameController and call back into it to register input processors, swap screens
 * or overlays, and report progress, errors and messages; most of these calls are passed straight
 * to the ProgressListener given at construction. The started flag, set at the end of a successful
 * create(), keeps pause and resume from reaching screens that were never made.
 */
package com.talderex.isometricviewer;

import android.util.Log;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.topview.Placing3DScreen;
import com.talderex.isometricviewer.Screen.topview.Selecting3DScreen;
import com.talderex.isometricviewer.Screen.primary.Placing2DScreen;
import com.talderex.isometricviewer.Screen.primary.PlacingSideScreen;
import com.talderex.isometricviewer.Utils.LevelDB.LevelDatabase;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.util.AssetManager2;
import com.kotcrab.vis.ui.VisUI;

import java.io.File;
import java.util.Locale;

//Opens the screen for the given mode and forwards screen events to the progress listener
public class MainGame extends Game implements GameController {

    private RenderOverlay overlay;
    private SpriteBatch spriteBatch;
    private InputMultiplexer inputMultiplexer;
    /**
     * Chooses the first screen and whether the level database is opened and closed; REVIEWING
     * skips the database in both create() and dispose().
     */
    private NumberTool.mode mode;
    private ProgressListener levelCallbacks;
    private String buildingPath, buildingName, levelPath;
    private boolean started = false;
    private com.badlogic.gdx.Screen currentScreen;
    /**
     * The bounds are passed unchanged to the placing screens. overlayX and screenHeight place the
     * debug text at the left edge and the top of the screen.
     */
    private int overlayX, screenHeight, bottomY, topY, sizeX, sizeZ, maxDepth;
    /**
     * Created only when NumberTool.reviewing was on during create(), and render() checks for it
     * before drawing stats.
     */
    private GLProfiler glProfiler;

    /**
     * Leaves the building's path and name null, so create() rejects PLACING and REVIEWING built
     * this way.
     */
    public MainGame(NumberTool.mode mode, String levelPath, ProgressListener callbacks) {
        this.mode = mode;
        this.levelPath = levelPath;
        this.levelCallbacks = callbacks;
    }

    public MainGame(NumberTool.mode mode, String levelPath, ProgressListener callbacks, String buildingPath, String buildingName, int bottomY, int topY, int sizeX, int sizeZ, int maxDepth) {
        this(mode, levelPath, callbacks);
        this.buildingPath = buildingPath;
        this.buildingName = buildingName;
        this.bottomY = bottomY;
        this.topY = topY;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.maxDepth = maxDepth;
    }

    public void reloadWorld() {
        // Posted with Gdx.app.postRunnable so that advance() runs on the render thread. If the
        // current screen is not a WorldScreen, the cast throws and only an error is logged.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    ((WorldScreen)currentScreen).advance();
                } catch (ClassCastException e) {
                    Gdx.app.error("tester", "current screen is not WorldScreen");
                }
            }
        });
    }

    @Override
    public void create() {
        //placing and reviewing need a world name and path
        Log.d("===aaa===", "create()");
        // Passes when the mode needs no building, or when both the building path and name are set.
        // For example, PLACING built with the three-argument constructor fails here and goes to
        // the else branch.
        if ((mode != NumberTool.mode.PLACING && mode != NumberTool.mode.REVIEWING) || (buildingPath != null && buildingName != null)) {
            //open the level database
            if (mode != NumberTool.mode.REVIEWING)
                LevelDatabase.getInstance().open(levelPath, levelCallbacks);
            //initialize assets for the current locale
            AssetManager2.getInstance().init(Locale.getDefault());
            ChunksRenderer.uploadUVs();
            //manage inputs through InputMultiplexer
            inputMultiplexer = new InputMultiplexer();
            Gdx.input.setInputProcessor(inputMultiplexer);
            // VisUI is loaded once; a later create() reuses the loaded skin, and dispose() unloads
            // it.
            if (!VisUI.isLoaded()) {
                VisUI.load(VisUI.SkinScale.X2);
            }
            //open screen based on Mode
            if (mode == NumberTool.mode.SELECTING) {
                currentScreen = new Selecting3DScreen(this);
            } else {
                if (mode == NumberTool.mode.PLACING) {
                    PlacingScreen placingScreen;
                    Preferences options = Gdx.app.getPreferences("dimensionPrefs");
                    // The stored "placing2d" flag defaults to false. When it is true,
                    // Placing3DScreen is used; when it is false, Placing2DScreen is used.
                    if (options.getBoolean("placing2d", false)) {
                        placingScreen = new Placing3DScreen(this, buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);
                    } else
                        placingScreen = new Placing2DScreen(this, buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);
                    currentScreen = placingScreen;
                } else if (mode == NumberTool.mode.REVIEWING) {
                    PlacingScreen placingScreen = new PlacingSideScreen(this, buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);
                    currentScreen = placingScreen;
                }
            }
            // For a mode with no branch above, currentScreen stays null and setScreen receives
            // null.
            setScreen(currentScreen);
            //gl profiler
            if (NumberTool.reviewing) {
                glProfiler = new GLProfiler(Gdx.graphics);
                glProfiler.enable();
                spriteBatch = new SpriteBatch();
                screenHeight = Gdx.graphics.getHeight();
                overlayX = 0;
            }

            this.started = true;
        } else {
            // A rejected build reports the error twice, as an exception and as user text, then
            // cancels; started stays false.
            levelCallbacks.error(new Exception("file Path or Name is null"));
            levelCallbacks.error("Bad building, try again");
            levelCallbacks.cancel();
        }
    }

    @Override
    public void resize(int width, int height) {
        Log.d("===aaa===", "resize()");
        // The overlay is resized before the screen.
        if (overlay != null) {
            overlay.resize(width, height);
        }
        super.resize(width, height);
    }

    @Override
    public void dispose() {
        Log.d("===aaa===", "dispose()");

        // Releases in order: screen, overlay, VisUI, level database (skipped in REVIEWING,
        // matching create()), assets, then the debug batch and profiler.
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        if (overlay != null) {
            overlay.dispose();
        }
        if (VisUI.isLoaded()) {
            VisUI.dispose();
        }
        if (mode != NumberTool.mode.REVIEWING)
            LevelDatabase.getInstance().close();
        AssetManager2.getInstance().dispose();
        if (NumberTool.reviewing) {
            if (spriteBatch != null) {
                spriteBatch.dispose();
            }
            if (glProfiler != null) {
                glProfiler.disable();
            }
        }
    }

    @Override
    public void pause() {
        Log.d("===aaa===", "pause()");
        // If create() rejected the build, started is still false, so the Game base never forwards
        // pause or resume.
        if (started) {
            super.pause();
        }
    }

    @Override
    public void resume() {
        Log.d("===aaa===", "resume()");
        if (started) {
            super.resume();
        }
    }

    @Override
    public void reportWorldTop(int worldTop) {
        Log.d("===aaa===", "reportWorldTop()");
        this.levelCallbacks.progress(worldTop);
    }

    @Override
    public void reportSelectedArea(int lowerLayer, int upperLayer, int sizeZ, int sizeX, int worldTop) {
        Log.d("===aaa===", "reportSelectedArea()");
        this.levelCallbacks.update(lowerLayer, upperLayer, sizeZ, sizeX, worldTop);
    }

    @Override
    public void saveWorld() {
        Log.d("===aaa===", "saveWorld()");
        this.levelCallbacks.start();
    }

    @Override
    public void addInputProcessor(InputProcessor processor) {
        Log.d("===aaa===", "addInputProcessor()");
        // contains(processor, true) compares by identity, so adding the same instance twice
        // registers it once. Removal uses the same test, so removing an absent processor does
        // nothing.
        if (!this.inputMultiplexer.getProcessors().contains(processor, true)) {
            this.inputMultiplexer.addProcessor(processor);
        }
    }

    @Override
    public void removeInputProcessor(InputProcessor processor) {
        Log.d("===aaa===", "removeInputProcessor() " + inputMultiplexer.getProcessors().contains(processor, true) + " processor: " + processor.toString());
        if (this.inputMultiplexer.getProcessors().contains(processor, true)) {
            this.inputMultiplexer.removeProcessor(processor);
        }
    }

    @Override
    public void setCurrentScreen(Screen screen) {
        Log.d("===aaa===", "setCurrentScreen()");
        // The outgoing screen is disposed here, before Game.setScreen hides it and shows the new
        // one. currentScreen must be non-null at this point.
        this.currentScreen.dispose();
        this.currentScreen = screen;
        setScreen(screen);
    }

    @Override
    public void setOverlay(RenderOverlay overlay) {
        Log.d("===aaa===", "setOverlay()");
        // The old overlay is removed and disposed only if its processor is still registered.
        // Passing null leaves no overlay.
        if (this.overlay != null && this.inputMultiplexer.getProcessors().contains(this.overlay.getInputProcessor(), true)) {
            this.removeInputProcessor(this.overlay.getInputProcessor());
            this.overlay.dispose();
        }

        this.overlay = overlay;
        if (overlay != null) {
            this.addInputProcessor(this.overlay.getInputProcessor());
        }

    }

    @Override
    public void reportError(Exception exception) {
        Log.d("===aaa===", "reportError()");
        this.levelCallbacks.error(exception);
    }

    @Override
    public void finishBuilding() {
        Log.d("===aaa===", "finishBuilding()");
        this.levelCallbacks.finish();
    }

    @Override
    public void showMessage(String message) {
        Log.d("===aaa===", "showMessage()");
        this.levelCallbacks.info(message);
    }

    @Override
    public void showMessageFor(String message, int time) {
        Log.d("===aaa===", "showMessageFor()");
        this.levelCallbacks.message(message, time);
    }

    @Override
    public void backKeyPressed(boolean flag) {
        Log.d("===aaa===", "backKeyPressed()");
        this.levelCallbacks.start(flag);
    }

    @Override
    public void exit() {
        Log.d("===aaa===", "exit()");
        this.levelCallbacks.cancel();
    }

    @Override
    public File getWorldDirectory() {
        Log.d("===aaa===", "getWorldDirectory()");
        return this.levelCallbacks.getFile();
    }

    @Override
    public void render() {
        // Every frame clears colour and depth to a fixed colour before anything is drawn.
        com.badlogic.gdx.Gdx.gl.glClearColor(0.564f, 0.792f, 0.976f, 1.0f);
        com.badlogic.gdx.Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT | com.badlogic.gdx.graphics.GL20.GL_DEPTH_BUFFER_BIT);

        // Drawing order: the screen first, then the overlay over it, then the stats text on top.
        super.render();
        if (overlay != null) {
            overlay.render(com.badlogic.gdx.Gdx.graphics.getDeltaTime());
        }
        if (NumberTool.reviewing && spriteBatch != null && glProfiler != null) {
            spriteBatch.begin();
            // Values are converted from bytes to kb by dividing by 1024. For example, 64 MiB total
            // minus 16 MiB free gives 50,331,648 bytes, which is 49152 kb.
            long usedHeapKb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
            long maxHeapKb = Runtime.getRuntime().maxMemory() / 1024;

            // Each label goes through appendLine, which puts a newline before it, so every stat
            // sits on its own line after its label. The vertex total is truncated to an int by
            // appendFloat.
            DebugLogBuilder.getInstance()
                    .appendLine("Draw calls: ").appendInt(glProfiler.getDrawCalls())
                    .appendLine("JVM heap used: ").appendLong(usedHeapKb).appendString(" kb, max: ").appendLong(maxHeapKb)
                    .appendLine("Native heap used: ").appendLong(levelCallbacks.getTotal()).appendString(" kb, max: ").appendLong(levelCallbacks.getCurrent())
                    .appendLine("Vertices total: ").appendFloat(glProfiler.getVertexCount().total)
                    .appendLine("Fps: ").appendInt(Gdx.graphics.getFramesPerSecond());

            // BitmapFont draws with y as the top of the text, so overlayX and screenHeight place
            // the block at the top-left corner.
            AssetManager2.getInstance().getFont().draw(this.spriteBatch, DebugLogBuilder.getInstance().getBuffer(), overlayX, screenHeight);
            spriteBatch.end();
            // Resetting the profiler and clearing the shared builder after drawing makes each
            // frame's counts and text start from zero. Without clear, the text would grow every
            // frame.
            glProfiler.reset();
            DebugLogBuilder.getInstance().clear();
        }
    }
}
