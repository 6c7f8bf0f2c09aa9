// Stand-in for Minecraft's RenderType (no renderer here): a name and, for textured types, the texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {}
