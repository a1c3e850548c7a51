// Stand-in for Brigadier's CommandDispatcher: the command tree, and parsing and running a command line.
package com.mojang.brigadier;

import java.util.*;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments) {}

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }


    /** Parses the line (without a leading slash) and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parsed<S> parsed = walk(root, new StringReader(input), source, new LinkedHashMap<>(), errors);
        if (parsed == null) {
            CommandSyntaxException deepest = new CommandSyntaxException("Unknown command", 0);
            for (CommandSyntaxException e : errors) if (e.getCursor() > deepest.getCursor()) deepest = e;
            throw deepest;
        }
        if (parsed.node().getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", input.length());
        return parsed.node().getCommand().run(new CommandContext<>(source, input, parsed.arguments()));
    }

    /** Tries the children in turn; a parse ending on a node with a command wins over one without. */
    private Parsed<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, List<CommandSyntaxException> errors) {
        if (!reader.canRead()) return new Parsed<>(node, arguments);
        if (node != root) {
            if (reader.peek() != ' ') {
                errors.add(new CommandSyntaxException("Expected whitespace to end one argument", reader.getCursor()));
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        Parsed<S> best = null;
        // Every usable child is tried in turn, literals first; Brigadier tries only the literal
        // matching the next word when there is one, and otherwise the arguments.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> next = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, next);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parsed<S> p = walk(child, reader, source, next, errors);
            // The first parse ending on a node with a command wins; Brigadier ranks all parses,
            // favouring one that read the whole line without errors.
            if (p != null && p.node().getCommand() != null) return p;
            if (best == null) best = p;
        }
        if (best == null) errors.add(new CommandSyntaxException("Incorrect argument for command", start));
        return best;
    }
}
