/*
 * Stand-in for androidx.core.view.WindowInsetsCompat (AndroidX, not served by the registries
 * here): only its Type masks, taken from the platform's WindowInsets.Type of API 30 and later.
 */
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private WindowInsetsCompat() {
    }

    public static final class Type {
        private Type() {
        }

        public static int statusBars() {
            return WindowInsets.Type.statusBars();
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }
    }
}
