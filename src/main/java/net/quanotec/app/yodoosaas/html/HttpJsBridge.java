/*
 * Exposes httpBridge to JavaScript through @JavascriptInterface and forwards each call's URL and
 * id to the registered Listener. Calls are dropped while no listener is set.
 */
package net.quanotec.app.yodoosaas.html;

import android.webkit.JavascriptInterface;

public class HttpJsBridge {
    Listener listener;

    public interface Listener {
        void onBridgeCall(String url, int id);
    }

    @JavascriptInterface
    public void httpBridge(String url, int id) {
        if (listener != null) {
            listener.onBridgeCall(url, id);
        }
    }

    public void setListener(Listener callback) {
        listener = callback;
    }
}
