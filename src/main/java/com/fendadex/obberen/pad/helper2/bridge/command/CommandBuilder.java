/*
 * Builds a flat message keyed by "cmd" and sends it through LayaBridge. It keeps no nested args
 * object, so callers that need one pass it in with addArg("args", ...), as RecordCommands does.
 * The class is package-private and is reached through the command classes in this package.
 */
package com.fendadex.obberen.pad.helper2.bridge.command;

import com.google.gson.JsonElement;
import com.fendadex.common.json.JsonBuilder2;

class CommandBuilder {
    private JsonBuilder2 payload = new JsonBuilder2();

    public static CommandBuilder forCommand(String command) {
        CommandBuilder builder = new CommandBuilder();
        builder.payload.putString("cmd", command);
        return builder;
    }

    public CommandBuilder addArg(String name, JsonElement value) {
        payload.addElement(name, value);
        return this;
    }

    public void send() {
        LayaBridge.sendElement(payload.build());
    }
}
