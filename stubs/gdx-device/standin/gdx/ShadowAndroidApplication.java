/*
 * Stand-in for the GL device under Robolectric: libGDX's Android backend needs EGL, which this
 * host lacks, so the game that an AndroidApplication hands to initializeForView runs on libGDX's
 * headless backend over HeadlessGL20 instead, and the activity shows a plain view in its place.
 */
package standin.gdx;

import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication {

    @RealObject
    private AndroidApplication realApplication;

    @Implementation
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GL20 gl = HeadlessGL20.create();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        headless.updatesPerSecond = 60;
        new HeadlessApplication(listener, headless);
        return new View(realApplication);
    }
}
