/*
 * Edits push-related settings in a dialog. The constructor reads two flags, the push server URL,
 * and the authentication and orchestration base URLs from the shared settings object into the
 * views, and wires three listeners. The spinner listener turns the custom URL field on or off. The
 * OK handler reads that field's enabled state to choose where the URL comes from, writes
 * everything back, and closes the dialog. Cancel closes the dialog without writing anything.
 */
package com.lanvino.common.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvino.common.R;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.customelements.internal.SpinnerUtils;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.ui.CreateDialogThreadCheck;

public class PushServerSelectionDialog extends Dialog {

    public PushServerSelectionDialog(final Context theContext) {
        super(theContext);
        // Runs the shared dialog thread check before the layout is inflated or any view is looked
        // up.
        CreateDialogThreadCheck.check();
        setContentView(R.layout.push_server_selection_dialog);

        final CheckBox theAlertAllPushSettings = (CheckBox) findViewById(R.id.pps_alert_all_push_activity);
        // The checkbox starts from the stored value, and OK writes it back even when the user
        // never touched it.
        theAlertAllPushSettings.setChecked(BriaGraph.INSTANCE.getSettings().getBool(ESetting.AlertAllPushActivity));

        final CheckBox theEnableTcpTlsSettings = (CheckBox) findViewById(R.id.pps_enable_tcp_tls);
        theEnableTcpTlsSettings.setChecked(BriaGraph.INSTANCE.getSettings().getBool(ESetting.EnableTcpTlsTransport));


        final Spinner theSpinner = (Spinner) findViewById(R.id.push_server_selection_spinner);
        // The text of the selected entry is saved verbatim as PushServerUrl. Every entry except
        // the custom one must therefore be a usable URL.
        ArrayAdapter<CharSequence> theAdapter = ArrayAdapter.createFromResource(
                theContext, R.array.push_server_selection_array, android.R.layout.simple_spinner_item);

        theAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        theSpinner.setAdapter(theAdapter);

        final TextView theCurrentPushServer = findViewById(R.id.pps_current_push_server);
        final ISettings mSettings = BriaGraph.INSTANCE.getSettings();
        // This label shows the URL that was stored when the dialog opened. Saving does not refresh
        // it, because the dialog closes right after.
        theCurrentPushServer.setText(mSettings.getStr(ESetting.PushServerUrl));
        final TextView theOKButton = (TextView) findViewById(R.id.pps_dialog_ok_button);
        final TextView theCancelButton = (TextView) findViewById(R.id.pps_dev_dialog_cancel_button);
        final EditText theEditTextCustom = (EditText) findViewById(R.id.pps_custom_selection);
        final EditText theAuthServer = (EditText) findViewById(R.id.pps_dev_auth_url);
        final EditText theOrchServer = (EditText) findViewById(R.id.pps_dev_orch_url);

        // These values are captured once here. OK compares the edited text against these snapshots
        // rather than rereading the settings.
        final String theCurrentAuthServer = mSettings.getStr(ESetting.AuthenticationServerBaseUrl);
        final String theCurrentOrchServer = mSettings.getStr(ESetting.OrchestrationServerBaseUrl);
        theAuthServer.setText(theCurrentAuthServer);
        theOrchServer.setText(theCurrentOrchServer);

        theSpinner.setOnItemSelectedListener(new SpinnerUtils.OnItemSelectedAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String selectedItem = parent.getItemAtPosition(pos).toString();
                // This is an exact, case-sensitive match against the array entry. If the resource
                // text differs, the custom field never appears.
                if(selectedItem.equals("add custom")){
                    theEditTextCustom.setVisibility(View.VISIBLE);
                    // OK reads the enabled flag rather than visibility, so enabling is what routes
                    // the save to the typed text.
                    theEditTextCustom.setEnabled(true);
                }else{
                    // Hiding also disables the field, so OK saves the chosen entry instead of
                    // any text typed earlier.
                    theEditTextCustom.setVisibility(View.GONE);
                    theEditTextCustom.setEnabled(false);
                }
            }
        });

        theOKButton.setOnClickListener(
                v -> {
                    mSettings.set(ESetting.AlertAllPushActivity, theAlertAllPushSettings.isChecked());
                    mSettings.set(ESetting.EnableTcpTlsTransport, theEnableTcpTlsSettings.isChecked());

                    String selectedItem = theSpinner.getSelectedItem().toString();
                    // While the custom field is enabled, its text is saved even when empty. Unlike
                    // the two server fields below, there is no emptiness test here.
                    if(theEditTextCustom.isEnabled()){
                        mSettings.set(ESetting.PushServerUrl, theEditTextCustom.getText().toString());
                    }else{
                        mSettings.set(ESetting.PushServerUrl, selectedItem);
                    }
                    final String theAuthToSave = theAuthServer.getText().toString();
                    final String theOrchToSave = theOrchServer.getText().toString();

                    Log.d(PushServerSelectionDialog.class.getSimpleName(), "Auth server, current = " + theCurrentAuthServer + " new = " + theAuthToSave);
                    Log.d(PushServerSelectionDialog.class.getSimpleName(), "Orch server, current = " + theCurrentOrchServer + " new = " + theOrchToSave);
                    if(!TextUtils.isEmpty(theAuthToSave) && !theAuthToSave.equals(theCurrentAuthServer)){
                        mSettings.set(ESetting.AuthenticationServerBaseUrl, theAuthToSave);
                    }
                    if(!TextUtils.isEmpty(theOrchToSave) && !theOrchToSave.equals(theCurrentOrchServer)){
                        mSettings.set(ESetting.OrchestrationServerBaseUrl, theOrchToSave);
                    }
                    // Dismisses only after all writes, so closing the dialog never drops a pending
                    // change.
                    dismiss();
                });
        // Cancel discards every edit, because the writes happen only in the OK handler.
        theCancelButton.setOnClickListener(v -> dismiss());
    }


}
