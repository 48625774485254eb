// Stand-in for the Flutter engine's reply to Dart, under the shrunk name the app's files use. It
// keeps what was answered so that the sender can read it.
package J0;

import Y0.n_2;

public class e_2 implements n_2 {
    public boolean notImplemented;
    public Object value;

    // success
    public void c(Object result) {
        value = result;
    }

    // notImplemented
    public void a() {
        notImplemented = true;
    }
}
