/*
 * Checks that both fields are filled, then posts the id and password as a JSON object encrypted
 * with kisa to the psurl resource plus en_m_login. The shared cookie store is handed to the client
 * so the session cookie the server sets lands in Xidstory_main.pscookiestore. The reply is
 * decrypted and parsed; unless base.xmsg is "Ok" a mismatch message shows and nothing is saved. On
 * success save writes the result into the launcher's statics, XidPreference and the xid_log2 and
 * roll_book_subject tables, and only then the screen finishes.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: sends id and password encrypted to psurl, keeps the session cookie in
 * Xidstory_main.pscookiestore and saves the login where the other screens read it.
 */
public class loginActivity extends Activity {
	kisa shinc;
	EditText loginid, loginpass;
	Toast t = null;
	/**
	 * One Toast is reused, so a new message replaces the text shown instead of queueing behind it.
	 */
	public void toastshow(String str)
	{
		if(t==null)	{
			t=Toast.makeText(this,str,Toast.LENGTH_SHORT);
		}else{
			t.setText(str);
		}
		t.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginid = (EditText)findViewById(R.id.loginid);
		loginpass = (EditText)findViewById(R.id.loginpass);
		// A session that ran out: the saved id and password are filled in.
		if ("prelogin".equals(getIntent().getStringExtra("mode"))) {
			loginid.setText(Xidstory_main.xidid);
			loginpass.setText(Xidstory_main.xidpass);
		}
		((Button)findViewById(R.id.backbutton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button)findViewById(R.id.loginbutton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id is checked first, so with both fields empty only the id message appears.
				if (loginid.getText().toString().equals("")) {
					toastshow("아이디를 입력하세요");
				} else if (loginpass.getText().toString().equals("")) {
					toastshow("비밀번호를 입력하세요");
				} else {
					login(loginid.getText().toString(), loginpass.getText().toString());
				}
			}
		});
	}

	void login(final String id, final String pass) {
		// Kept in a field because the reply callback and save use the same instance.
		shinc = new kisa();
		JSONObject job = new JSONObject();
		String key = "";
		try {
			job.put("user_id", id);
			job.put("user_pass", pass);
			// If building or encrypting fails, key stays "" and the request is still sent with an
			// empty en_key.
			key = shinc.sencrypt(job.toString());
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("en_key", key);
		AsyncHttpClient client = new AsyncHttpClient();
		// Sharing this store is what makes the session cookie from the reply, PSSESSION in
		// LoginTest, visible to later requests and to the next start.
		client.setCookieStore(Xidstory_main.pscookiestore);
		client.post(getResources().getString(R.string.psurl) + "en_m_login", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				String cryptstr = "";
				try {
					// An unreadable reply, such as an HTML error page, becomes "" here, and
					// parsing "" below throws JSONException, which leads to the general message.
					cryptstr = shinc.sdecrypt(new String(data));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					JSONObject json = new JSONObject(cryptstr);
					// A reply without base or xmsg throws JSONException and is reported with the
					// general message, not as a wrong password.
					if (!json.getJSONObject("base").getString("xmsg").equals("Ok")) {
						toastshow("아이디 또는 비밀번호가 맞지 않습니다.");
						return;
					}
					// save runs before finish, so a missing result field throws partway, after the
					// statics set before it, and the screen stays open with the general message.
					save(id, pass, json.getJSONObject("result"));
					finish();
				} catch (JSONException | UnsupportedEncodingException e) {
					toastshow(getText(R.string.all_message1).toString());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				// Reached for network errors and non-success statuses; nothing is saved.
				toastshow(getText(R.string.all_message1).toString());
			}
		});
	}

	/**
	 * Writes in order statics, preferences, tables; any getString on an absent key throws
	 * JSONException out to the reply handler.
	 */
	void save(String id, String pass, JSONObject user) throws JSONException, UnsupportedEncodingException {
		Xidstory_main.xidid = id;
		Xidstory_main.xidpass = pass;
		Xidstory_main.xidname = user.getString("user_name");
		Xidstory_main.did = user.getString("user_reid");
		Xidstory_main.studentgubun = user.getInt("user_gubun");
		Xidstory_main.xiddeptnm = user.getString("department_name");
		Xidstory_main.organization_code = user.getString("organization_code");
		Xidstory_main.org_gubun = user.getString("org_gubun");
		Xidstory_main.org_status = user.getString("org_status");
		Xidstory_main.org_grade = user.getString("org_grade");
		Xidstory_main.org_class = user.getString("org_class");
		Xidstory_main.organization_name = user.getString("organization_name");
		XidPreference pref = new XidPreference(this);
		pref.put_main_value(id, pass, Xidstory_main.xidname, Xidstory_main.did,
				Integer.toString(Xidstory_main.studentgubun), Xidstory_main.xiddeptnm, Xidstory_main.mac_id, Xidstory_main.mac_name);
		// get_main_value does not hold the organization: the launcher restores it from these keys
		pref.put("organization_code", Xidstory_main.organization_code);
		pref.put("org_gubun", Xidstory_main.org_gubun);
		pref.put("org_status", Xidstory_main.org_status);
		pref.put("org_grade", Xidstory_main.org_grade);
		pref.put("org_class", Xidstory_main.org_class);
		pref.put("organization_name", Xidstory_main.organization_name);

		SQLiteDatabase tab = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		// Deleting first keeps xid_log2 at one row, the current login.
		tab.execSQL("delete from xid_log2");
		// The password goes into the table only as kisa hex, which LoginTest checks holds no plain
		// password.
		tab.execSQL("insert into xid_log2(xid_id,xid_pass,xid_name,xid_reid,xid_gubun) values(?,?,?,?,?)",
				new Object[]{id, shinc.sencrypt(pass), Xidstory_main.xidname, Xidstory_main.did, Integer.toString(Xidstory_main.studentgubun)});
		// The subject list is replaced whole: a student login in LoginTest leaves exactly its two
		// subjects.
		tab.execSQL("delete from roll_book_subject");
		// With no subjectList the exception comes after xid_log2 is already rewritten.
		JSONArray subjects = user.getJSONArray("subjectList");
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject s = subjects.getJSONObject(i);
			tab.execSQL("insert into roll_book_subject(scode,sname,spid,spname) values(?,?,?,?)",
					new Object[]{s.getString("scode"), s.getString("sname"), s.getString("spid"), s.getString("spname")});
		}
		tab.close();
	}
}
