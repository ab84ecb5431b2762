/*
 * Reads the username and password typed into the HTTP authentication dialog and passes them to the
 * Browse activity's web view.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Listens for the dismiss of the HTTP authentication dialog
 * 
 * @internal
 */
final class HttpAuthListener implements DialogInterface.OnClickListener {

	/** The browser activity */
	private Browse browse;
	
	/** The root view for the dialog */
	private View view;
	
	/**
	 * Construct a new HttpAuthListener
	 * @param browse The browser activity
	 * @param view The root view for the dialog
	 */
	HttpAuthListener(Browse browse, View view) {
		this.browse = browse;
		this.view = view;
	}
		
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// get the entered values
		final String username = ((EditText)view.findViewById(R.id.username_edit)).getText().toString();
		// Both fields are read from the dialog's root view at click time, so empty fields yield
		// empty strings rather than null.
		final String password = ((EditText)view.findViewById(R.id.password_edit)).getText().toString();

		// The button pressed is not checked, so any button wired to this listener submits the
		// credentials.
		browse.webView.setHttpAuthentication(username, password);
	}

}
