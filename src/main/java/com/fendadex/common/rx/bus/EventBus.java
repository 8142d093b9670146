package com.fendadex.common.rx.bus;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus. An event is posted either with a tag (a string key such as
 * "laya_js_call_key"), reaching the listeners of that tag, or without one, reaching the listeners
 * of its type. A listener gets only events of the type it declares (EventListener&lt;T&gt;).
 * Listeners are kept per owner and removed with unregister(owner). Without a scheduler, events
 * are delivered on the posting thread.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus INSTANCE = new EventBus();

    private final Subject<Envelope> bus = PublishSubject.<Envelope>create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    protected EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    // ---- posting ----

    /** Posts to the listeners of the event's type. */
    public void post(Object event) {
        bus.onNext(new Envelope(null, event));
    }

    /** Posts to the listeners of the tag. */
    public void post(Object event, String tag) {
        bus.onNext(new Envelope(tag, event));
    }

    // ---- listening by type ----

    public <T> void subscribe(Object owner, EventListener<T> listener) {
        add(owner, null, null, listener);
    }

    public <T> void subscribe(Object owner, Scheduler scheduler, EventListener<T> listener) {
        add(owner, null, scheduler, listener);
    }

    /** Registers an owner that is its own listener. */
    public void register(Object subscriber) {
        if (subscriber instanceof EventListener) {
            add(subscriber, null, null, (EventListener<?>) subscriber);
        } else {
            Log.w(TAG, "register: " + subscriber + " is no EventListener");
        }
    }

    // ---- listening by tag ----

    public <T> void subscribe(Object owner, String tag, EventListener<T> listener) {
        add(owner, tag, null, listener);
    }

    public <T> void subscribe(Object owner, String tag, Scheduler scheduler, EventListener<T> listener) {
        add(owner, tag, scheduler, listener);
    }

    // ---- removing ----

    /** Removes every listener of the owner. */
    public void unregister(Object owner) {
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.remove(owner);
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    private void add(Object owner, String tag, Scheduler scheduler, EventListener<?> listener) {
        Class<?> type = eventType(listener.getClass());
        Observable<Envelope> events = bus.filter(e -> (tag == null ? e.tag == null : tag.equals(e.tag))
                && e.event != null && (type == null || type.isInstance(e.event)));
        if (scheduler != null) {
            events = events.observeOn(scheduler);
        }
        EventListener<Object> target = (EventListener<Object>) listener;
        Disposable d = events.subscribe(e -> {
            try {
                target.onEvent(e.event);
            } catch (Exception ex) {
                Log.e(TAG, "listener of " + (tag != null ? tag : e.event.getClass().getName()) + " failed", ex);
            }
        });
        synchronized (subscriptions) {
            CompositeDisposable disposables = subscriptions.get(owner);
            if (disposables == null) {
                disposables = new CompositeDisposable();
                subscriptions.put(owner, disposables);
            }
            disposables.add(d);
        }
    }

    /** The T a listener class declares for EventListener (or a sub-interface), null when unknown. */
    private static Class<?> eventType(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Class<?> found = eventType(c.getGenericInterfaces());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Class<?> eventType(Type[] interfaces) {
        for (Type t : interfaces) {
            if (t instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) t;
                if (p.getRawType() instanceof Class && EventListener.class.isAssignableFrom((Class<?>) p.getRawType())) {
                    Type arg = p.getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return boxed((Class<?>) arg);
                    }
                    if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                    return null;
                }
            } else if (t instanceof Class) {
                Class<?> found = eventType(((Class<?>) t).getGenericInterfaces());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Class<?> boxed(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        return c;
    }

    private static final class Envelope {
        final String tag;
        final Object event;

        Envelope(String tag, Object event) {
            this.tag = tag;
            this.event = event;
        }
    }

    /** Receives the events of one tag or type. */
    public interface EventListener<T> {
        void onEvent(T t);
    }
}
