// Stand-in for Flutter's MethodCall, under the shrunk name the app's files use.
package Y0;

import java.util.Map;

public final class l_2 {
    public final String a;
    public final Object b;

    public l_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    // argument(key): the value under key when the arguments are a Map, null when there are none.
    public Object a(String key) {
        // A JSONObject throws here; Flutter's argument reads one.
        return b == null ? null : ((Map<?, ?>) b).get(key);
    }
}
