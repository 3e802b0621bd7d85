#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform vec4 u_fogColor;
varying vec2 v_texCoord;
varying float v_light;
varying float v_distance;

void main() {
    vec4 color = texture2D(u_diffuseTexture, v_texCoord) * vec4(vec3(v_light), 1.0);
    gl_FragColor = mix(color, u_fogColor, 0.1);
}
