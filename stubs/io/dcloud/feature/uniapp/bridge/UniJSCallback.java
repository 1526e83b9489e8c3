// Stand-in for the uni-app SDK (not served by any registry): a JS callback handed to a component method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Sends data to JS and keeps the callback usable for later calls. */
    void invokeAndKeepAlive(Object data);
}
