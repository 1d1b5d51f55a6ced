package com.galteren.android.core.video.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.fragments.AbstractDialogFragment;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Dialog for choosing English and, only when the argument says a local transcript exists, local
 * transcripts. Choices are saved only when OK is pressed.
 */
public class CCDialogFragment extends AbstractDialogFragment{
	
	/**
	 * Argument key telling whether a local transcript is available
	 */
	public static String IS_TRANSLATION_AVAILABLE = "isTranslationAvailable";
	
	/**
	 * This list contains the check items as set by the user
	 */
	LinkedList<Integer> selectedItems = new LinkedList<Integer>();
	
	/**
	 * Builds the dialog for choosing which transcripts to show
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final boolean isTranslationAvailable = getArguments().getBoolean(IS_TRANSLATION_AVAILABLE);
		Locale.getDefault().toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final Preferences prefs = new Preferences(getActivity());
		CharSequence items[] ;
		builder.setTitle(R.string.transcript_picker_title);
		boolean[] checkedItems;
		// Index 0 is always English and index 1 exists only with a translation, so the items and
		// checkedItems arrays must keep the same length.
		if(!isTranslationAvailable){
			items =  new CharSequence[1];
			checkedItems = new boolean[1];
		}else{
			items =  new CharSequence[2];
			checkedItems = new boolean[2];
		}
		checkedItems[0] = prefs.isEnglishTranscriptEnabled();
		items[0] = getString(R.string.english_transcript);
		if(checkedItems[0]){//English 
			selectedItems.add(0);
		}		
		if(isTranslationAvailable){
			checkedItems[1] = prefs.isLocalTranscriptEnabled();		
			items[1] = getString(R.string.local_transcript);
			if(checkedItems[1]){//Local
				selectedItems.add(1);
			}		
		}
		// Checking adds the index. Unchecking removes it by value through Integer.valueOf, because
		// remove(int) would remove by position.
		builder.setMultiChoiceItems(items, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						if (isChecked) {
							selectedItems.add(which);
						} else if (selectedItems.contains(which)) {
							selectedItems.remove(Integer.valueOf(which));
						}
					}
				});
				setNegativeButton(builder, R.string.cancel);
				setPositiveButton(builder, R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// When no translation is offered, index 1 can never be in the list, so OK
						// leaves the local transcript setting as it was.
						prefs.setEnglishTranscript(selectedItems.contains(0));
						if (isTranslationAvailable) {
							prefs.setLocalTranscript(selectedItems.contains(1));
						}
					}
				});	
				setCancelable(builder, true);
		return builder.create();
	}

}
