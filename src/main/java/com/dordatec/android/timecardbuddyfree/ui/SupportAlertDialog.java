/*
 * Builds a two-button dialog. Its positive button dismisses the dialog and starts an interactive
 * Google sign-in that asks for the Drive app-data scope and the account e-mail. The result returns
 * to the given activity's onActivityResult under MainActivity.REQUEST_SIGN_IN.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

/**
 * Shown to ad-free owners from the drawer's "Support" button; offers the Google Drive sign-in.
 */
public class SupportAlertDialog {

	Activity activity;

	public SupportAlertDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setTitle("Support")
				.setMessage("Thank you for supporting Timecard Buddy. Sign in to Google Drive to store and synchronize your timecards.")
				.setPositiveButton("Google Drive", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Dismissed first, so the dialog is gone before the sign-in screen comes
						// up.
						dialog.dismiss();
						login();
					}
				})
				.setNegativeButton("Close", null)
				.show();
	}

	/** Starts the interactive sign-in with DriveHandler's options; MainActivity gets the result. */
	public void login() {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
				.requestEmail()
				.build();
		// The request code must equal the one MainActivity.onActivityResult checks, or the result
		// is ignored.
		activity.startActivityForResult(GoogleSignIn.getClient(activity, gso).getSignInIntent(), MainActivity.REQUEST_SIGN_IN);
	}
}
