// Stand-in for NeoForge SPI's net.neoforged.neoforgespi.locating.IModFile: only the members PackEngine calls.
package net.neoforged.neoforgespi.locating;

import net.neoforged.fml.jarcontents.JarContents;

public interface IModFile {
    JarContents getContents();

    String getFileName();
}
