// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): the receivers of one video view, by key, with shared values.
package com.kk.taurus.playerbase.receiver;

public interface IReceiverGroup {
    void addReceiver(String key, IReceiver receiver);
    void removeReceiver(String key);
    IReceiver getReceiver(String key);
    GroupValue getGroupValue();
    void forEach(OnLoopListener listener);
    void addOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener);
    void removeOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener);

    interface OnLoopListener {
        void onEach(IReceiver receiver);
    }

    interface OnReceiverGroupChangeListener {
        void onReceiverAdd(String key, IReceiver receiver);
        void onReceiverRemove(String key, IReceiver receiver);
    }

    interface OnGroupValueUpdateListener {
        String[] filterKeys();
        void onValueUpdate(String key, Object value);
    }
}
