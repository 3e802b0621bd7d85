attribute vec3 a_position;
attribute vec2 a_texCoord0;
attribute float a_light;
uniform mat4 u_projViewTrans;
uniform vec4 u_cameraPosition;
varying vec2 v_texCoord;
varying float v_light;
varying float v_distance;

void main() {
    v_texCoord = a_texCoord0;
    v_light = a_light;
    v_distance = distance(a_position, u_cameraPosition.xyz);
    gl_Position = u_projViewTrans * vec4(a_position, 1.0);
}
