/*
 * Gives subclasses one way to show fixed texts. showAgreement and showHelp pick a title and body
 * from string resources and pass them to showTextDialog, which shows a plain alert whose single OK
 * button only closes it.
 */
package com.valtetia.locationmock.common.parent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtetia.locationmock.R;

import app.mock.location.constant.type.AgreementType;

/**
 * Base of the app's activities: shows the agreements and help texts in a dialog.
 */
public class BaseActivity extends AppCompatActivity {

    // cancelable=false keeps the dialog up until its button is tapped
    public void showAgreement(AgreementType type, boolean cancelable) {
        // Any type other than AGREEMENT_OF_ACCOUNT, including null, shows the privacy text.
        if (type == AgreementType.AGREEMENT_OF_ACCOUNT) {
            showTextDialog(getString(R.string.agreement_account_title), getString(R.string.agreement_account_text), cancelable);
        } else {
            showTextDialog(getString(R.string.agreement_private_title), getString(R.string.agreement_private_text), cancelable);
        }
    }

    // help为null时显示默认帮助
    public void showHelp(String help, boolean cancelable) {
        // An empty string is not null, so it shows an empty body rather than the default help.
        showTextDialog(getString(R.string.help_title), help == null ? getString(R.string.help_text) : help, cancelable);
    }

    private void showTextDialog(String title, String text, boolean cancelable) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }
}
