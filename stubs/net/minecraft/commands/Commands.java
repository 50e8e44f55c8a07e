// Stand-in for Minecraft's net.minecraft.commands.Commands: the command dispatcher. No commands are
// parsed here; each command line is recorded with its source and the source's permission level.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.permissions.PermissionLevel;

public class Commands {
    private final List<ExecutedCommand> executed = new ArrayList<>();

    /** A command line as it reached the dispatcher, without the leading slash. */
    public record ExecutedCommand(String command, CommandSourceStack source, PermissionLevel permissionLevel, boolean silent) {
    }

    /** Runs a command line that may start with "/". */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    public void performCommand(CommandSourceStack source, String command) {
        // An unknown or malformed line is still recorded here. The game would send the source an
        // error instead.
        executed.add(new ExecutedCommand(command, source, source.permissions().level(), source.isSilent()));
    }

    /** Every command run so far, oldest first. */
    public List<ExecutedCommand> getExecutedCommands() {
        return Collections.unmodifiableList(executed);
    }
}
