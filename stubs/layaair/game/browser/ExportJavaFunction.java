// Stand-in for the LayaAir runtime's Java-to-JS callback (vendor jar, not on Maven Central): the call
// is recorded and handed to ConchJNI's listener instead of a JS engine.
package layaair.game.browser;

public final class ExportJavaFunction {
    public static void CallBackToJS(Object api, String method, String data) {
        ConchJNI.callBackToJS(api, method, data);
    }
}
