/*
 * Launcher that fills the shared login statics from XidPreference, points pscookiestore at the
 * cookies get_cookie restores, and creates the tables later screens query first. With no saved id
 * it opens loginActivity above itself. Each button opens its screen; the beacon button toggles
 * XidAdvertise and on newer platforms asks for the advertise permission first. Other screens read
 * and write these statics directly, so their values last for the whole process, not one activity.
 */
package com.dalnetra.kcn_abookn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.PersistentCookieStore;

import java.util.Calendar;

/**
 * Launcher: restores the saved login, creates the tables that screens read first, and opens each
 * screen from its button.
 */
public class Xidstory_main extends Activity {
	// 로그인 정보 (XidPreference, loginActivity)
	public static String xidid = "", xidpass = "", xidname = "", did = "", xiddeptnm = "";
	/**
	 * mac_id and mac_name are passed on to put_main_value when a login is saved.
	 */
	public static String mac_id = "", mac_name = "", sitename = "";
	/** 0 staff of an organization, 1 student, 2 professor */
	public static int studentgubun = 0;
	/**
	 * The organization fields are restored from their own preference keys at start and written by
	 * loginActivity.save.
	 */
	public static String organization_code = "", org_gubun = "", org_status = "", org_grade = "", org_class = "", organization_name = "";
	/**
	 * pscookiestore is the store the HTTP clients are given; the launcher sets it to
	 * myCookieStoremain, and tempCookieStoremain receives the client type cookie from add_cookie.
	 */
	public static PersistentCookieStore pscookiestore, myCookieStoremain, tempCookieStoremain;
	/** when the login screen was last opened for a "NoLogin" reply */
	public static long logouttime = 0;

	/**
	 * Non-null exactly while this screen has advertising running; the beacon button uses it as the
	 * on/off state.
	 */
	XidAdvertise advertise;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		XidPreference pref = new XidPreference(this);
		pref.get_main_value();
		organization_code = pref.getValue("organization_code", "");
		org_gubun = pref.getValue("org_gubun", "");
		org_status = pref.getValue("org_status", "");
		org_grade = pref.getValue("org_grade", "");
		org_class = pref.getValue("org_class", "");
		organization_name = pref.getValue("organization_name", "");
		pref.get_cookie();
		// Must come after get_cookie so the store handed to clients holds the cookies that call
		// restores.
		pscookiestore = myCookieStoremain;

		// "create table if not exists" makes this safe to repeat on every start; the first run
		// makes the tables that login and the covid screens use.
		SQLiteDatabase tab = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		tab.execSQL("create table if not exists xid_log2(xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT);");
		tab.execSQL("create table if not exists roll_book_subject(scode TEXT,sname TEXT,spid TEXT,spname TEXT);");
		tab.execSQL("create table if not exists covidpri(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_student_id TEXT,sugang_student_name TEXT,department_name TEXT,tel_no TEXT,memo TEXT);");
		tab.close();

		// An empty id after restoring means no saved login, so the login screen opens on top and
		// the launcher stays beneath it.
		if (xidid.equals("")) startActivity(new Intent(this, loginActivity.class));

		open(R.id.covidbtn, CovidStart.class);
		open(R.id.optionbtn, MyOption_New.class);
		open(R.id.annebtn, anne.class);
		findViewById(R.id.noticebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), hnoticesearch.class), 1);
			}
		});
		final Button beaconbtn = (Button) findViewById(R.id.beaconbtn);
		beaconbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A second tap stops the running advertisement and clears the field so the next
				// tap starts a new one.
				if (advertise != null) {
					advertise.stopAdvertise();
					advertise = null;
					beaconbtn.setText("출석 비콘 시작");
				} else if (Build.VERSION.SDK_INT >= 31 && checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, 2);
				} else {
					advertise = new XidAdvertise();
					// The id and the current year go to the beacon; AppTest shows the UUID is
					// built from kisa's encryption of "year:id", major year/10000 and minor
					// year%10000, so any four-digit year gives major 0 and the year as minor.
					advertise.startAdvertise(getApplicationContext(), xidid, Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
					beaconbtn.setText("출석 비콘 중지");
				}
			}
		});
	}

	/**
	 * Binds one button to start one screen; screen is final because the anonymous listener
	 * captures it.
	 */
	private void open(int id, final Class<? extends Activity> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), screen));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running advertisement so it does not continue after the launcher is gone.
		if (advertise != null) advertise.stopAdvertise();
	}
}
