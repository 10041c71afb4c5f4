/*
 * Asks for consent before the next step: the send button goes on only when the checkbox is ticked,
 * adding an ok row to privacycovid in the xid_menu database. It then closes and opens CovidPri if
 * covidpri has no rows, or CovidView if it has any.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class CovidStart extends Activity {
	
	kisa shinc;
	/*토스트초기화*/
	Toast t = null;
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
	Button sendbtn;
	CheckBox sortchk1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.covidstart);
		
		backbutton = (Button)findViewById(R.id.backbutton);
		sendbtn = (Button)findViewById(R.id.sendbtn);
		
		backbutton.setOnClickListener(new Button.OnClickListener() {
	  		public void onClick(View v) {
	  			finish();
	        }
	    });
		
		sortchk1 = (CheckBox)findViewById(R.id.checkm1);
	
		sendbtn.setOnClickListener(new Button.OnClickListener() {
	  		public void onClick(View v) {			
				if (sortchk1.isChecked()){
					SQLiteDatabase tab = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
					tab.execSQL("CREATE TABLE if not exists privacycovid(privacy TEXT,gita TEXT)");
					// Each confirmed tap adds another ok row; nothing in this class reads the
					// table back.
					tab.execSQL("insert into privacycovid(privacy) values(\"ok\")");
					Cursor c = tab.rawQuery("select * from covidpri", null);
					// The count is taken before the cursor and database are closed, because the
					// next screen is chosen after both are closed.
					boolean noPrivacy = c.getCount()==0;
					c.close();
					tab.close();
					// finish only marks this activity to close, so the startActivity calls below
					// still run.
					finish();
					//개인정보가 없으면 입력화면, 있으면 조회화면
					if(noPrivacy){
						Intent intent = new Intent(getApplicationContext(),CovidPri.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getApplicationContext(),CovidView.class);
						startActivity(intent);
					}
				}else{
					toastshow("개인정보 수집이용에 동의 해주세요");
				}
	        }
	    });
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    }
}
