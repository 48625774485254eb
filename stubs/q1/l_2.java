// Stand-in for Kotlin's Function1, under the shrunk name the app's files use.
package q1;

public interface l_2 {
    // invoke
    Object k(Object argument);
}
