/*
 * Robolectric tests for NativeInputDialog.ShowThreeuInput. Each test starts with the dialog
 * already shown for a fresh activity with the object name "Obj", and works its views through their
 * content descriptions. Results are read from the log: confirmed input must appear as exactly one
 * "UnityPlayer" log line of the form "Obj.OnInputReceived: " followed by JSON, cancelling must
 * leave no such line, and a null activity must show no dialog.
 */
package com.VelteRio.custominput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeInputDialogTest {
    private Dialog dialog;

    @Before
    public void showDialog() {
        // Clearing the log first means the UnityPlayer lines counted later come only from this
        // test's own actions.
        ShadowLog.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeInputDialog.ShowThreeuInput(activity, "Obj");
        // Idling the main looper runs any queued work, so a dialog shown asynchronously already
        // exists when getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Searches the dialog window by content description; found.get(0) throws
     * IndexOutOfBoundsException when nothing matches, which fails the test.
     */
    private View find(String contentDescription) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView()
                .findViewsWithText(found, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void okSendsTheEnteredValuesToTheGameObject() throws Exception {
        ((EditText) find("VelteRioHostInputField")).setText("localhost");
        ((EditText) find("VelteRioPortInputField")).setText("13000");
        ((EditText) find("VelteRioAppNameInputField")).setText("Game");
        // One click is expected to leave the box checked, hence the true dontShowAgain asserted
        // below.
        find("VelteRioDontShowAgainCheckbox").performClick();
        find("VelteRioOkButton").performClick();

        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnityPlayer");
        assertEquals(1, sent.size());
        String prefix = "Obj.OnInputReceived: ";
        assertTrue(sent.get(0).msg.startsWith(prefix));
        // The JSON starts right after the prefix; the port comes back as the string "13000", not
        // as a number.
        JSONObject json = new JSONObject(sent.get(0).msg.substring(prefix.length()));
        assertEquals("localhost", json.getString("host"));
        assertEquals("13000", json.getString("port"));
        assertEquals("Game", json.getString("appName"));
        assertTrue(json.getBoolean("dontShowAgain"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelSendsNothing() {
        find("VelteRioCancelButton").performClick();

        assertFalse(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }

    @Test
    public void nullActivityShowsNothing() {
        // The setUp dialog is closed and ShadowDialog's record is cleared, so getLatestDialog can
        // only return a dialog shown by the null-activity call.
        dialog.dismiss();
        ShadowDialog.reset();

        NativeInputDialog.ShowThreeuInput(null, "Obj");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
