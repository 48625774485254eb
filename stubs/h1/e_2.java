// Stand-in for Kotlin's ArraysKt, under the shrunk name the app's files use.
package h1;

import java.util.Arrays;
import java.util.List;

public final class e_2 {
    // asList: a list view of the array.
    public static <T> List<T> h0(T[] array) {
        return Arrays.asList(array);
    }
}
