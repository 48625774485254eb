// Stand-in for Kotlin's Lambda, under the shrunk name the app's files use.
package r1;

public abstract class i_2 {
    public final int arity;

    public i_2(int arity) {
        this.arity = arity;
    }
}
