// Stand-in for Minecraft's BufferBuilder (no renderer here): records each vertex it is given, its
// position after the pose, its colour and its light.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(new Vertex(pose.transformPosition(x, y, z, new Vector3f())));
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        vertices.getLast().color = new float[]{red, green, blue, alpha};
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        vertices.getLast().light = light;
        return this;
    }

    public static class Vertex {
        public final Vector3f position;
        public float[] color;
        public int light;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }
}
