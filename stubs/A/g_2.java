// Stand-in for AndroidX's ContextCompat, under the shrunk name the app's files use.
package A;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class g_2 {
    // startForegroundService
    public static void x(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
