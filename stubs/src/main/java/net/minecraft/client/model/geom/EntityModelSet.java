// Stand-in for Minecraft 1.21.1's EntityModelSet: the client's baked entity models (the stand-in's models build their own parts).
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /** The stand-in's models build their own parts, so every layer bakes to an empty root part. */
    public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(0, 0, 0, 0, 0, 0, 0, 0, 0); }
}
