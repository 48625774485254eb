// Stand-in for Flutter's MethodChannel.MethodCallHandler, under the shrunk name the app's files use.
package Y0;

public interface m_2 {
    void onMethodCall(l_2 call, n_2 result);
}
