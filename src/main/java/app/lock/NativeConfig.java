/*
 * Singleton that forwards key lookups to a single DataWrapper, passing the context ActivityStack
 * holds at the time of each call.
 */
package app.lock;

import com.prisario.jni.DataWrapper;

import util.ActivityStack;

public class NativeConfig {
    private static volatile NativeConfig instance;
    private final DataWrapper nativeData = new DataWrapper();

    private NativeConfig() {
    }

    public static NativeConfig getInstance() {
        if (instance == null) {
            synchronized (NativeConfig.class) {
                if (instance == null) {
                    instance = new NativeConfig();
                }
            }
        }
        return instance;
    }

    public String getNativeValue(String key) {
        return nativeData.getValue(ActivityStack.getInstance().getContext(), key);
    }
}
