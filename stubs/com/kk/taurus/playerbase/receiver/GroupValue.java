// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): values shared by a group's receivers; listeners hear the keys they filter,
// including the current value when they register.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupValue {
    private final Map<String, Object> values = new HashMap<>();
    private final List<IReceiverGroup.OnGroupValueUpdateListener> listeners = new ArrayList<>();

    public void putBoolean(String key, boolean value) { putObject(key, value); }

    public void putObject(String key, Object value) {
        values.put(key, value);
        for (IReceiverGroup.OnGroupValueUpdateListener l : new ArrayList<>(listeners)) {
            if (accepts(l, key)) l.onValueUpdate(key, value);
        }
    }

    public Object get(String key) { return values.get(key); }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public void registerOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener l) {
        if (l == null || listeners.contains(l)) return;
        listeners.add(l);
        for (Map.Entry<String, Object> e : new HashMap<>(values).entrySet()) {
            if (accepts(l, e.getKey())) l.onValueUpdate(e.getKey(), e.getValue());
        }
    }

    public void unregisterOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener l) {
        listeners.remove(l);
    }

    private static boolean accepts(IReceiverGroup.OnGroupValueUpdateListener l, String key) {
        String[] keys = l.filterKeys();
        return keys != null && Arrays.asList(keys).contains(key);
    }
}
