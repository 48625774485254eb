// Stand-in for Kotlin's MapsKt, under the shrunk name the app's files use.
package h1;

import g1.b_2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class o_2 {
    // mapOf(pairs): a map of the pairs in their order.
    public static Map b0(b_2[] pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (b_2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
