/*
 * Stand-in for androidx.core.view.WindowInsetsControllerCompat (AndroidX, not served by the
 * registries here): hands on to the window's platform WindowInsetsController of API 30 and later.
 */
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE =
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

    private final WindowInsetsController controller;

    public WindowInsetsControllerCompat(Window window, View view) {
        controller = window.getInsetsController();
    }

    public void hide(int types) {
        controller.hide(types);
    }

    public int getSystemBarsBehavior() {
        return controller.getSystemBarsBehavior();
    }

    public void setSystemBarsBehavior(int behavior) {
        controller.setSystemBarsBehavior(behavior);
    }
}
