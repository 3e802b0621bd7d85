/*
 * Stand-in for the GL device, which can't be had on this host: a GL20 that draws nothing but
 * answers what libGDX asks before it draws (new handles, shaders that compile and link, texture
 * units), so the 3D view's code runs on libGDX's headless backend.
 */
package standin.gdx;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class HeadlessGL20 {

    private HeadlessGL20() {
    }

    public static GL20 create() {
        final AtomicInteger handles = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "glCreateShader":
                case "glCreateProgram":
                case "glGenBuffer":
                case "glGenTexture":
                case "glGenFramebuffer":
                case "glGenRenderbuffer":
                    return handles.getAndIncrement();
                case "glGetShaderiv":
                case "glGetProgramiv": {
                    int name = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? GL20.GL_TRUE : 0);
                    return null;
                }
                case "glGetIntegerv": {
                    int name = (Integer) args[0];
                    IntBuffer params = (IntBuffer) args[1];
                    params.put(params.position(), name == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : name == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                    return null;
                }
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetString":
                case "glGetShaderInfoLog":
                case "glGetProgramInfoLog":
                    return "";
                default:
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    return null;
            }
        });
    }
}
