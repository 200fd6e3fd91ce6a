// Stand-in for Brigadier's CommandNode: only what evvaza calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal word (argumentType null) or a named argument, with its children and command. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> argumentType;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    public CommandNode(String name, ArgumentType<?> argumentType, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.argumentType = argumentType;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() { return name; }

    public ArgumentType<?> getArgumentType() { return argumentType; }

    public Command<S> getCommand() { return command; }

    public boolean canUse(S source) { return requirement.test(source); }

    public Iterable<CommandNode<S>> getChildren() { return children.values(); }

    public CommandNode<S> getChild(String childName) { return children.get(childName); }

    /** Adds the child, merging it with an existing node of the same name. */
    public void addChild(CommandNode<S> child) {
        CommandNode<S> existing = children.get(child.name);
        if (existing == null) {
            children.put(child.name, child);
            return;
        }
        // With two commands the old one stays here; Brigadier's addChild takes any command the new
        // node has, and never its requirement, which this merge takes.
        if (existing.command == null && child.command != null) {
            CommandNode<S> merged = new CommandNode<>(child.name, child.argumentType, child.command, child.requirement);
            existing.children.values().forEach(merged::addChild);
            children.put(child.name, merged);
            existing = merged;
        }
        for (CommandNode<S> grandChild : child.children.values()) existing.addChild(grandChild);
    }
}
