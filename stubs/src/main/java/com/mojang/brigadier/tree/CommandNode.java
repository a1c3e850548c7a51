// Stand-in for Brigadier's CommandNode: one literal or argument in the command tree.
package com.mojang.brigadier.tree;

import java.util.*;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    /** type is null for a literal (and the root). */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public boolean isLiteral() { return type == null; }
    public boolean canUse(S source) { return requirement.test(source); }

    /** Literals first, then arguments, each in the order added. */
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c.isLiteral()) out.add(c);
        for (CommandNode<S> c : children.values()) if (!c.isLiteral()) out.add(c);
        return out;
    }

    /** A child with the name of an existing literal is merged into it. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old != null && old.isLiteral() && node.isLiteral()) {
            if (node.command != null) old.command = node.command;
            for (CommandNode<S> c : node.children.values()) old.addChild(c);
        } else {
            children.put(node.name, node);
        }
    }

    /** Reads this node from the line; an argument's value goes into arguments under its name. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (isLiteral()) {
            String rest = reader.getString().substring(start);
            if (!rest.startsWith(name) || rest.length() > name.length() && rest.charAt(name.length()) != ' ')
                throw new CommandSyntaxException("Incorrect argument for command", start);
            reader.setCursor(start + name.length());
        } else {
            arguments.put(name, type.parse(reader));
        }
    }
}
