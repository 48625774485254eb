// Stand-in for Flutter's MethodChannel and the engine's table of channels: a channel name and
// the handler set on it, kept by name for the sender to look up.
package Y0;

import java.util.HashMap;
import java.util.Map;

public final class MethodChannel {
    private static final Map<String, m_2> handlers = new HashMap<>();

    public final String name;

    /**
     * Takes only a name; Flutter's constructor also needs a BinaryMessenger.
     */
    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(m_2 handler) {
        handlers.put(name, handler);
    }

    public static m_2 handler(String name) {
        return handlers.get(name);
    }
}
