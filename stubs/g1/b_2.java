// Stand-in for Kotlin's Pair, under the shrunk name the app's files use.
package g1;

public final class b_2 {
    public final Object first;
    public final Object second;

    public b_2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
