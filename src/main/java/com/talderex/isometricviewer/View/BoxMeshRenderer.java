/*
 * Builds and draws one model holding a box around each given point and, when there are three or
 * more points, a flat cap triangulated from a polygon outline. buildMesh must run before render
 * draws anything, and each rebuild disposes the previous model. The material multiplies the source
 * colour with what is already on screen (GL_DST_COLOR, GL_ZERO) and turns face culling off, so the
 * boxes tint the scene behind them and show all their faces.
 */
package com.talderex.isometricviewer.View;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class BoxMeshRenderer {

    private ModelBuilder modelBuilder = new ModelBuilder();
    private ModelInstance instance;
    private Model model;
    /**
     * Stays false until the first buildMesh, so render does nothing before a model exists.
     */
    private boolean built = false;
    /**
     * Cap vertices as x, y, z triples, one per point, in point order.
     */
    private FloatArray vertices = new FloatArray();
    private EarClippingTriangulator triangulator = new EarClippingTriangulator();
    /**
     * The eight corners are reused for every box, so buildMesh allocates no vectors per point.
     */
    private Vector3 corner0 = new Vector3();
    private Vector3 corner1 = new Vector3();
    private Vector3 corner2 = new Vector3();
    private Vector3 corner3 = new Vector3();
    private Vector3 corner4 = new Vector3();
    private Vector3 corner5 = new Vector3();
    private Vector3 corner6 = new Vector3();
    private Vector3 corner7 = new Vector3();
    private Material material = new Material(ColorAttribute.createDiffuse(1, 0, 0, 1), new BlendingAttribute(GL20.GL_DST_COLOR, GL20.GL_ZERO), new IntAttribute(IntAttribute.CullFace, 0));
    private ModelBatch batch = new ModelBatch();

    /**
     * The batch and the model hold GL resources. The vertex list is only cleared.
     */
    public void dispose() {
        if (batch != null) batch.dispose();
        if (vertices != null) vertices.clear();
        if (model != null) model.dispose();
    }

    public void render(PerspectiveCamera cam) {
        if (!built) return;
        batch.begin(cam);
        batch.render(instance);
        batch.end();
    }

    public void buildMesh(Array<Vector3> points, float[] polygon, float botZ, float y) {
        // Each box reaches W plus 0.5 on both sides of the point in x and z. Its top is 32.5 above
        // y and its bottom is 0.5 below botZ.
        int W = 16;
        float _y = y + 32 + 0.5f;
        float _z = botZ - 0.5f;
        modelBuilder.begin();
        vertices.clear();
        MeshPartBuilder builder = modelBuilder.part("box", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position, material);
        for (int i = 0; i < points.size; i++) {
            Vector3 point = points.get(i);
            // The signs flip with the point's side of zero, but that only swaps the corner order.
            // For x=10: changeX=-16 and changeM_z=-0.5, so the box spans -6.5 to 26.5. For x=-10
            // it spans -26.5 to 6.5.
            int changeX = point.x > 0 ? -W : W;
            int changeZ = point.z <= 0 ? W : -W;

            float changeM_z = point.x > 0 ? -0.5f : 0.5f;
            float changeM_w = point.z <= 0 ? 0.5f : -0.5f;

            corner0.set(point.x - changeX - changeM_z, _z, point.z - changeZ - changeM_w);
            corner1.set(point.x - changeX - changeM_z, _z, point.z + changeZ + changeM_w);
            corner2.set(point.x - changeX - changeM_z, _y, point.z - changeZ - changeM_w);
            corner3.set(point.x - changeX - changeM_z, _y, point.z + changeZ + changeM_w);
            corner4.set(point.x + changeX + changeM_z, _z, point.z - changeZ - changeM_w);
            corner5.set(point.x + changeX + changeM_z, _z, point.z + changeZ + changeM_w);
            corner6.set(point.x + changeX + changeM_z, _y, point.z - changeZ - changeM_w);
            corner7.set(point.x + changeX + changeM_z, _y, point.z + changeZ + changeM_w);
            BoxShapeBuilder.build(builder, corner0, corner1, corner2, corner3, corner4, corner5, corner6, corner7);

            // The cap vertex sits 0.8 above the box tops, at the point's x and z.
            vertices.add(point.x);
            vertices.add(_y + 0.8f);
            vertices.add(point.z);
        }
        // Triangulation needs at least three points. The indices computed from polygon index into
        // vertices, so polygon must list the same points in the same order.
        if (points.size >= 3) {
            builder.addMesh(vertices.toArray(), triangulator.computeTriangles(polygon).toArray());
        }
        // The old model is disposed only once the new parts are built, just before it is replaced.
        if (model != null) model.dispose();
        model = modelBuilder.end();
        instance = new ModelInstance(model);
        built = true;
    }
}
