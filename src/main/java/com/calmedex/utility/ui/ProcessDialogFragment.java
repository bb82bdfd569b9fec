/*
 * Shows a message in a dialog fragment that the user cannot cancel. newInstance stores the text in
 * the arguments bundle under the key "text", and onCreateDialog reads it back to build a
 * StyledDialog for the host activity; onCancel and show only pass through to the base class.
 */
package com.calmedex.utility.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import unnamed.StyledDialog;

public class ProcessDialogFragment extends DialogFragment {
	public static ProcessDialogFragment newInstance(String text) {
		ProcessDialogFragment f = new ProcessDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("text", text);
		f.setArguments(args);
		
		f.setCancelable(false);
        return f;
    }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		String text = args.getString("text");
		
		return new StyledDialog.Builder(getActivity())
				.setMessage(text)
				.create();
	}
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}
}
