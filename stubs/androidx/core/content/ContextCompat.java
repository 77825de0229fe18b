/*
 * Stand-in for androidx.core.content.ContextCompat (AndroidX, not served by the registries here):
 * hands on to the platform call of API 26 and later.
 */
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
