/*
 * Persists login details and one cookie in a private SharedPreferences file and copies them into
 * static fields of Xidstory_main. Every write uses commit, and the getValue variants fall back to
 * the default on any exception. put_main_value and get_main_value pair up over the PREF_MAIN_VALUE
 * keys, with the password passed through kisa on both sides. put_cookie stores one cookie's parts,
 * which get_cookie and add_cookie rebuild into new PersistentCookieStore objects. add_cookie reads
 * xidid, sitename and studentgubun from Xidstory_main, so those must be set before it runs.
 */
package com.dalnetra.kcn_abookn;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.PersistentCookieStore;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

public class XidPreference {
	/**
	 * Static, so every instance shares the context passed to the most recent constructor.
	 */
	static Context mContext;
	/**
	 * Name of the single preferences file that every method opens in MODE_PRIVATE.
	 */
	private final String PREF_NAME = "com.dalnetra.kcn_abookn";

	public XidPreference(Context context) {
		mContext = context;
	}

	public void put(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes before returning; its boolean result is ignored.
		editor.commit();

	}

	public void put(String key, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void put(String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public String getValue(String key, String dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		try {
			// A key stored with another type makes getString throw, which returns the default
			// here.
			return pref.getString(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public int getValue(String key, int dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		try {
			return pref.getInt(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public boolean getValue(String key, boolean dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		try {
			return pref.getBoolean(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	// 로그인 정보 PREF 저장 부분
	public static final String PREF_MAIN_VALUE_ID = "PREF_MAIN_VALUE_ID";
	public static final String PREF_MAIN_VALUE_PASS = "PREF_MAIN_VALUE_PASS";
	public static final String PREF_MAIN_VALUE_NAME = "PREF_MAIN_VALUE_NAME";
	public static final String PREF_MAIN_VALUE_REID = "PREF_MAIN_VALUE_REID";
	public static final String PREF_MAIN_VALUE_SGUBUN = "PREF_MAIN_VALUE_SGUBUN";
	public static final String PREF_MAIN_VALUE_DEPTNAME = "PREF_MAIN_VALUE_DEPTNAME";
	public static final String PREF_MAIN_VALUE_MACID = "PREF_MAIN_VALUE_MACID";
	public static final String PREF_MAIN_VALUE_MACNAME = "PREF_MAIN_VALUE_MACNAME";
	/**
	 * All eight values go through one editor and one commit, so they are saved together; sgubun is
	 * stored as a string and read back with Integer.parseInt.
	 */
	public void put_main_value(String xidid, String xidpass, String xidname,
			String id, String sgubun, String deptname, String macid, String macname) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_MAIN_VALUE_ID, xidid);
		// the password is kept encrypted with the app's cipher, never as plain text
		String encpass = "";
		try {
			// If sencrypt throws, encpass stays empty and that empty string is saved as the
			// password.
			encpass = new kisa().sencrypt(xidpass);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		editor.putString(PREF_MAIN_VALUE_PASS, encpass);
		editor.putString(PREF_MAIN_VALUE_NAME, xidname);
		editor.putString(PREF_MAIN_VALUE_REID, id);
		editor.putString(PREF_MAIN_VALUE_SGUBUN, sgubun);
		editor.putString(PREF_MAIN_VALUE_DEPTNAME, deptname);
		editor.putString(PREF_MAIN_VALUE_MACID, macid);
		editor.putString(PREF_MAIN_VALUE_MACNAME, macname);
		editor.commit();
	}
	public void get_main_value() {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			// The assignments run in order inside one try, so if sdecrypt or parseInt throws, the
			// fields after it keep their old values and the exception is swallowed.
			Xidstory_main.xidid = pref.getString(PREF_MAIN_VALUE_ID, "");
			Xidstory_main.xidpass = new kisa().sdecrypt(pref.getString(PREF_MAIN_VALUE_PASS, ""));
			Xidstory_main.xidname = pref.getString(PREF_MAIN_VALUE_NAME, "");
			Xidstory_main.did = pref.getString(PREF_MAIN_VALUE_REID, "");
			// The default "0" makes a missing key read as 0, which add_cookie treats as the
			// non-student type.
			Xidstory_main.studentgubun = Integer.parseInt(pref.getString(PREF_MAIN_VALUE_SGUBUN, "0"));
			Xidstory_main.xiddeptnm = pref.getString(PREF_MAIN_VALUE_DEPTNAME, "");
			Xidstory_main.mac_id = pref.getString(PREF_MAIN_VALUE_MACID, "");
			Xidstory_main.mac_name = pref.getString(PREF_MAIN_VALUE_MACNAME, "");
		} catch (Exception ignored) {
		}
	}


	// 쿠키 PREF 저장 부분
	public static final String PREF_USER_AGREEMENT_COOKIE_NAME = "PREF_USER_AGREEMENT_COOKIE_NAME";
	public static final String PREF_USER_AGREEMENT_COOKIE_VALUE = "PREF_USER_AGREEMENT_COOKIE_VALUE";
	public static final String PREF_USER_AGREEMENT_COOKIE_DOMAIN = "PREF_USER_AGREEMENT_COOKIE_DOMAIN";
	public static final String PREF_USER_AGREEMENT_COOKIE_PATH = "PREF_USER_AGREEMENT_COOKIE_PATH";

	/**
	 * Overwrites the single stored cookie; only one name, value, domain and path set is kept.
	 */
	public void put_cookie(final String name, final String value, final String domain, final String path) {
		final SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_USER_AGREEMENT_COOKIE_NAME, name);
		editor.putString(PREF_USER_AGREEMENT_COOKIE_VALUE, value);
		editor.putString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, domain);
		editor.putString(PREF_USER_AGREEMENT_COOKIE_PATH, path);
		editor.commit();
	}
	public void get_cookie() {
		final SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			// Missing keys become empty strings; the value is given to the constructor and then
			// set again.
			BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setValue(pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN,""));
			cookie.setVersion(0);
			cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			// A new store is assigned on every call before any cookie is added, so it exists even
			// when no cookie was saved.
			Xidstory_main.myCookieStoremain = new PersistentCookieStore(mContext);
			// only a cookie that put_cookie saved is restored
			if (!cookie.getName().equals("")) Xidstory_main.myCookieStoremain.addCookie(cookie);
		} catch (Exception ignored){
		}
	}
	/**
	 * Fills tempCookieStoremain with the saved cookie, if one exists, plus a generated
	 * xidstory_client_type cookie.
	 */
	public void add_cookie() {
		final SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setValue(pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie.setVersion(0);
			cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			Xidstory_main.tempCookieStoremain = new PersistentCookieStore(mContext);
			long now = System.currentTimeMillis();
			Date mReDate = new Date(now);
			// Formats the current time as 14 digits, from year down to second.
			SimpleDateFormat mDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.KOREA);
			String mLocation = mDateFormat.format(mReDate);

			// reversed timestamp string
			int kl = mLocation.length();
			String kd = "";

			// Reverses the timestamp one character at a time, e.g. 12345678901234 becomes
			// 43210987654321.
			while (kl > 0) {
				kd = kd + mLocation.substring(kl - 1, kl);
				kl--;
			}
			// userType is STUDENT only when studentgubun is 1; every other value, including 0,
			// gives PROFFESOR.
			String userType = "PROFFESOR";
			if (Xidstory_main.studentgubun == 1) {
				userType = "STUDENT";
			}

			// Five comma-separated fields: reversed timestamp, user id, site name, user type and
			// the plain timestamp; the whole string passes through sencrypt to become the cookie
			// value.
			String cookieData = kd + "," + Xidstory_main.xidid + "," + Xidstory_main.sitename + "," + userType + "," + mLocation;

			kisa kisa_ = new kisa();

			BasicClientCookie cookie1 = new BasicClientCookie("xidstory_client_type", kisa_.sencrypt(cookieData));
			cookie1.setValue(kisa_.sencrypt(cookieData));
			// The generated cookie reuses the saved cookie's domain and path.
			cookie1.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie1.setVersion(0);
			cookie1.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH,""));
			if (!cookie.getName().equals("")) Xidstory_main.tempCookieStoremain.addCookie(cookie);
			// Always added, unlike the saved cookie, which is skipped when no name was stored.
			Xidstory_main.tempCookieStoremain.addCookie(cookie1);

		} catch (Exception ignored) {
		}
	}
}
