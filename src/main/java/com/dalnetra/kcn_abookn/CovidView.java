/*
 * Reads covidpri newest first and shows the first row's name and department, or keeps the layout
 * text when no row exists. After closing the database it wires back to finish and the scan button
 * to open CovidScaner.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the saved personal data (the latest covidpri row, as CovidScaner reads it) and opens the
 * QR scanner.
 */
public class CovidView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.covidview);

		SQLiteDatabase tab = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		// select * relies on the column order from Xidstory_main's create statement: 0 is sun, 1
		// sugang_student_id, 2 sugang_student_name, 3 department_name. Ordering by the
		// autoincrement sun descending shows the latest save, so a second save with a corrected
		// department wins.
		Cursor c = tab.rawQuery("select * from covidpri order by sun desc", null);
		if (c.moveToFirst()) {
			((TextView)findViewById(R.id.vname)).setText(c.getString(2));
			((TextView)findViewById(R.id.vdept)).setText(c.getString(3));
		}
		c.close();
		tab.close();

		((Button)findViewById(R.id.backbutton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button)findViewById(R.id.scanbtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), CovidScaner.class));
			}
		});
	}
}
