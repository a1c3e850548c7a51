// Stand-in for Minecraft 1.21.1's BooleanOp: how Shapes.join combines two shapes.
package net.minecraft.world.phys.shapes;

public enum BooleanOp { OR, ONLY_FIRST }
