// Stand-in for FML's net.neoforged.fml.jarcontents.JarContents: the roots (folders or jars) a mod file holds.
package net.neoforged.fml.jarcontents;

import java.nio.file.Path;
import java.util.List;

public interface JarContents {
    List<Path> getContentRoots();
}
