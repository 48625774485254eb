// Stand-in for Flutter's MethodChannel.Result, under the shrunk name the app's files use; the
// handler answers through J0.e_2.
package Y0;

/**
 * Declares no methods, unlike Flutter's Result with success, error and notImplemented.
 */
public interface n_2 {
}
