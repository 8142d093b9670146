// Stand-in for the LayaAir native runtime's JNI bridge (vendor jar, not on Maven Central). No engine
// runs here: each script the app asks to run is kept in order and handed to the listener, so a test
// or host can see what the app sends to the H5/Laya page; callJava plays the page's calls into Java.
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public final class ConchJNI {
    /** Hears what the app sends to the page. */
    public interface JSListener {
        void onRunJS(String script);

        default void onCallBackToJS(Object api, String method, String data) { }
    }

    private static final int KEEP = 500;
    private static final List<String> SCRIPTS = new ArrayList<>();
    private static volatile JSListener listener;

    public static void setJSListener(JSListener l) { listener = l; }

    public static synchronized List<String> getScripts() { return new ArrayList<>(SCRIPTS); }

    public static void RunJS(String script) {
        synchronized (ConchJNI.class) {
            SCRIPTS.add(script);
            if (SCRIPTS.size() > KEEP) SCRIPTS.remove(0);
        }
        JSListener l = listener;
        if (l != null) l.onRunJS(script);
    }

    /**
     * The page's side of the bridge: as the runtime does for a page's call into Java, runs the public
     * static method of that name and argument count on the class, and returns its result.
     */
    public static Object callJava(String className, String methodName, Object... args) throws Exception {
        for (java.lang.reflect.Method m : Class.forName(className).getMethods()) {
            if (m.getName().equals(methodName) && java.lang.reflect.Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + "/" + args.length);
    }

    static void callBackToJS(Object api, String method, String data) {
        RunJS("conch.callBackToJS('" + (api == null ? "null" : api.getClass().getName()) + "','" + method + "'," + data + ")");
        JSListener l = listener;
        if (l != null) l.onCallBackToJS(api, method, data);
    }
}
