// Stand-in for Kotlin's Intrinsics, under the shrunk name the app's files use.
package r1;

public final class h_2 {
    // areEqual
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    // checkNotNull
    public static void b(Object value) {
        if (value == null) throw new NullPointerException();
    }

    // checkNotNullExpressionValue
    public static void d(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    // checkNotNullParameter
    public static void e(Object value, String parameter) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + parameter);
    }

    // throwUninitializedPropertyAccessException
    public static void g(String property) {
        throw new RuntimeException("lateinit property " + property + " has not been initialized");
    }
}
