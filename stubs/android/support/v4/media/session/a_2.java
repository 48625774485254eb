// Stand-in for Kotlin's CollectionsKt.listOf(element), under the shrunk name the app's files use.
package android.support.v4.media.session;

import java.util.Collections;
import java.util.List;

public final class a_2 {
    // A one-element list.
    public static <T> List<T> P(T element) {
        return Collections.singletonList(element);
    }
}
