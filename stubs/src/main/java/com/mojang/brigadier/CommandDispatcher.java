// Stand-in for Brigadier's CommandDispatcher: only what evvaza calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    /** Walks the tree word by word (literals first, then arguments) and runs the command reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (true) {
            reader.skipWhitespace();
            if (!reader.canRead()) break;
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            CommandNode<S> next = node.getChild(word);
            if (next != null && next.getArgumentType() == null && next.canUse(source)) {
                node = next;
                continue;
            }
            reader.setCursor(start);
            next = null;
            // Only the first usable argument child is tried, with no fallback if it fails to
            // parse, whereas Brigadier parses every matching child and picks the best.
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getArgumentType() == null || !child.canUse(source)) continue;
                arguments.put(child.getName(), child.getArgumentType().parse(reader));
                next = child;
                break;
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
