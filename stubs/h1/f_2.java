// Stand-in for Kotlin's CollectionsKt, under the shrunk name the app's files use.
package h1;

import java.util.Collection;

public final class f_2 {
    // collectionSizeOrDefault(10): a Collection's size, else 10.
    public static int i0(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
