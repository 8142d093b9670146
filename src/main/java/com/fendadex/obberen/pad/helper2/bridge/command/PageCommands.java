/*
 * Sends argument-less paging commands of the form {"cmd":name}. forCommand is protected so that
 * subclasses can add commands of the same shape.
 */
package com.fendadex.obberen.pad.helper2.bridge.command;

/**
 * 分页指令
 */
public class PageCommands {

    protected static CommandBuilder forCommand(String action) {
        return CommandBuilder.forCommand(action);
    }

    public static void nextPage() {
        forCommand("nextPage").send();
    }

    public static void prevPage() {
        forCommand("prevPage").send();
    }

    public static void reset() {
        forCommand("reset").send();
    }

}
