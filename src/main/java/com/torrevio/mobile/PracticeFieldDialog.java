/*
 * Offers a single-choice dialog of the application's test fields and stores the user's pick as the
 * practice field. The constructor builds the dialog once from two index-aligned arrays: names for
 * storing and labels for display. show then re-checks the row of the currently stored field before
 * displaying it. Subclasses supply the footer layout, checkbox id and title, and onOkClick runs
 * after the choice is saved.
 */
package com.torrevio.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.strict.Utils;

import java.util.List;

public abstract class PracticeFieldDialog {
	protected Context context;
	private AlertDialog fieldChoiceDialog;
	/**
	 * Field names, index-aligned with the display labels in fieldEntries; the checked row's index
	 * picks the name that is stored.
	 */
	private String[] fieldChoices;
	private String[] fieldEntries;

	public PracticeFieldDialog(Context context) {
		this.context=context;
		List<CoreField> fields = ((CoreApplication)context.getApplicationContext()).getTestFields();

		fieldChoices = new String[fields.size()];
		for (int i = 0; i < fieldChoices.length; i++) {
			fieldChoices[i] = fields.get(i).getName();
		}

		fieldEntries=new String[fields.size()];
		System.arraycopy(fieldChoices, 0, fieldEntries, 0, fieldEntries.length);
		
		for (int i=0;i<fieldEntries.length;i++){
			CoreField field=fields.get(i);
			fieldEntries[i]=Utils.getFieldLabel(field, context);
		}

		fieldChoiceDialog = new AlertDialog.Builder(context)
				.setTitle(getUserMessageStringId())
				.setSingleChoiceItems(fieldEntries, getSelectedFieldChoice(), new DialogInterface.OnClickListener() {
					// Selecting a row only moves the check mark; nothing is saved until OK is
					// pressed.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
					
				})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
								ListView lv = fieldChoiceDialog.getListView();
								// The footer is added as non-selectable, so the checked position
								// maps straight onto fieldChoices.
								String checkedValue= fieldChoices[lv.getCheckedItemPosition()];
								prefs.edit().putString(Preference.PRACTICE_FIELD.toString(), checkedValue).commit();

								// The footer checkbox sits inside the list, so it is found through
								// the ListView; when ticked, ASK_FOR_QUIZ_FIELD is turned off.
								CheckBox c = (CheckBox) lv.findViewById(getDontBotherMeCheckboxId());
								if (c.isChecked()){
									prefs.edit().putBoolean(Preference.ASK_FOR_QUIZ_FIELD.toString(), false).commit();
								}
								
								onOkClick();
							}

						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.create();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ListView lv = fieldChoiceDialog.getListView();
		
		View checkBox=inflater.inflate(getDontBotherMeCheckboxLayout(), null);
		// Added after the field rows, so row positions still start at zero with the first field.
		lv.addFooterView(checkBox, null, false);
	}
	
	private void update() {
		int fieldChoiceIdx=getSelectedFieldChoice();
		
		ListView lv = fieldChoiceDialog.getListView();
		
		if (lv.getCheckedItemPosition() != fieldChoiceIdx){
			lv.setItemChecked(fieldChoiceIdx, true);
		}
	}

	/**
	 * Linear search for the stored field's name; if nothing matches, the result is
	 * fieldChoices.length, one past the last row.
	 */
	private int getSelectedFieldChoice() {
		CoreField field=Utils.getPracticeField(context);
		String fieldName=field.getName();
		int index=0;
		while(index < fieldChoices.length  && !fieldChoices[index].equals(fieldName)){
			index++;
		}
		return index;
	}

	public void show() {
		update();
		fieldChoiceDialog.show();
	}
	
	protected abstract int getDontBotherMeCheckboxLayout();
	protected abstract int getDontBotherMeCheckboxId();
	protected abstract int getUserMessageStringId();
	protected abstract int getRandomPreferenceValueStringId();
	public abstract void onOkClick();
}
