/*
 * Sends one command to Laya:
 * {"cmd":"sendRecordDataToLaya","args":{"type":"playRecord","action":"reset"}}, which resets the
 * play-record state.
 */
package com.fendadex.obberen.pad.helper2.bridge.command;

import com.fendadex.common.json.JsonBuilder2;

/**
 * 录音指令
 */
public class RecordCommands {

    protected static CommandBuilder recordCommand() {
        return CommandBuilder.forCommand("sendRecordDataToLaya");
    }

    public static void resetRecord() {
        recordCommand().addArg("args", JsonBuilder2.create().putString("type", "playRecord").putString("action", "reset").build()).send();
    }

}
