/*
 * Builds and shows a modal Android dialog that collects a host, a port, an app name and a "don't
 * show again" flag, then hands them to a Unity game object as one JSON string. ShowThreeuInput is
 * the entry point: it moves onto the UI thread and calls createDialog, which builds the view tree
 * with the dp and makeField helpers. Pressing OK turns the three field texts and the checkbox
 * state into a JSON object, dismisses the dialog and passes the string to nativeOnInputReceived.
 * Cancel only dismisses, so nothing is sent to Unity.
 */
package com.VelteRio.custominput;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInputDialog {
    // Sends the entered values to the given Unity game object
    public static void nativeOnInputReceived(String gameObject, String value) {
        try {
            // UnitySendMessage targets an object by name and a method by name, and passes a single
            // string argument.
            UnityPlayer.UnitySendMessage(gameObject, "OnInputReceived", value);
        } catch (Exception e) {
            // Failures are logged and swallowed, so a failed send cannot break the OK click
            // handler that calls this method.
            Log.e("NativeInputDialog", "Failed to send message to Unity: " + e.getMessage());
        }
    }

    public static void ShowThreeuInput(Activity activity, String gameObjectName) {
        // A null activity returns silently, and no dialog appears.
        if (activity == null) return;
        // Views and dialogs must be built on the UI thread, so construction is posted there. This
        // method returns before the dialog is shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createDialog(activity, gameObjectName);
            }
        });
    }

    private static int dp(Context context, int dp) {
        // Converts density-independent units to pixels and rounds the result. For example, 8 dp at
        // density 2.0 gives 16 px, and at density 2.625 gives 21 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
            dp, 
            context.getResources().getDisplayMetrics()));
    }

    private static EditText makeField(Context context, String hint, String contentDesc, int inputType) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        // A number input type only selects a digit keyboard. The port text is still read and sent
        // as a string.
        editText.setInputType(inputType);
        // The content description gives accessibility services and UI test tools a stable name for
        // locating the field.
        editText.setContentDescription(contentDesc);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);
        editText.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // With full width and an 8 dp top margin, the fields stack with equal gaps inside the
        // vertical root.
        params.topMargin = dp(context, 8);
        editText.setLayoutParams(params);
        
        return editText;
    }

    private static void createDialog(Activity activity, String gameObjectName) {
        // Create dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, the back button and outside touches do not close
        // it. Only the Cancel and OK buttons do.
        dialog.setCancelable(false);

        // Root layout
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setContentDescription("VelteRioDialog");
        // The bottom padding is zero, so the button row sits on the bottom edge of the rounded
        // panel.
        rootLayout.setPadding(dp(activity, 20), dp(activity, 20), dp(activity, 20), 0);
        
        // Set rounded corners
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(activity, 8));
        rootLayout.setBackground(background);

        // Title
        TextView title = new TextView(activity);
        title.setText("VelteRio® Connection Details");
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        rootLayout.addView(title);

        // Host field
        final EditText hostField = makeField(activity, "Host", "VelteRioHostInputField", InputType.TYPE_CLASS_TEXT);
        rootLayout.addView(hostField);

        // Port field
        final EditText portField = makeField(activity, "Port", "VelteRioPortInputField", InputType.TYPE_CLASS_NUMBER);
        rootLayout.addView(portField);

        // App Name field
        final EditText appNameField = makeField(activity, "App Name", "VelteRioAppNameInputField", InputType.TYPE_CLASS_TEXT);
        rootLayout.addView(appNameField);

        // Don't show again checkbox
        final CheckBox dontShowAgain = new CheckBox(activity);
        dontShowAgain.setText("Don't show this again");
        dontShowAgain.setChecked(false);
        dontShowAgain.setTextColor(Color.BLACK);
        dontShowAgain.setButtonTintList(ColorStateList.valueOf(Color.BLACK));
        dontShowAgain.setContentDescription("VelteRioDontShowAgainCheckbox");
        
        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        checkboxParams.topMargin = dp(activity, 8);
        dontShowAgain.setLayoutParams(checkboxParams);
        rootLayout.addView(dontShowAgain);

        // Button row
        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        buttonRowParams.topMargin = dp(activity, 16);
        buttonRow.setLayoutParams(buttonRowParams);

        // Cancel button
        Button cancelBtn = new Button(activity);
        cancelBtn.setText("Cancel");
        cancelBtn.setContentDescription("VelteRioCancelButton");
        // A width of 0 with weight 1 on both buttons splits the row width equally between Cancel
        // and OK.
        cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        ));
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        buttonRow.addView(cancelBtn);

        // OK button
        Button okBtn = new Button(activity);
        okBtn.setText("OK");
        okBtn.setTypeface(null, Typeface.BOLD);
        okBtn.setContentDescription("VelteRioOkButton");
        okBtn.setLayoutParams(new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        ));
        // For example, this produces
        // {"host":"localhost","port":"13000","appName":"Game","dontShowAgain":false}. The port
        // stays a string, and an empty field gives "".
        okBtn.setOnClickListener(v -> {
            try {
                JSONObject json = new JSONObject();
                json.put("host", hostField.getText().toString());
                json.put("port", portField.getText().toString());
                json.put("appName", appNameField.getText().toString());
                json.put("dontShowAgain", dontShowAgain.isChecked());
                
                // The dialog is dismissed before Unity is notified. If a JSONException occurs,
                // execution skips this step, so the dialog stays open and nothing is sent.
                dialog.dismiss();
                nativeOnInputReceived(gameObjectName, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        buttonRow.addView(okBtn);
        rootLayout.addView(buttonRow);

        dialog.setContentView(rootLayout);

        // Set dialog size
        Window window = dialog.getWindow();
        if (window != null) {
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // The cast truncates, so a 1080 px wide screen gives a 972 px dialog. The height still
            // follows the content.
            int dialogWidth = (int)(screenWidth * 0.9); // 90% of screen width
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            // A transparent window background removes the default dialog frame, so only the white
            // rounded-corner drawable of rootLayout shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.show();
    }
}
