// Stand-in for Minecraft 1.21.1's DamageSources: ready-made sources for common kinds of damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Each call here builds a new source; the game caches these.
     */
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return new DamageSource(DamageTypes.GENERIC_KILL); }
    public DamageSource lava() { return new DamageSource(DamageTypes.LAVA); }
    public DamageSource drown() { return new DamageSource(DamageTypes.DROWN); }
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player); }
}
