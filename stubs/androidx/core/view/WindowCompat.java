/*
 * Stand-in for androidx.core.view.WindowCompat (AndroidX, not served by the registries here):
 * hands on to the platform call of API 30 and later.
 */
package androidx.core.view;

import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
