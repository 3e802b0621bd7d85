/*
 * Stand-in for the GL device under Robolectric: libGDX's Android backend needs EGL, which this
 * host lacks, so the game that an AndroidApplication hands to initializeForView runs on libGDX's
 * headless backend over HeadlessGL20 instead, on a touch screen of 1280x720, and the activity shows
 * a plain view in its place.
 */
package standin.gdx;

import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {

    @RealObject
    private AndroidApplication realApplication;

    @Implementation
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GL20 gl = HeadlessGL20.create();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        headless.updatesPerSecond = 60;
        new HeadlessApplication(new SizedScreen(listener), headless);
        return new View(realApplication);
    }

    /**
     * Gives the game a screen size, which the headless backend leaves at 0x0, and an input that
     * keeps the game's input processor, which the headless backend drops.
     */
    private static class SizedScreen implements ApplicationListener {
        private static final int WIDTH = 1280;
        private static final int HEIGHT = 720;
        private final ApplicationListener game;

        SizedScreen(ApplicationListener game) {
            this.game = game;
        }

        @Override
        public void create() {
            final Graphics frames = Gdx.graphics;
            Gdx.graphics = new MockGraphics() {
                @Override
                public int getWidth() {
                    return WIDTH;
                }

                @Override
                public int getHeight() {
                    return HEIGHT;
                }

                @Override
                public int getBackBufferWidth() {
                    return WIDTH;
                }

                @Override
                public int getBackBufferHeight() {
                    return HEIGHT;
                }

                @Override
                public float getDeltaTime() {
                    return frames.getDeltaTime();
                }

                @Override
                public int getFramesPerSecond() {
                    return frames.getFramesPerSecond();
                }
            };
            Gdx.input = new MockInput() {
                private InputProcessor processor;

                @Override
                public void setInputProcessor(InputProcessor processor) {
                    this.processor = processor;
                }

                @Override
                public InputProcessor getInputProcessor() {
                    return processor;
                }
            };
            game.create();
            game.resize(WIDTH, HEIGHT);
        }

        @Override
        public void resize(int width, int height) {
            game.resize(width, height);
        }

        @Override
        public void render() {
            game.render();
        }

        @Override
        public void pause() {
            game.pause();
        }

        @Override
        public void resume() {
            game.resume();
        }

        @Override
        public void dispose() {
            game.dispose();
        }
    }
}
