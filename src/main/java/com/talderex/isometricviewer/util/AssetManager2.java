/*
 * One shared instance, created with the class, holds the assets. init must run before any getter:
 * until then the getters return null, and getTexture or getString throw.
 */
package com.talderex.isometricviewer.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

/**
 * The 3D view's assets under assets/isometric: the block atlas and its texture, the texts of the
 * hints, and three pairs of shader sources: the 3D scene (getSceneVertexShader,
 * getSceneFragmentShader), the top view (getTopVertexShader, getTopFragmentShader) and the
 * selected area (getAreaVertexShader, getAreaFragmentShader).
 */
public class AssetManager2 {

    private static final String DIR = "isometric/";
    private static final AssetManager2 INSTANCE = new AssetManager2();

    private TextureAtlas atlas;
    private BitmapFont font;
    private I18NBundle strings;
    private String sceneVertex, sceneFragment, topVertex, topFragment, areaVertex, areaFragment;

    public static AssetManager2 getInstance() {
        return INSTANCE;
    }

    public void init(Locale locale) {
        // Releases any atlas and font from an earlier init, so calling init again, for example
        // with another locale, does not leak them.
        dispose();
        atlas = new TextureAtlas(Gdx.files.internal(DIR + "blocks.atlas"));
        font = new BitmapFont();
        // libGDX looks for strings_ plus the locale's tags and falls back to the plain strings
        // bundle. By default a missing key makes getString throw.
        strings = I18NBundle.createBundle(Gdx.files.internal(DIR + "strings"), locale);
        sceneVertex = read("scene.vert");
        sceneFragment = read("scene.frag");
        topVertex = read("top.vert");
        topFragment = read("top.frag");
        areaVertex = read("area.vert");
        areaFragment = read("area.frag");
    }

    private String read(String name) {
        // Reads the whole file as UTF-8. A missing file makes init throw part way, after the atlas
        // and font are already loaded.
        return Gdx.files.internal(DIR + name).readString("UTF-8");
    }

    public void dispose() {
        // Only the atlas and font are disposed and cleared; the bundle and the shader sources stay
        // set.
        if (atlas != null) atlas.dispose();
        if (font != null) font.dispose();
        atlas = null;
        font = null;
    }

    public Texture getTexture() {
        return atlas.getTextures().first();
    }

    public TextureAtlas getAtlas() {
        return atlas;
    }

    public BitmapFont getFont() {
        return font;
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public String getSceneVertexShader() {
        return sceneVertex;
    }

    public String getSceneFragmentShader() {
        return sceneFragment;
    }

    public String getTopVertexShader() {
        return topVertex;
    }

    public String getTopFragmentShader() {
        return topFragment;
    }

    public String getAreaVertexShader() {
        return areaVertex;
    }

    public String getAreaFragmentShader() {
        return areaFragment;
    }
}
