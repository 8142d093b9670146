// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): the receivers of one video view, in the order they were added.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiverGroup implements IReceiverGroup {
    private final Map<String, IReceiver> receivers = new LinkedHashMap<>();
    private final List<OnReceiverGroupChangeListener> changeListeners = new ArrayList<>();
    private final GroupValue groupValue;

    public ReceiverGroup(GroupValue groupValue) {
        this.groupValue = groupValue != null ? groupValue : new GroupValue();
    }

    @Override
    public void addReceiver(String key, IReceiver receiver) {
        removeReceiver(key);
        receiver.setKey(key);
        receiver.bindGroup(this);
        receivers.put(key, receiver);
        receiver.onReceiverBind();
        for (OnReceiverGroupChangeListener l : new ArrayList<>(changeListeners)) l.onReceiverAdd(key, receiver);
    }

    @Override
    public void removeReceiver(String key) {
        IReceiver old = receivers.remove(key);
        if (old == null) return;
        for (OnReceiverGroupChangeListener l : new ArrayList<>(changeListeners)) l.onReceiverRemove(key, old);
        old.onReceiverUnBind();
    }

    @Override public IReceiver getReceiver(String key) { return receivers.get(key); }
    @Override public GroupValue getGroupValue() { return groupValue; }

    @Override
    public void forEach(OnLoopListener listener) {
        for (IReceiver r : new ArrayList<>(receivers.values())) listener.onEach(r);
    }

    @Override
    public void addOnReceiverGroupChangeListener(OnReceiverGroupChangeListener l) {
        if (!changeListeners.contains(l)) changeListeners.add(l);
    }

    @Override
    public void removeOnReceiverGroupChangeListener(OnReceiverGroupChangeListener l) { changeListeners.remove(l); }
}
