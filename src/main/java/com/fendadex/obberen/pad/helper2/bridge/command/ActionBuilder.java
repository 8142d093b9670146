/*
 * Builds an "action" message for Laya and sends it through LayaBridge. The envelope holds the
 * action name plus any addArg elements at the top level. addNumber and addString instead collect
 * into a nested "args" object, which is created on first use. send attaches "args" only when
 * something was added to it, then hands the finished envelope to LayaBridge.
 */
package com.fendadex.obberen.pad.helper2.bridge.command;

import com.google.gson.JsonElement;
import com.fendadex.common.json.JsonBuilder2;

public class ActionBuilder {

    private JsonBuilder2 envelope = new JsonBuilder2();

    private JsonBuilder2 args;

    private ActionBuilder() {
    }

    public static ActionBuilder forAction(String action) {
        ActionBuilder builder = new ActionBuilder();
        builder.envelope.putString("action", action);
        return builder;
    }

    private JsonBuilder2 getArgs() {
        if (args == null) {
            args = new JsonBuilder2();
        }
        return args;
    }

    /**
     * Writes to the top level, not into the nested args. VideoCommands.sendNotice uses this to
     * pass in a ready-made "args" object.
     */
    public ActionBuilder addArg(String name, JsonElement value) {
        envelope.addElement(name, value);
        return this;
    }

    public ActionBuilder addNumber(String name, Number value) {
        getArgs().addNumber(name, value);
        return this;
    }

    public ActionBuilder addString(String name, String value) {
        getArgs().putString(name, value);
        return this;
    }

    public void send() {
        // When args was never created, the message goes out with no "args" key at all.
        if (args != null) {
            envelope.addElement("args", args.build());
        }
        LayaBridge.sendElement(envelope.build());
    }

}
