/*
 * Stand-in for androidx.activity.ComponentActivity (AndroidX, not served by the registries here):
 * a plain platform Activity, which is all that CheckoutActivity uses of it.
 */
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
