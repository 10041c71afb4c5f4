/*
 * Collects a person's name and affiliation and saves them as a new row of the covidpri table in
 * the local xid_menu database, then closes. onCreate fills the two fields from static values on
 * Xidstory_main, hides the code field and its container, and wires the back and confirm buttons.
 * The confirm handler checks that name and affiliation are non-empty before inserting the row,
 * using Xidstory_main.xidid as the id. send posts the name and phone to the server and, on an Ok
 * reply, keeps the returned otp and makes the hidden views visible.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CovidPri extends Activity  {
	kisa shinc;
	String otp="";
	/*토스트초기화*/
	Toast t = null;
	/**
	 * Reuses one Toast across calls, so a new message replaces the text already showing instead of
	 * queueing another toast; the first call creates it and later calls only change its text.
	 */
	public void toastshow(String str)
	{
		if(t==null)	{
			t=Toast.makeText(this,str,Toast.LENGTH_SHORT);
		}else{
			t.setText(str);
		}
		t.setGravity(Gravity.CENTER,0,100);
		t.show();
	}	
	
	Button backbutton;
	Button okbutton;
	EditText medit1,medit2,medit3,medit4;
	CheckBox sortchk1;
	LinearLayout centermainlined611;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.covidpri);
		
		backbutton = (Button)findViewById(R.id.backbutton);
		okbutton = (Button)findViewById(R.id.okbutton);
		medit1= (EditText)findViewById(R.id.medit1);
		medit2= (EditText)findViewById(R.id.medit2);
		medit3= (EditText)findViewById(R.id.medit3);
		medit4= (EditText)findViewById(R.id.medit4);
		centermainlined611 = (LinearLayout)findViewById(R.id.centermainlined611);
		// The container and the code field stay hidden until send gets an Ok reply, which makes
		// both visible.
		centermainlined611.setVisibility(View.GONE);
		medit4.setVisibility(View.GONE);

		// An empty static value leaves the field blank for the user to type in.
		if (!Xidstory_main.xidname.equals("")) medit1.setText(Xidstory_main.xidname);
		if (!Xidstory_main.xiddeptnm.equals("")) medit2.setText(Xidstory_main.xiddeptnm);

		okbutton.setText("\uD655  \uC778");//확인
		backbutton.setOnClickListener(new Button.OnClickListener() {
	  		public void onClick(View v) {
	  			finish();
	        }
	    });
		//확인버튼클릭
		okbutton.setOnClickListener(new Button.OnClickListener() {
	  		public void onClick(View v) {
				if(medit1.getText().toString().equals(""))
				{
					toastshow("이름을 입력하세요");
				}else if(medit2.getText().toString().equals("")){
					toastshow("소속을 입력하세요");
				}else{
					// tel_no is stored as a single space because no phone is taken here; the three
					// placeholders are bound in order to the id, the name and the affiliation.
					String sql = "insert into covidpri(sugang_student_id,sugang_student_name,department_name,tel_no) values(?,?,?,' ')";
					SQLiteDatabase tab = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
					// Created on demand so the insert works on first use; CovidStart counts this
					// table's rows, and CovidScaner reads only its row with the highest sun.
					tab.execSQL("create table if not exists covidpri(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_student_id TEXT,sugang_student_name TEXT,department_name TEXT,tel_no TEXT,memo TEXT);");
					tab.execSQL(sql, new Object[]{Xidstory_main.xidid, medit1.getText().toString(), medit2.getText().toString()});
					tab.close();
					finish();
				}	
	    	}
	    });
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    }

	//인증번호 요청
	public void send(){
		
		shinc = new kisa();
		JSONObject job = new JSONObject();//보낼 파라미터 포장지
		try {
			job.put("sugang_student_name", medit1.getText());
			job.put("phone", medit3.getText());
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		
		String url = getResources().getString(R.string.rollserverurl)+"e_p_new/en_m_building_in_out_send_sms";
		final RequestParams params = new RequestParams();
		Log.e("보낸값", job.toString());
		String key;
		// The JSON text goes through shinc.sencrypt and is posted as the single key parameter; if
		// that throws an encoding error, an empty key is sent.
		try {
			key = shinc.sencrypt(job.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			key = "";
		}
		params.put("key", key);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(25000);
		client.post(url,params,new AsyncHttpResponseHandler(){

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
		    	String cryptstr ="";
		    	if(data!=null){
					try {
						cryptstr=shinc.sdecrypt(new String(data));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		    	}
				// An empty string means there was no body or the decode failed; the toast shows,
				// then parsing the empty text throws and the empty catch below ignores it.
				if(cryptstr.equals("")) 
					toastshow(getText(R.string.all_message1).toString());
				Log.e("aa",cryptstr);
				try {
					JSONObject json = new JSONObject(cryptstr);
					JSONObject jsonHeader = json.getJSONObject("xidedu");
					String xmsg = jsonHeader.getString("xmsg");
			        // Only Ok stores the otp and shows the code field; Http403 and Http410 each
			        // show their own message, and any other xmsg shows nothing.
			        if(xmsg.equals("Ok"))
			        {
						JSONObject result = json.getJSONObject("result");
						otp=result.getString("otp");
						medit4.setVisibility(View.VISIBLE);
						centermainlined611.setVisibility(View.VISIBLE);
						okbutton.setText("확 인");
			        }else{
			        	if(xmsg.equals("Http403")){
			        		toastshow("3분후에 다시 시도 할 수 있습니다.");
			        	}
			        	if(xmsg.equals("Http410")){
			        		toastshow("재시도 횟수를 초과 하였습니다.");
			        	}
			        }     	
				} catch (JSONException e) {
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
		    	// A transport error or a non-2xx status reaches this handler, which closes the
		    	// screen after the toast.
		    	toastshow(getText(R.string.all_message1).toString());
		        finish();
		    }
		});	
	}
}
