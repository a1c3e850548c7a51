// Stand-in for Minecraft 1.21.1's ModelManager: the client's baked models (the stand-in's models are made where they are used).
package net.minecraft.client.resources.model;

public class ModelManager {
}
