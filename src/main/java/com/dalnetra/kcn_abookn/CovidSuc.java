/*
 * Fills two text views from the first row of covid_suc in the xid_menu database and keeps the
 * layout's own text when the table is empty. The cursor and database are closed before the back
 * button is wired to finish.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Shows the visit that CovidScaner recorded in covid_suc. */
public class CovidSuc extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.covidsuc);

		SQLiteDatabase tab = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		// Columns are read by position, so index 0 goes to vtext2 and 1 to vtext3 in the order
		// this select names them.
		Cursor c = tab.rawQuery("select vtext2,vtext3 from covid_suc", null);
		if (c.moveToFirst()) {
			((TextView)findViewById(R.id.vtext2)).setText(c.getString(0));
			((TextView)findViewById(R.id.vtext3)).setText(c.getString(1));
		}
		c.close();
		tab.close();

		((Button)findViewById(R.id.backbutton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
