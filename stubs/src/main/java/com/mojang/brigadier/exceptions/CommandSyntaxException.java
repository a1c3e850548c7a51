// Stand-in for Brigadier's CommandSyntaxException: a command line that can't be parsed or run, with the reason.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, -1); }

    /** cursor: position in the command line where parsing failed, or -1. */
    public CommandSyntaxException(String message, int cursor) {
        super(message, null, false, false);
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }
}
