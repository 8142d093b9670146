package com.fendadex.obberen.pad.bean;

/**
 * Answer of the challenge-finish request, handed on to the courseware as JSON; no caller reads
 * its fields.
 */
public class ChallengeFinishBean {
}
