package com.hm.kids.bean;

/**
 * Tells the course that the native page went to the background (state 1) or came back (state 2),
 * so it pauses or resumes itself (protocol 100109).
 */
public class HmEgretPageEvent extends HmBaseEgretMessage<HmEgretPageEvent.PageState> {

    public static HmEgretPageEvent getPauseEvent() {
        return create(1);
    }

    public static HmEgretPageEvent getResumeEvent() {
        return create(2);
    }

    private static HmEgretPageEvent create(int state) {
        HmEgretPageEvent event = new HmEgretPageEvent();
        event.setProtocol(MSG_100109);
        PageState data = new PageState();
        data.state = state;
        event.setData(data);
        return event;
    }

    public static class PageState {
        private int state;

        @Override
        public String toString() {
            return "{state=" + state + "}";
        }
    }
}
