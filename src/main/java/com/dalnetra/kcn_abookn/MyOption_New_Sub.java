/*
 * Shows one checkbox for the setting whose key arrives in the opgunun extra. The label is the
 * string resource of that same name, the state is read from XidPreference with false as the
 * default, and every click stores the new state at once, with no save step.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * One setting, named by the "opgunun" extra: labelled by the string resource of that name, kept with
 * XidPreference under that key.
 */
public class MyOption_New_Sub extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myoptionsub);

		final String opgunun = getIntent().getStringExtra("opgunun");
		final XidPreference pref = new XidPreference(this);
		final CheckBox opcheck = (CheckBox)findViewById(R.id.opcheck);
		// getIdentifier gives 0 when opgunun names no string resource, so the extra must match a
		// resource name.
		opcheck.setText(getResources().getIdentifier(opgunun, "string", getPackageName()));
		opcheck.setChecked(pref.getValue(opgunun, false));
		opcheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pref.put(opgunun, opcheck.isChecked());
			}
		});
		((Button)findViewById(R.id.backbutton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
