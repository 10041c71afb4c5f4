/*
 * Scans QR codes continuously and, when one carries a four-part query string, records a visit or
 * departure locally and reports it to the server with the latest personal details and today's
 * questionnaire answers. onCreate starts the zxing CaptureManager, and the activity's lifecycle
 * calls are passed on to it. readBarcode checks the text, keeps the decoded query in sbcode, sets
 * chkhk so later scans are ignored, pauses the camera and calls send. send reads covidpri and
 * covid, writes one row to a freshly recreated covid_suc table, posts the JSON as an encoded key,
 * and on an Ok reply opens CovidSuc with sbcode.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CovidScaner extends Activity {
	
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    kisa shinc;
    
    public String inout="IN";//IN or OUT
    public Button inbtn;
    public Button outbtn;
    Toast t=null;
 	public void toastshow(String str)
 	{
 		if(t==null)	{
 			t=Toast.makeText(this,str,Toast.LENGTH_SHORT);
 		}else{
 			t.setText(str);
 		}
 		t.show();
 	}
 	/**
 	 * Holds the raw scan at first, then the decoded query string that send parses and hands to
 	 * CovidSuc as kun.
 	 */
 	public String sbcode="";
 	/**
 	 * Set to 1 once a valid code is accepted; nothing in this class resets it, so each instance
 	 * sends at most one scanned code.
 	 */
 	public int chkhk=0;
    
    public LinearLayout linebottom;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.covidscaner);
        inbtn = (Button)findViewById(R.id.inbtn);
        outbtn = (Button)findViewById(R.id.outbtn);
        linebottom = (LinearLayout)findViewById(R.id.linebottom);
        barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.dbvBarcode);
        this.capture = new CaptureManager(this,barcodeScannerView);
        // The manager takes its scanner options from the launching intent; decodeContinuous below
        // delivers every result to readBarcode.
        this.capture.initializeFromIntent(getIntent(),savedInstanceState);
        this.capture.decode();
        barcodeScannerView.decodeContinuous(new BarcodeCallback(){
            @Override
            public void barcodeResult(BarcodeResult result) {
                readBarcode(result.toString());
            }

        	@Override
        	public void possibleResultPoints(List<ResultPoint> resultPoints) {
        
        	}
        });

        // Both buttons call the same send; in_out comes from the scanned code, not from which
        // button was pressed.
        inbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        
        outbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	send();
            }
        });
        // The bar holding these buttons starts hidden, and nothing in this class makes it visible.
        linebottom.setVisibility(View.GONE);

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
        capture.onPause();
    }
    @Override
	public void onResume(){
		super.onResume();
		capture.onResume();	
	}
   
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    public void readBarcode(String str){
		// A U+FEFF byte-order mark is stripped before splitting. For example, a scan of a URL
		// followed by ?b_cd=1&b_nm=A&c_nm=B&in_out=IN splits into the URL and the query, and the
		// query into four parameters.
		sbcode = str.replace("\uFEFF", "");
		String[] arrsb = sbcode.split("\\?");
		if(arrsb.length>1)
		{
			String[] strPARMs = arrsb[1].split("\\&");
			Log.e("asdlfka",Integer.toString(arrsb.length));
			try {
				Log.e("asdlfkaDECO",URLDecoder.decode(arrsb[1]));
			} catch (IllegalArgumentException e) {
				// a '%' without two hex digits: the decode below would fail the same way
				toastshow("형식에 맞지 않는 QR입니다.");
				return;
			}
			// Exactly four parts separated by & are accepted; any other count rejects the scan.
			if(strPARMs.length!=4)
			{
				toastshow("형식에 맞지 않는 QR입니다.");
			}else if(chkhk==1){
				//이미 전송 중
			}else{
				chkhk=1;
				// The count above is taken on the still-encoded query; only the accepted query is
				// decoded and kept.
				sbcode = URLDecoder.decode(arrsb[1]);
				// Pausing the camera stops new scan results while the request is running.
				this.capture.onPause();//카메라 정지
				send();
			}	
		}		
    }
    
    
	public void send()
	{
		SQLiteDatabase mDB;
		mDB = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		// covid is created if absent so the query below always finds a table.
		mDB.execSQL("create table if not exists covid(sun INTEGER PRIMARY KEY AUTOINCREMENT,cdate TEXT,ctime TEXT,ex_num1 TEXT,ex_num2 TEXT,ex_num3 TEXT,ex_num4 TEXT,ex_num5 TEXT,ex_num6 TEXT,ex_num7 TEXT,ex_num8 TEXT,ex_num9 TEXT,ex_num10 TEXT,temp_01 TEXT,temp_02 TEXT);");
		// Dropping and recreating covid_suc leaves it holding only the row this call writes.
		mDB.execSQL("drop table if exists covid_suc");
		mDB.execSQL("create table if not exists covid_suc(sun INTEGER PRIMARY KEY AUTOINCREMENT,cdate TEXT,ctime TEXT,yoil TEXT,b_cd TEXT,b_nm TEXT,c_nm TEXT,in_out TEXT,vtext1 TEXT,vtext2 TEXT,vtext3 TEXT);");
		Cursor c;
		Date date = new Date(System.currentTimeMillis());
		// cdate is an eight-digit year, month and day string and ctime six digits of hour, minute
		// and second; the covid lookup below matches rows on this exact cdate.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd",Locale.KOREA);
		SimpleDateFormat sdfNow2 = new SimpleDateFormat("HHmmss",Locale.KOREA);
		String times = sdfNow.format(date);
		String times2= sdfNow2.format(date);
		// Sorting by sun in descending order puts the newest row first, where moveToFirst leaves
		// the cursor.
		c = mDB.rawQuery("select * from covidpri order by sun desc", null);
		c.moveToFirst();
		String sugang_student_id="",sugang_student_name="",department_name="",tel_no ="",department_code="",org_gubun="";
		// Only the latest covidpri row is used, and its column 3 fills both department_code and
		// department_name.
		if(c.getCount()!=0)
		{
			// Indexes follow the covidpri layout: 0 sun, 1 id, 2 name, 3 department_name, 4
			// tel_no.
			sugang_student_id=c.getString(1);
			sugang_student_name=c.getString(2);
			department_code=c.getString(3);
			department_name=c.getString(3);
			tel_no=c.getString(4);
		}
		c.close();
		shinc = new kisa();
		// Today's questionnaire row, if there is one; only the first match is read.
		c = mDB.rawQuery("select * from covid where cdate='"+times+"'", null);
		c.moveToFirst();
		JSONObject job = new JSONObject();//보낼 파라미터 포장지
		org_gubun="";
		String b_cd="",b_nm="",c_nm="",in_out="IN";
		sbcode = sbcode.replace("\uFEFF", "");
		String[] sbtop = sbcode.split("\\&");
		// Each part is split at '=' and its value kept; a part with no value gives an empty
		// string, and in_out falls back to IN. The decoded query b_cd=1&b_nm=A&c_nm=B&in_out=OUT
		// yields 1, A, B and OUT.
		if(sbtop.length>2)
		{
			b_cd = sbtop[0].split("=").length>1?sbtop[0].split("=")[1]:"";
			b_nm = sbtop[1].split("=").length>1?sbtop[1].split("=")[1]:"";
			c_nm = sbtop[2].split("=").length>1?sbtop[2].split("=")[1]:"";
			in_out = sbtop[3].split("=").length>1?sbtop[3].split("=")[1]:"IN";
		}
		
		try {
			job.put("sugang_student_id", sugang_student_id);
			job.put("sugang_student_name", sugang_student_name);
			job.put("department_code", department_code);
			job.put("department_name", department_name);
			job.put("org_gubun", org_gubun);
			job.put("phone", tel_no);
			job.put("b_cd", b_cd);
			job.put("b_nm", b_nm);
			job.put("c_nm", c_nm);
			job.put("in_out", in_out);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		// Columns 3 to 12 are ex_num1 to ex_num10 and become qstn_01 to qstn_10, with a stored -1
		// leaving that key out; column 13 is temp_01, which is also left out when empty.
		if(c.getCount()!=0)   {
			try {
				if(!c.getString(3).equals("-1")) job.put("qstn_01", c.getString(3));
				if(!c.getString(4).equals("-1")) job.put("qstn_02", c.getString(4));
				if(!c.getString(5).equals("-1")) job.put("qstn_03", c.getString(5));
				if(!c.getString(6).equals("-1")) job.put("qstn_04", c.getString(6));
				if(!c.getString(7).equals("-1")) job.put("qstn_05", c.getString(7));
				if(!c.getString(8).equals("-1")) job.put("qstn_06", c.getString(8));
				if(!c.getString(9).equals("-1")) job.put("qstn_07", c.getString(9));
				if(!c.getString(10).equals("-1")) job.put("qstn_08", c.getString(10));
				if(!c.getString(11).equals("-1")) job.put("qstn_09", c.getString(11));
				if(!c.getString(12).equals("-1")) job.put("qstn_10", c.getString(12));
				if(!c.getString(13).equals("-1") && !c.getString(13).equals("")) job.put("temp_01", c.getString(13));
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
		}
		c.close();

		// vtext3 is the current date and time followed by a completion line, stored with the local
		// record.
		SimpleDateFormat sdfNow3 = new SimpleDateFormat("yyyy년 MM월 dd일 HH:mm:ss",Locale.KOREA);
		long now = System.currentTimeMillis();
		Date nDate = new Date(now);
		String vtext3=sdfNow3.format(nDate)+"\n출입이 완료되었습니다.";
		Calendar cal = Calendar.getInstance(); 
		int dayNum = cal.get(Calendar.DAY_OF_WEEK);//1일 때 일요일, 2일 때 월요일, 3일 때 화요일, 4일 때 수요일, 5일 때 목요일, 6일 때 금요일, 7일 때 토요일 
		String str="";
		// The text says visit for IN and leave for any other in_out value.
		if(in_out.equals("IN")) str= b_nm+" "+c_nm+" 방문";
		else str=b_nm+" "+c_nm+" 떠남";
		
		String insertsql="insert into covid_suc(cdate,ctime,yoil,b_cd,b_nm,c_nm,in_out,vtext1,vtext2,vtext3) values(?,?,?,?,?,?,?,'',?,?);";
		Log.e("insertsql", insertsql);
		// The local row is written before the request, so it stays even if the post fails.
		mDB.execSQL(insertsql, new Object[]{times, times2, Integer.toString(dayNum), b_cd, b_nm, c_nm, in_out, str, vtext3});
		mDB.close();
		
		String url = getResources().getString(R.string.rollserverurl)+"e_p_new/en_m_building_in_out_ex";
		final RequestParams params = new RequestParams();		
		Log.e("보낸값", job.toString());
		String key = "";
		// If encoding throws, the key stays empty and is still posted.
		try {
			key = shinc.sencrypt(job.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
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
				// Empty means no body or a failed decode; the toast shows, then parsing the empty
				// text throws into the catch below, which shows the message again and closes.
				if(cryptstr.equals("")) 
					toastshow(getText(R.string.all_message1).toString());
				
				Log.e("aa",cryptstr);
				try {
					JSONObject json = new JSONObject(cryptstr);
					JSONObject jsonHeader = json.getJSONObject("xidedu");
					String xmsg = jsonHeader.getString("xmsg");
			        // Only Ok opens the success screen; any other xmsg leaves this screen open
			        // with the camera paused and chkhk still 1.
			        if(xmsg.equals("Ok"))
			        {
			    		Intent intent = new Intent(getApplicationContext(),CovidSuc.class);
        				intent.putExtra("kun",sbcode);
			    		startActivity(intent);
				    	finish();
			        }
			        
				} catch (JSONException e) {
					// a reply that is not the expected JSON: the same as a failed request
					toastshow(getText(R.string.all_message1).toString());
					finish();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
		    	toastshow(getText(R.string.all_message1).toString());
		        finish();
		    }
		});
    }

}
