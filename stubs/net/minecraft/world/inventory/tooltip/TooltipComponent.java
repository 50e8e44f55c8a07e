// Stand-in for Minecraft's net.minecraft.world.inventory.tooltip.TooltipComponent: extra tooltip content.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
