// Stand-in for Brigadier's StringArgumentType: string arguments (a single word).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType();

    private StringArgumentType() {}

    /** Letters, digits and _ - . + up to the next space. */
    public static StringArgumentType word() { return WORD; }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        // An empty word is an error here; Brigadier's word type returns the empty string.
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a word", start);
        return word;
    }
}
