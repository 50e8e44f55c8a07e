// Stand-in for NeoForge SPI's net.neoforged.neoforgespi.language.IModFileInfo: only the members PackEngine calls.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
