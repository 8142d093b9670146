package com.fendadex.obberen.pad.function.event;

/**
 * Posted on the message bus when the topic-correction page is left.
 */
public class TopicCorrectExitEvent {
}
