// Stand-in for Minecraft's StructureTemplateManager (stand-in host, see README): no templates are loaded.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
