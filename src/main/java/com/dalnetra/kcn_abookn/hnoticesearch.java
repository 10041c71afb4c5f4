/*
 * Shows a two-level checklist of message recipients, with groups and their members, and returns
 * the picked members to the calling activity. onResume restores the saved login into
 * Xidstory_main, then loads groups from the local roll_book_subject table or through a chain of
 * encrypted HTTP posts whose results are merged with a rebuilt local pslist table. Each loader
 * fills the shared static arrays (labels, codes, phone values and device kinds, indexed
 * [group][row]) and resets checkpv and groupStatus before the adapter reads them. Row 0 of each
 * group is a select-all row that the checkbox listener keeps in step with the member rows. The OK
 * button gathers every checked member row into parallel string arrays and sets them as the
 * activity result.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loaders write the static arrays, MyExpandableListAdapter reads them, and the OK listener reads
 * them again to build the result, so all three must agree on the [group][row] layout.
 */
public class hnoticesearch extends Activity {
	ProgressDialog dlgProgress;
	private Context mContext;
	/**
	 * Not read by any of the code here.
	 */
	private List<GroupEntity> mGroupCollection;
	final int		DEFAULT_PROGRESS_BAR = 1;
	static ArrayList<Sitem> m_orders2;
	static subitemAdapter m_adapter2;
	static ArrayList<My_SuGang_List> m_orders3;
	static subitemAdapter m_adapter3;
    kisa  shinc;
    /**
     * Placeholder groups, replaced by whichever loader finishes first; group.length is the group
     * count used by the adapter, checkpv and the OK loop.
     */
    public static String[] group = { "book", "apple", "card" };
	 /**
	  * Placeholder rows, one array per group; after loading, child[g][0] is the select-all label
	  * and child[g][1..] are member labels.
	  */
	 public static String[][] child = {
	  { "a", "b", "c"},
	 { "a2", "b2", "c2"},
	 { "a3" , "b3", "c3"}
	 };
	
	static String u11; 
	 /**
	  * Holds 1 for an expanded group and 0 for a collapsed one, indexed like group; getGroupView
	  * picks the arrow image from it.
	  */
	 private int[] groupStatus;
     static String wgubun;
     static String[] workgbn;
     static String[] workname;
     static String[] workcode;
     static String[] worktel;
     static String[] workgitname;
     static String[] workgitcode;
     /**
      * Member display labels per group, with the same shape as the other work* arrays; child is
      * pointed at this array.
      */
     static String[][] workginame;
     /**
      * Member ids per group, with row 0 set to "0"; chkcode is pointed at this array and its
      * values become the "suser_id" result extra.
      */
     static String[][] workgicode;
     /**
      * Value sent as "tel_no": the member id for id rows, or the phone number for SMS-only rows
      * that come from pslist.
      */
     static String[][] workgitel;
     /**
      * Device kind per row; "SMS" or "null" hides the checkbox, and an empty string or any other
      * value shows it.
      */
     static String[][] workgigbn;
	 /**
	  * Alias of workgicode, set at the end of every loader.
	  */
	 static String[][] chkcode;
     /**
      * Checked state per [group][row], with 1000 slots per group whatever the group's real size,
      * so rows at index 1000 or above have no slot.
      */
     static boolean	checkpv[][];
	 SQLiteDatabase db;
	 static String wcfnum,wglnum;	
    Bundle extra;	
    Intent intent; 
    static Button  backbutton;
    static Button  okbutton;
    static int adchk;
    static TextView		  maintext;
    static	ExpandableListView mylistview1;
    static MyExpandableListAdapter	m_adapter1;
    /**
     * One Toast shared by all calls, so a new message replaces the showing text instead of
     * queueing another toast.
     */
    static Toast	t	= null;
    
    /**
     * Creates the shared Toast on first use, then only swaps its text and shows it again.
     */
    public  void toastshow(String	s)
    {
    	if(t==null) {
    		t		=Toast.makeText(hnoticesearch.this, s, Toast.LENGTH_SHORT);
    	} else {
    		t.setText(s);
    	}
    	t.show();
    }
    /**
     * Binds the views and the two buttons. No data is loaded here; onResume does the loading, so
     * the list is rebuilt each time the screen comes back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worksearch);
        mylistview1=(ExpandableListView)findViewById(R.id.mlist);
        backbutton=(Button)findViewById(R.id.backbutton);
        okbutton=(Button)findViewById(R.id.homebutton);
        maintext= (TextView)findViewById(R.id.maintext);
        shinc=new kisa();
        u11="1";
      	backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
               finish();
            }
         });
    	mylistview1.setOnItemClickListener(mItemClickListener);
    	extra = new Bundle();
		intent = new Intent();
		// m_orders3 starts empty, which keeps the OK loop from reading sugang fields until a
		// loader fills it.
		m_orders2 = new ArrayList<Sitem>(1);
		m_orders3 = new ArrayList<My_SuGang_List>(1);
       okbutton.setOnClickListener(new View.OnClickListener() {        	
           // Member rows start at index 1 because row 0 is the select-all row. The four lists are
           // filled in step, so index k in each of them belongs to the same checked member.
           public void onClick(View v)
           {
        	ArrayList<String>	hnid=new ArrayList<String>();
        	ArrayList<String>	hnname=new ArrayList<String>();
        	ArrayList<String>	hngubun=new ArrayList<String>();
        	ArrayList<String>	hntelno=new ArrayList<String>();
        	String pbsugang_year,pbsugang_semester,pbsugang_sub_code,pbsugang_sub_code2,pbsugang_class;
            pbsugang_year="";pbsugang_semester="";pbsugang_sub_code="";pbsugang_sub_code2="";
            pbsugang_class="";
				int chkcntn=0;
				for(int	chkgi=0; chkgi<group.length;chkgi++) {				
					for(int	chklist=1; chklist<child[chkgi].length; chklist++)
					{
						// checkpv only exists after a loader has finished, since every loader
						// allocates it at the end.
						if(	checkpv[chkgi][chklist]				)  {
							hnname.add(child[chkgi][chklist]);
							hnid.add(chkcode[chkgi][chklist]);
					        hntelno.add(workgitel[chkgi][	chklist] );
					        hngubun.add(workgigbn[chkgi][	chklist] );					        
					        chkcntn++;
							// m_orders3 is only read when it has an entry for every group, which
							// deptgetps and deptgetps3 arrange. Each checked row overwrites the
							// five fields, so they come from the group of the last checked member.
							// For example, with members checked in groups 0 and 2, the values of
							// entry 2 are returned.
							if ( m_orders3.size()>=group.length) {							    
							    My_SuGang_List msl = m_orders3.get(chkgi);  // 해당그룹(반) 명
							    pbsugang_year = msl.get_sugang_year ();
							    pbsugang_semester = msl.get_sugang_semester () ;
							    pbsugang_sub_code = msl.get_sugang_sub_code () ;
							    pbsugang_sub_code2 = msl.get_sugang_sub_code2 () ;
							    pbsugang_class = msl.get_sugang_class () ;							
							}
							
						}
					}
				}
					// Nothing was checked: a toast is shown and the activity stays open.
					if(chkcntn==0) 
					{
		        		   toastshow(getText(R.string.all_message11).toString());
					}
					else
					{
						
						  
		        // Each array has length chkcntn, the number of checked member rows, and keeps the
		        // order of the loops: group first, then row.
		        String[] sthidpos 	=hnid.toArray(new String[chkcntn]);
		        String[] sthigubun 	=hngubun.toArray(new String[chkcntn]);
		        String[] sthitelno 	=hntelno.toArray(new String[chkcntn]);
		        String[] sthidname 	=hnname.toArray(new String[chkcntn]);
		       	// The activity's own launching intent is reused as the result, so its existing
		       	// extras travel back along with these.
		       	Intent	sintent	=getIntent();
		       	sintent.putExtra("suser_id",sthidpos);
		       	sintent.putExtra("suser_name",sthidname);					
				sintent.putExtra("tel_no",sthitelno);			       	
				sintent.putExtra("gubun",sthigubun);
				sintent.putExtra("sugang_year",pbsugang_year);
				sintent.putExtra("sugang_semester",pbsugang_semester);
				sintent.putExtra("sugang_sub_code",pbsugang_sub_code);
				sintent.putExtra("sugang_sub_code2",pbsugang_sub_code2);
				sintent.putExtra("sugang_class",pbsugang_class);
				
		       	setResult(RESULT_OK,sintent);
		       	finish();	
					}		      			   		
          }
       });
       adchk=0;
        
    }
    
		/**
		 * Copies the first row of xid_log2 into Xidstory_main, decrypting the stored password with
		 * kisa.sdecrypt, and then starts the loader chosen by studentgubun: 0 and 2 take the
		 * server chain through deptgetps22, and any other value uses the local deptgetstudent.
		 */
		@Override
		public void onResume() 
		{
		  super.onResume();
		  SQLiteDatabase	db	= this.openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		  Cursor cr=db.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2",	null);
		  // On an empty table moveToFirst fails, getCount is 0, and the Xidstory_main fields keep
		  // their old values.
		  cr.moveToFirst();
		  int	id_chk	=	cr.getCount();
		  if( id_chk>0	) {
		      Xidstory_main.xidid=cr.getString(0);
		      try {
		    	  Xidstory_main.xidpass=new kisa().sdecrypt(cr.getString(1)); // kept encrypted by loginActivity
		      } catch (UnsupportedEncodingException e) {
		    	  e.printStackTrace();
		      }
		      Xidstory_main.xidname=cr.getString(2);
		      Xidstory_main.did = cr.getString(3);
		  }
		  cr.close();
		  db.close();
	      // The adapter is created before any loader runs because every loader binds m_adapter1
	      // once its data is ready.
	      m_adapter1 =new MyExpandableListAdapter(this);
	      maintext.setText(getText(R.string.nwrite_string8).toString());
	      if( Xidstory_main.studentgubun ==0)
	      {
	    	  deptgetps22();
	      } 
	      else if( Xidstory_main.studentgubun ==2)
	      {
	    	  deptgetps22();
	      }
	      else
	      {
	    	 deptgetstudent();
	      }
		}

		/**
		 * Builds the list from the local roll_book_subject table only, with one group per distinct
		 * sname and a single member per group. It runs synchronously and always returns 1.
		 */
		public int deptgetstudent() {
			SQLiteDatabase	db=this.openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
			// Grouping by sname yields one row per subject name; scode, spid and spname come from
			// one row of each group.
			Cursor cr=db.rawQuery("select scode,sname,spid,spname from roll_book_subject  group by sname ",	null);
			cr.moveToFirst();
			
			workgitname=new String[cr.getCount()];
			workgitcode=new String[cr.getCount()];
			workginame=new String[cr.getCount()][1];		
			workgicode=new String[cr.getCount()][1];
			workgitel=new String[cr.getCount()][1];
			workgigbn=new String[cr.getCount()][1];
		    if (cr.getCount()>0) {
		    	int chkcunt=0;
			    for (int	cnt =0;	cnt < cr.getCount() ;cnt++)  
		  	  {
		    	// The group label is the subject name followed by a fixed one-member count suffix,
		    	// because each group here holds exactly one member.
		    	workgitname[chkcunt]=cr.getString(1)+" (1\uba85)";
		    	workgitcode[chkcunt]=cr.getString(0);	
		    	
			    // Fresh arrays are made on each pass because the group slot keeps a reference to
			    // them; reusing one array would make every group show the last row's data.
			    workname=new String[2];
				workcode=new String[2];
				worktel=new String[2];
				workgbn=new String[2];
				workname[0]="전체";
				workcode[0]="0";
				worktel[0]="0";
				workgbn[0]="0";
			    // The member label is "spname - spid", and spid is used as both its id and its tel
			    // value.
			    workname[1]=cr.getString(3)+" - "+cr.getString(2);
			    workcode[1]=cr.getString(2);        	
			    worktel[1]=cr.getString(2);
				// An empty device kind keeps this row's checkbox visible.
				workgbn[1]="";
				workginame[chkcunt]=new String[2];
				workginame[chkcunt]=workname;
				workgicode[chkcunt]=new String[2];
				workgicode[chkcunt]=workcode;
				workgitel[chkcunt]=new String[2];
				workgitel[chkcunt]=worktel;
				workgigbn[chkcunt]=new String[2];
				workgigbn[chkcunt]=workgbn;
		        cr.moveToNext();
		        chkcunt++;
		  	  }
		    }
			// group, child and chkcode are swapped in before setAdapter so the adapter counts the
			// new arrays.
			group=workgitname;
			child=workginame;
			chkcode=workgicode;
			mylistview1.setAdapter(m_adapter1);
		    // New status array, so every group starts collapsed and groupStatus matches the new
		    // group count.
		    groupStatus = new int[group.length];
		    setListEvent();
			
			// New check table with every slot false, so no selection survives a reload.
			checkpv=new boolean[group.length][1000];
			 for(int	chkgi2=0; chkgi2<group.length;chkgi2++) {				
			  for(int	chklist2=0; chklist2<1000; chklist2++)
			  {
				 checkpv[chkgi2][chklist2]=false;
			  }
			}
			cr.close();
			db.close();
			return 1;
		} 

		/**
		 * Fetches the roll book user list through the main cookie store and builds one group per
		 * course from the "xidedu" response. It returns 0 without sending when get_internet
		 * reports no connection, and 1 once the request is queued.
		 */
		public int deptget() {

	    	// get_internet returns true when there is no connection.
	    	boolean sntn = get_internet();
	      if (sntn)
	      {
	    	  return 0;
	      }
			String url =getResources().getString(R.string.psurl) +"messagetargetlist" ;
			RequestParams params = new RequestParams();
			 // Calls onCreateDialog with this id, which creates dlgProgress; the success handler
			 // dismisses and removes it.
			 showDialog(DEFAULT_PROGRESS_BAR);
		      AsyncHttpClient	client = new AsyncHttpClient();
		      client.setCookieStore(Xidstory_main.myCookieStoremain);
			client.get(url, params, new AsyncHttpResponseHandler() {
			  
				@Override
			  public void onSuccess(int statusCode, Header[] headers, byte[]	responseBody) {
			    // called when response HTTP status is "200 OK"
				dlgProgress.dismiss();
				removeDialog(DEFAULT_PROGRESS_BAR);
				String	strResponse = "";
				// A null body leaves strResponse empty, and the toast below then reports the
				// problem.
				if (responseBody != null) {       
					try {
						strResponse=shinc.sdecrypt(new String(responseBody));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						}
					}
				if(strResponse.equals(""))
				{
					toastshow(getText(R.string.all_message1).toString());
				}

				// The decrypted body must be a JSON object with "xidedu.xmsg"; any parse error is
				// only printed.
				try {
					JSONObject myjson	   = new JSONObject(strResponse);
					JSONObject jobase=myjson.getJSONObject("xidedu");
					String	xmsg=	jobase.getString("xmsg");
					if(xmsg.equals("NoLogin")){
						// Opens the login screen at most once per 10 seconds across all handlers
						// through the shared Xidstory_main.logouttime. For example, a second
						// NoLogin 4000 ms after the first is ignored.
						if(System.currentTimeMillis()-Xidstory_main.logouttime>10*1000)
	                 {
	                      Xidstory_main.logouttime=System.currentTimeMillis();	
	          	       	Intent intent= new Intent(getApplicationContext(),loginActivity.class);
	                      intent.putExtra("mode","prelogin");
	                      startActivity(intent);
						}
	                }
					// Each rollbookuser entry becomes one group labelled with sugang_name and its
					// student count.
					if(xmsg.equals("Ok")){
	                JSONArray jarray  =  myjson.getJSONArray("rollbookuser");
					int jarr= jarray.length();
					workgitname=new String[jarr];
					workgitcode=new String[jarr];
					workginame=new String[jarr][1];		
					workgicode=new String[jarr][1];
					workgitel=new String[jarr][1];
					workgigbn=new String[jarr][1];
					Log.e("shin",Integer.toString(jarr));
	                for( int i=0; i<jarr; i++)
	                {
	                    JSONObject sugangInfo=jarray.getJSONObject(i).getJSONObject("sugangInfo");   
	                    JSONArray suarray=jarray.getJSONObject(i).getJSONArray("sugangStudentInfoList");
	                    int sui=suarray.length();
	                    Log.e("shin1",Integer.toString(sui));
	                    workgitname[i]=sugangInfo.getString("sugang_name")+" ("+Integer.toString(sui)+"명)";
	                    workgitcode[i]=sugangInfo.getString("sugang_code");
					    // Row 0 is the select-all row with "0" in every column; the students fill
					    // rows 1..sui.
					    workname=new String[sui+1];
						workcode=new String[sui+1];
						worktel=new String[sui+1];
						workgbn=new String[sui+1];
						workname[0]="전체";
						workcode[0]="0";
						worktel[0]="0";
						workgbn[0]="0";
	                    for( int j=0; j<sui; j++)
	                    {
			        	    workname[j+1]=suarray.getJSONObject(j).getString("sugang_student_name")+" - "+suarray.getJSONObject(j).getString("sugang_student_id");
			        	    workcode[j+1]=suarray.getJSONObject(j).getString("sugang_student_id");
			        	    worktel[j+1]=suarray.getJSONObject(j).getString("sugang_student_id");
							workgbn[j+1]="";
							}
						workginame[i]=new String[sui+1];
						workginame[i]=workname;
						workgicode[i]=new String[sui+1];
						workgicode[i]=workcode;
						workgitel[i]=new String[sui+1];
						workgitel[i]=worktel;
						workgigbn[i]=new String[sui+1];
						workgigbn[i]=workgbn;
					}
				group=workgitname;
				child=workginame;
				chkcode=workgicode;
				mylistview1.setAdapter(m_adapter1);
			    groupStatus = new int[group.length];
			    setListEvent();
				// The check table and group status are reset only after the new arrays are bound.
				checkpv=new boolean[group.length][1000];
				 for(int	chkgi=0; chkgi<group.length;chkgi++) {				
				  for(int	chklist=0; chklist<1000; chklist++)
				  {
					 checkpv[chkgi][chklist]=false;
				  }
	
				}
				}
				} catch (JSONException e) {
				  e.printStackTrace();
				}

				}
			  @Override
			  public void onFailure(int statusCode, Header[]	headers, byte[]	responseBody, Throwable error) {
	
			  }
			});
			return 1;
		} 
		 /**
		  * Fetches the user's own courses (en_m_my_sugang_info) and combines them with the pslist
		  * groups left by deptgetps22. It fills m_orders3 with one entry per group, in list order,
		  * so the OK button can return course details.
		  */
		 public void deptgetps()
		  {
			
			  String url =getResources().getString(R.string.psurl) +"en_m_my_sugang_info" ;
			  AsyncHttpClient	client = new AsyncHttpClient();
			  // Requests use the pscookiestore session, as in every other call in the deptgetps22
			  // chain.
			  client.setCookieStore(Xidstory_main.pscookiestore);			  
			  client.post(url,	null, new AsyncHttpResponseHandler() {
		        @Override
		          public void onFailure(int statusCode, Header[] headers, byte[]	responseBody, Throwable error) {
		            toastshow(getText(R.string.all_message1).toString());
		          }
		          @Override
		          public void onFinish() {
					  Log.e("shin","FINISH");
		          }
		          @Override
		          public void onSuccess(int statusCode, Header[] headers, byte[]	responseBody) {
		            // called when response HTTP status is "200 OK"
		              String 	strResponse = "";
		              if (responseBody != null) {       
		                  try {
		                      strResponse=shinc.sdecrypt(new String(responseBody));
		                  } catch (UnsupportedEncodingException e) {
		                      e.printStackTrace();
		                  }
		              }
		              if(strResponse.equals(""))
		              {
		                  toastshow(getText(R.string.all_message1).toString());
					      
		              }
		                
		              Log.e("ps3",strResponse);
		              // The response must hold "base.xmsg", and on "Ok" also
		              // "result.my_SuGang_Stu_List"; any missing key ends the handler through the
		              // JSONException log.
		              try {
		                  JSONObject json = new JSONObject(strResponse);
		                  JSONObject jobase=json.getJSONObject("base");
		                  String	xmsg=	jobase.getString("xmsg");
		                  if(xmsg.equals("NoLogin")){
	
		                  	if(System.currentTimeMillis()-Xidstory_main.logouttime>10*1000)
	                      {
		                  	Xidstory_main.logouttime=System.currentTimeMillis();	
	               	       	Intent intent= new Intent(getApplicationContext(),loginActivity.class);
	                      	intent.putExtra("mode","prelogin");
	                      	startActivity(intent);
		                  	}
	                  }
		                  if(xmsg.equals("Ok")) {
		              
		                		    int jarr=0;
		                	  		JSONObject jrusult =json.getJSONObject("result");
		                            JSONArray mypushs = jrusult.getJSONArray("my_SuGang_Stu_List");   // 내강좌
		                            jarr=mypushs.length();		                            
		                            
		                            // A new empty list, so entries from an earlier load never mix
		                            // with this one.
		                            m_orders3 = new ArrayList<My_SuGang_List>(1);
		        		            if ( m_orders3 != null ) {
		        		            	m_orders3.clear();
		        		            } 
		        		            
		        		            // Only the number of distinct pslist group names is needed
		        		            // here, to size the arrays: courses take indexes 0..jarr-1 and
		        		            // pslist groups follow. For example, 3 courses and 2 pslist
		        		            // groups give 5 groups.
		        		            SQLiteDatabase	db=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
									Cursor cr=db.rawQuery("select group_name,count(*) from pslist group by group_name",  null);
									cr.moveToFirst();
								    int jarr2=cr.getCount() ;									
									cr.close();
									db.close();

		                            workgitname=new String[jarr+	jarr2];
		            				workgitcode=new String[jarr+	jarr2];
		            				workginame=new String[jarr+	jarr2][1];		
		            				workgicode=new String[jarr+	jarr2][1];
		            				workgitel=new String[jarr+	jarr2][1];
		            				workgigbn=new String[jarr+	jarr2][1];
		            				for(int i=0; i<jarr; i++) 
		            				{
		            					// Entry i describes course group i; the OK button reads
		            					// its year, semester, sub codes and class.
		            					My_SuGang_List msl = new My_SuGang_List(mypushs.getJSONObject(i).getString("sugang_year"),mypushs.getJSONObject(i).getString("sugang_semester"),mypushs.getJSONObject(i).getString("sugang_sub_code"),mypushs.getJSONObject(i).getString("sugang_sub_name"),mypushs.getJSONObject(i).getString("sugang_class"),mypushs.getJSONObject(i).getString("sugang_user_id"),mypushs.getJSONObject(i).getString("sugang_user_name"),mypushs.getJSONObject(i).getString("sugang_sub_code2"),mypushs.getJSONObject(i).getString("row_count"),mypushs.getJSONObject(i).getString("gubun"),mypushs.getJSONObject(i).getString("row_number_1"));
		            			          
		            					 m_orders3.add(msl); 

		            					String sTmp1 = "";
		            					if (!mypushs.getJSONObject(i).getString("sugang_class").equals("NONE")) {
		            						sTmp1 = "";
		            						sTmp1 = mypushs.getJSONObject(i).getString("sugang_class");
		            						sTmp1 = getText(R.string.main_string1).toString();
		            					}
		            					
		            					// The header label is built from the course's sugang_class
		            					// inside parentheses.
		            					sTmp1 = " ( "+mypushs.getJSONObject(i).getString("sugang_class") +" ) ";
		            					
		            					// The group label is "sub name ( class ) -N" plus the
		            					// count suffix, where N is the size of studentList.
		            					JSONArray suarray=mypushs.getJSONObject(i).getJSONArray("studentList");
		            					int sui=suarray.length();
		            					workgitname[i]=mypushs.getJSONObject(i).getString("sugang_sub_name")+sTmp1+" -"+Integer.toString(sui)+"명";
		            					workgitcode[i]=mypushs.getJSONObject(i).getString("sugang_sub_code");
		            					workname=new String[sui+1];
		            					workcode=new String[sui+1];
		            					worktel=new String[sui+1];
		            					workgbn=new String[sui+1];
		            					workname[0]="전체";
		            					workcode[0]="0";
		            					worktel[0]="0";
		            					workgbn[0]="0";
		            					for(int j=0; j<sui; j++)
		            					{
		            						workname[j+1]=suarray.getJSONObject(j).getString("sugang_user_name")+" - "+suarray.getJSONObject(j).getString("sugang_user_id");
		            						workcode[j+1]=suarray.getJSONObject(j).getString("sugang_user_id");
		            						worktel[j+1]=suarray.getJSONObject(j).getString("sugang_user_id");
		            						// A missing device kind, or the text "null", becomes
		            						// "SMS", which hides the row's checkbox.
		            						if(	suarray.getJSONObject(j).getString("device_gubun")!=null  &&
													!suarray.getJSONObject(j).getString("device_gubun").equals("null")) {
		            							workgbn[j+1]=suarray.getJSONObject(j).getString("device_gubun");
		            						} else {
												workgbn[j+1] = "SMS";
											}
		            					}
		            					workginame[i]=new String[sui+1];
		            					workginame[i]=workname;
		            					workgicode[i]=new String[sui+1];
		            					workgicode[i]=workcode;
		            					workgitel[i]=new String[sui+1];
		            					workgitel[i]=worktel;
		            					workgigbn[i]=new String[sui+1];
		            					workgigbn[i]=workgbn;
		            				} 
		            				// Second pass over the same grouped query, this time reading
		            				// the members of each pslist group.
		            				SQLiteDatabase db2=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);					
		            				Cursor cr2=db2.rawQuery("select group_name,count(*) from pslist group by group_name",  null);
		            				cr2.moveToFirst();
		            				int jarr22=cr2.getCount();
		            				for(int i=0; i<jarr22; i++) 
		            				{
		            					// A blank placeholder keeps m_orders3 aligned with the
		            					// group index, so the OK loop's size check passes; its
		            					// fields are single spaces.
		            					My_SuGang_List msl = new My_SuGang_List(" "," "," "," "," "," "," "," "," "," "," ");  // 해당그룹(반) 명		            			          
		            					 m_orders3.add( msl );

		            					// select * returns pslist columns in table order: 0 sun, 1
		            					// group_name, 2 psid, 3 psgubun, 4 psname, 5 pstelno.
		            					Cursor cr3=db2.rawQuery("select * from pslist  where group_name=?",  	new String[] { cr2.getString(0) });
		            					cr3.moveToFirst();
		            					int jarr4=cr3.getCount();
		            					workgitname[i+	jarr]=cr2.getString(0)+" - "+Integer.toString(jarr4)+"명";
		            					workgitcode[i+	jarr]=cr2.getString(0);
		            					workname=new String[jarr4+1];
		            					workcode=new String[jarr4+1];
		            					worktel=new String[jarr4+1];
		            					workgbn=new String[jarr4+1];
		            					workname[0]="전체";
		            					workcode[0]="0";
		            					worktel[0]="0";
		            					workgbn[0]="0";
	
		            					for(int j=0; j<jarr4; j++)
		            					{
		            						// Rows with an empty psid are SMS contacts and use the
		            						// bare name with the phone as tel value. Id rows show
		            						// "name - id" and use the id as tel. For example, a
		            						// contact row with name and phone gets kind "SMS" and
		            						// no checkbox.
		            						if ( cr3.getString(2).equals("")) {
			            						workname[j+1]=cr3.getString(4);
				            					workcode[j+1]=cr3.getString(2);
				            					worktel[j+1]=cr3.getString(5);
				            					workgbn[j+1]=cr3.getString(3);
		            						} else {
			            						workname[j+1]=cr3.getString(4)+" - "+cr3.getString(2);
				            					workcode[j+1]=cr3.getString(2);
				            					worktel[j+1]=cr3.getString(2);
				            					workgbn[j+1]=cr3.getString(3);
		            						}

		            						cr3.moveToNext();	
		            					}
		            					cr3.close();
		            					workginame[i+	jarr]=new String[jarr4+1];
		            					workginame[i+	jarr]=workname;
		            					workgicode[i+	jarr]=new String[jarr4+1];
		            					workgicode[i+	jarr]=workcode;
		            					workgitel[i+	jarr]=new String[jarr4+1];
		            					workgitel[i+	jarr]=worktel;
		            					workgigbn[i+	jarr]=new String[jarr4+1];
		            					workgigbn[i+	jarr]=workgbn;
		            					cr2.moveToNext();
		            				}
		            				cr2.close();
		            				db2.close();
		        		    	// Course groups come first, then the pslist groups, in the order
		        		    	// of the GROUP BY query.
		        		    	group=workgitname;
		        				child=workginame;
		        				chkcode=workgicode;
		        				mylistview1.setAdapter(m_adapter1);      
		        			    groupStatus = new int[group.length];
		        			    setListEvent();
		        				
		        				checkpv=new boolean[group.length][1000];
		       					 for(int	chkgi2=0; chkgi2<group.length;chkgi2++) {				
		       						  for(int	chklist2=0; chklist2<1000; chklist2++)
		       						  {
		       							 checkpv[chkgi2][chklist2]=false;
		       						  }
		       						}
		                  }
		              } catch (JSONException e) {
		                  Log.e( "shin", e.getMessage());
		              }
		          }
	
			  }); 
			  
		  }

		/**
		 * Starts the server chain. It rebuilds the pslist table empty, then fetches the user's
		 * address groups and stores each group's ids and SMS contacts in it. The next step depends
		 * on the result: deptgetps33 fills in names for stored ids, while an empty list goes
		 * straight to deptgetps2 or deptgetps according to studentgubun.
		 */
		public void deptgetps22() {
			//db 설정

			SQLiteDatabase db0=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
			// The table is dropped every time, so pslist only ever holds rows from the current
			// load.
			db0.execSQL("drop table if exists pslist");
			db0.execSQL("create table if not exists pslist"+
					"(sun INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"group_name TEXT,"+
					"psid TEXT," +
					"psgubun TEXT," +
					"psname TEXT," +
					"pstelno TEXT);");
			db0.close();

			// The post has no parameters; the session comes from pscookiestore.
			String url =getResources().getString(R.string.psurl) +"en_m_my_address_with_sms_all_list" ;
			AsyncHttpClient	client = new AsyncHttpClient();
			client.setCookieStore(Xidstory_main.pscookiestore);
			client.post(url,	null, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[]	responseBody, Throwable error) {
					toastshow(getText(R.string.all_message1).toString());
				}
				@Override
				public void onFinish() {
					Log.e("shin","FINISH");
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[]	responseBody) {
					// called when response HTTP status is "200 OK"
					String 	strResponse = "";
					if (responseBody != null) {
						try {
							strResponse=shinc.sdecrypt(new String(responseBody));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					if(strResponse.equals(""))
					{
						toastshow(getText(R.string.all_message1).toString());

					}

					Log.e("ps3",strResponse);
					try {
						JSONObject json = new JSONObject(strResponse);
						JSONObject jobase=json.getJSONObject("base");
						String	xmsg=	jobase.getString("xmsg");
						if(xmsg.equals("NoLogin")){

							if(System.currentTimeMillis()-Xidstory_main.logouttime>10*1000)
							{
								Xidstory_main.logouttime=System.currentTimeMillis();
								Intent intent= new Intent(getApplicationContext(),loginActivity.class);
								intent.putExtra("mode","prelogin");
								startActivity(intent);
							}
						}
						if(xmsg.equals("Ok")) {

							// Collects every id inserted below so deptgetps33 can look up their
							// names and device kinds.
							JSONArray		main_ja			=	new JSONArray	();
							int jarr=0;
							JSONObject jrusult =json.getJSONObject("result");
							JSONArray mypushs = jrusult.getJSONArray("ps_user_addr_smsList");
							jarr=mypushs.length();

							// When no address groups come back, pslist stays empty and the chain
							// skips the name lookup.
							if ( jarr > 0 ) {
								String psgroup_name = "";
								String psgroup_psid = "";

								SQLiteDatabase db1 = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
								for(int i=0; i<jarr; i++)
								{
									psgroup_name = mypushs.getJSONObject(i).getString("group_name");
									JSONObject addr_detail = mypushs.getJSONObject(i).getJSONObject("addr_detail");

									JSONArray id_list = addr_detail.getJSONArray("id_list");

									JSONArray sms_list = addr_detail.getJSONArray("sms_list");
									// Id rows get blank name, kind and phone; deptgetps33 fills in
									// the name and kind later by matching psid.
									for(int j=0; j<id_list.length(); j++){
										psgroup_psid = id_list.getString(j);
										String query="insert into pslist(group_name,psid,psname,psgubun,pstelno) values(?,?,'','','');";
										db1.execSQL(query, new Object[] { psgroup_name, psgroup_psid });
										main_ja.put(psgroup_psid);
									}

									// SMS contact rows have an empty psid, kind "SMS", and the
									// contact's name and phone.
									for(int k=0; k<sms_list.length(); k++){
										String query="insert into pslist(group_name,psid,psname,psgubun,pstelno) values(?,'',?,'SMS',?);";
										db1.execSQL(query, new Object[] { psgroup_name, sms_list.getJSONObject(k).getString("name"), sms_list.getJSONObject(k).getString("phone") });
									}

								}
								db1.close();

								// The request body is {"intValue":"0","strList":[ids...]},
								// encrypted with shinc.sencrypt and sent as en_key.
								JSONObject	main_jo			=	new JSONObject	();
								try {
									main_jo.put("intValue",	"0");
									main_jo.put("strList",		main_ja);
								} catch (JSONException e)		{e.printStackTrace();}

								String	encAcc	= "";
								try {
									// If encryption throws, encAcc stays empty and is still sent.
									encAcc	=	shinc.sencrypt(main_jo.toString());
								} catch (UnsupportedEncodingException e)		{e.printStackTrace();}

								deptgetps33(encAcc);
							} else {
								// With studentgubun 0 the next step is the organization list
								// (deptgetps2); with 2 it is the course list (deptgetps). Other
								// values stop the chain with the list unchanged.
								if(Xidstory_main.studentgubun ==0)
								{
									deptgetps2();
								}
								else  if(Xidstory_main.studentgubun ==2)
								{
									deptgetps();
			                  	}
							}
						}
					} catch (JSONException e) {
						Log.e( "shin", e.getMessage());
					}
				}

			});

		}



	    /**
	     * Posts the encrypted id list from deptgetps22 to en_m_organization_detail_list and writes
	     * each returned user's name and device kind into the matching pslist rows. It then moves
	     * on to deptgetps2 or deptgetps under the same studentgubun rule.
	     */
	    public void deptgetps33(String strData) {
	        String url =getResources().getString(R.string.psurl) +"en_m_organization_detail_list" ;
	        AsyncHttpClient	client = new AsyncHttpClient();
	        client.setCookieStore(Xidstory_main.pscookiestore);
	        RequestParams	params = new RequestParams();
	        params.put("en_key",		strData);
	        client.post(url,	params, new AsyncHttpResponseHandler() {
	          @Override
	            public void onFailure(int statusCode, Header[] headers, byte[]	responseBody, Throwable error) {
	        	  toastshow(getText(R.string.all_message1).toString());
	          }
	          @Override
	          public void onFinish() {
				  Log.e("shin","FINISH");
	          }
	          @Override
	          public void onSuccess(int statusCode, Header[] headers, byte[]	responseBody) {
	            // called when response HTTP status is "200 OK"
	              String 	strResponse = "";
	              if (responseBody != null) {       
	                  try {
	                      strResponse=shinc.sdecrypt(new String(responseBody));
	                  } catch (UnsupportedEncodingException e) {
	                      e.printStackTrace();
	                  }
	              }
	              if(strResponse.equals(""))
	              {
	            	  toastshow(getText(R.string.all_message1).toString());
				      
	              }
	                
	              Log.e("ps3",strResponse);
	              try {
	                  JSONObject json = new JSONObject(strResponse);
	                  JSONObject jobase=json.getJSONObject("base");
	                  String	xmsg=	jobase.getString("xmsg");
	                  if(xmsg.equals("NoLogin")){

	                  	if(System.currentTimeMillis()-Xidstory_main.logouttime>10*1000)
                      {
	                  	Xidstory_main.logouttime=System.currentTimeMillis();
               	       	Intent intent= new Intent(getApplicationContext(),loginActivity.class);
                      	intent.putExtra("mode","prelogin");
                      	startActivity(intent);
	                  	}
	                  }
	                  if(xmsg.equals("Ok")) {
	              
	                		    int jarr=0;
	                	  		JSONObject jrusult =json.getJSONObject("result");
	                            // One entry per user id, carrying sugang_student_id,
	                            // sugang_student_name and an optional device_Info object.
	                            JSONArray mypushs = jrusult.getJSONArray("push_Target_User_IdAndNameList");
	                            jarr=mypushs.length();
	                            
	                            SQLiteDatabase db1=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
	                            
	                            // Runs exactly once.
	                            for(int i=0; i<1; i++) 
	        				    {
	              	              for(int j=0; j<jarr; j++)
	              	              {
	            	        	    String psgroup_psid = mypushs.getJSONObject(j).getString("sugang_student_id");	            					    			
	        					    String	gubun	= "SMS";
	        					    
	        					    // A missing device_Info, or the text "null", leaves the kind
	        					    // as "SMS".
	        					    if( mypushs.getJSONObject(j).getString("device_Info")!=null
	        					    		&& !mypushs.getJSONObject(j).getString("device_Info").equals("null") ) {
	        					    	JSONObject device_Info = mypushs.getJSONObject(j).getJSONObject("device_Info");  
	        					    	gubun=device_Info.getString("device_gubun");
	        					    }
	            					
	            					// Matches by psid, so an id stored in several groups is
	            					// updated in every one of them. SMS rows have an empty psid
	            					// and are left alone unless a returned id is itself empty.
	            					String query="update  pslist set psname=?,psgubun=? where psid=?";
	
	                                db1.execSQL(query, new Object[] { mypushs.getJSONObject(j).getString("sugang_student_name"), gubun, psgroup_psid });
	              	              }
	              	            }
	                            	db1.close(); 
	            			    // Continues the chain only after the database is closed, so the
	            			    // next step reads the updated names.
	            			    if(Xidstory_main.studentgubun ==0)
	                            {
	            			    	deptgetps2();
	                            }
	            		    	else  if(Xidstory_main.studentgubun ==2)
		            			    {
	            		    		deptgetps();
	            		    	}
	            		   
	                  }
	              } catch (JSONException e) {
	                  Log.e( "shin", e.getMessage());
	              }
	          }

	        }); 
	        
	    }

		/**
		 * Asks en_m_organization_map_list for the members of the user's organization, described by
		 * the Xidstory_main org fields. It passes their ids, minus the user's own, to deptgetps3.
		 */
		public void deptgetps2() {
	    	String url =getResources().getString(R.string.psurl) +"en_m_organization_map_list" ;
			// The request body is {"kind":"1","push_OrganizationList":[{organization_code,
			// org_gubun, org_status, org_grade, org_class}]}, encrypted into en_key.
			JSONObject jObject = new JSONObject();
			JSONArray jarray = new JSONArray();
			JSONObject jObj = new JSONObject();
			JSONObject jObj2 = new JSONObject();
			try {
				jObj2.put("organization_code",Xidstory_main.organization_code);
				jObj2.put("org_gubun",Xidstory_main.org_gubun);
				jObj2.put("org_status",Xidstory_main.org_status);
				jObj2.put("org_grade",Xidstory_main.org_grade);
				jObj2.put("org_class",Xidstory_main.org_class);
				jarray.put(jObj2);
			} catch (JSONException e) {e.printStackTrace();}
			try {
				jObject.put("kind","1");
				jObject.put("push_OrganizationList",	jarray);
			} catch (JSONException e) {e.printStackTrace();}
			Log.e("보낸값",jObject.toString());

			String	encAcc	= "";
			try {
				encAcc	=	shinc.sencrypt(jObject.toString());
			} catch (UnsupportedEncodingException e)		{e.printStackTrace();}

			RequestParams params	= new RequestParams();
			params.put("en_key",		encAcc);

			AsyncHttpClient	client = new AsyncHttpClient();
			client.setCookieStore(Xidstory_main.pscookiestore);
			client.post(url,	params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[]	responseBody, Throwable error) {
					toastshow(getText(R.string.all_message1).toString());
				}
				@Override
				public void onFinish() {
					Log.e("shin","FINISH");
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[]	responseBody) {
					// called when response HTTP status is "200 OK"
					String 	strResponse = "";
					if (responseBody != null) {
						try {
							strResponse=shinc.sdecrypt(new String(responseBody));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					if(strResponse.equals(""))
					{
						toastshow(getText(R.string.all_message1).toString());

					}

					Log.e("ps3",strResponse);
					try {
						JSONObject json = new JSONObject(strResponse);
						JSONObject jobase=json.getJSONObject("base");
						String	xmsg=	jobase.getString("xmsg");
						if(xmsg.equals("NoLogin")){

							if(System.currentTimeMillis()-Xidstory_main.logouttime>10*1000)
							{
								Xidstory_main.logouttime=System.currentTimeMillis();
								Intent intent= new Intent(getApplicationContext(),loginActivity.class);
								intent.putExtra("mode","prelogin");
								startActivity(intent);
							}
						}
						if(xmsg.equals("Ok")) {

							JSONObject jrusult =json.getJSONObject("result");
							JSONObject user_Push_Organization_Wrap = jrusult.getJSONObject("user_Push_Organization_Wrap");
							JSONArray push_OrganizationList = user_Push_Organization_Wrap.getJSONArray("push_OrganizationList");
							// Only the first organization in the reply is used; an empty list ends
							// the chain and the list view keeps its previous contents.
							if(push_OrganizationList.length()>0)
							{
								JSONObject push_OrganizationList_0 = push_OrganizationList.getJSONObject(0);
								JSONArray push_Target_User_IdAndNameList = push_OrganizationList_0.getJSONArray("push_Target_User_IdAndNameList");
								int jarr_name=push_Target_User_IdAndNameList.length();
								JSONArray sttt = new JSONArray();
								for (int xi = 0 ; xi < jarr_name; xi ++) {
									// The logged-in user's own ps_id is left out. For example, a
									// reply with 5 ids that includes xidid sends 4.
									if(!Xidstory_main.xidid.equals(push_Target_User_IdAndNameList.getJSONObject(xi).getString("ps_id"))) {
										sttt.put(push_Target_User_IdAndNameList.getJSONObject(xi).getString("ps_id"));
									}
								}
								JSONObject	main_jo			=	new JSONObject	();
								try {
									main_jo.put("intValue",	"0");
									main_jo.put("strList",		sttt);
								} catch (JSONException e)		{e.printStackTrace();}

								String	encAcc	= "";
								try {
									encAcc	=	shinc.sencrypt(main_jo.toString());
								} catch (UnsupportedEncodingException e)		{e.printStackTrace();}
								// The filtered ids go to deptgetps3 in the same encrypted strList
								// form used by deptgetps22.
								deptgetps3(encAcc);
							}
						}
					} catch (JSONException e) {
						Log.e( "shin", e.getMessage());
					}
				}

			});

		}

		/**
		 * Fetches names and device kinds for the organization member ids and builds the final
		 * list. Group 0 is the whole organization, followed by one group per pslist group name. It
		 * ends like the other loaders, binding the adapter and resetting checkpv.
		 */
		public void deptgetps3(String strData) {
			String url =getResources().getString(R.string.psurl) +"en_m_organization_detail_list" ;
			AsyncHttpClient	client = new AsyncHttpClient();
			client.setCookieStore(Xidstory_main.pscookiestore);
			RequestParams	params = new RequestParams();
			params.put("en_key",		strData);
			client.post(url,	params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[]	responseBody, Throwable error) {
					toastshow(getText(R.string.all_message1).toString());
				}
				@Override
				public void onFinish() {
					Log.e("shin","FINISH");
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[]	responseBody) {
					// called when response HTTP status is "200 OK"
					String 	strResponse = "";
					if (responseBody != null) {
						try {
							strResponse=shinc.sdecrypt(new String(responseBody));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					if(strResponse.equals(""))
					{
						toastshow(getText(R.string.all_message1).toString());

					}

					Log.e("ps3",strResponse);
					try {
						JSONObject json = new JSONObject(strResponse);
						JSONObject jobase=json.getJSONObject("base");
						String	xmsg=	jobase.getString("xmsg");
						if(xmsg.equals("NoLogin")){

							if(System.currentTimeMillis()-Xidstory_main.logouttime>10*1000)
							{
								Xidstory_main.logouttime=System.currentTimeMillis();
								Intent intent= new Intent(getApplicationContext(),loginActivity.class);
								intent.putExtra("mode","prelogin");
								startActivity(intent);
							}
						}
						if(xmsg.equals("Ok")) {

							int jarr=0;
							JSONObject jrusult =json.getJSONObject("result");
							JSONArray mypushs = jrusult.getJSONArray("push_Target_User_IdAndNameList");
							jarr=mypushs.length();

							// m_orders3 gets one blank placeholder per group, so the OK button
							// returns single-space sugang fields on this path.
							m_orders3 = new ArrayList<My_SuGang_List>(1);
							if ( m_orders3 != null ) {
								m_orders3.clear();
							}

							SQLiteDatabase	db=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
							Cursor cr=db.rawQuery("select group_name,count(*) from pslist group by group_name",  null);
							cr.moveToFirst();
							int jarr2=cr.getCount() ;
							cr.close();
							db.close();

							// One slot for the organization group plus one per distinct pslist
							// group; for example, 2 pslist groups give 3 groups.
							workgitname=new String[1+	jarr2];
							workgitcode=new String[1+	jarr2];
							workginame=new String[1+	jarr2][1];
							workgicode=new String[1+	jarr2][1];
							workgitel=new String[1+	jarr2][1];
							workgigbn=new String[1+	jarr2][1];

							// Runs once and builds group 0 from every returned member.
							for(int i=0; i<1; i++)
							{
								My_SuGang_List msl = new My_SuGang_List(" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");  // 해당그룹(반) 명
								m_orders3.add( msl );
								// Label is organization_name, " - ", and the member count plus the
								// count suffix.
								workgitname[i]=Xidstory_main.organization_name+" - "+Integer.toString(jarr)+"명";
								workgitcode[i]=Xidstory_main.organization_code;
								workname=new String[jarr+1];
								workcode=new String[jarr+1];
								worktel=new String[jarr+1];
								workgbn=new String[jarr+1];
								workname[0]="전체";
								workcode[0]="0";
								worktel[0]="0";
								workgbn[0]="0";
								for(int j=0; j<jarr; j++)
								{
									workname[j+1]=mypushs.getJSONObject(j).getString("sugang_student_name")+" - "+mypushs.getJSONObject(j).getString("sugang_student_id");
									workcode[j+1]=mypushs.getJSONObject(j).getString("sugang_student_id");
									worktel[j+1]=mypushs.getJSONObject(j).getString("sugang_student_id");
									if(	mypushs.getJSONObject(j).getString("device_Info")!=null
											&&	!mypushs.getJSONObject(j).getString("device_Info").equals("null") ) {
										JSONObject device_Info = mypushs.getJSONObject(j).getJSONObject("device_Info");
										workgbn[j+1]=device_Info.getString("device_gubun");
									} else {
										workgbn[j+1] = "SMS";
									}
								}
								workginame[i]=new String[jarr+1];
								workginame[i]=workname;
								workgicode[i]=new String[jarr+1];
								workgicode[i]=workcode;
								workgitel[i]=new String[jarr+1];
								workgitel[i]=worktel;
								workgigbn[i]=new String[jarr+1];
								workgigbn[i]=workgbn;
							}
							// Same pslist merge as in deptgetps, except that the groups start at
							// index 1 instead of after the course groups.
							SQLiteDatabase db2=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
							Cursor cr2=db2.rawQuery("select group_name,count(*) from pslist group by group_name",  null);
							cr2.moveToFirst();
							int jarr22=cr2.getCount();
							for(int i=0; i<jarr22; i++)
							{
								My_SuGang_List msl = new My_SuGang_List(" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");  // 해당그룹(반) 명
								m_orders3.add( msl );

								// Column indexes follow the pslist layout: 2 psid, 3 psgubun, 4
								// psname, 5 pstelno.
								Cursor cr3=db2.rawQuery("select * from pslist  where group_name=?",  	new String[] { cr2.getString(0) });
								cr3.moveToFirst();
								int jarr4=cr3.getCount();
								workgitname[i+	1]=cr2.getString(0)+" - "+Integer.toString(jarr4)+"명";
								workgitcode[i+	1]=cr2.getString(0);
								workname=new String[jarr4+1];
								workcode=new String[jarr4+1];
								worktel=new String[jarr4+1];
								workgbn=new String[jarr4+1];
								workname[0]="전체";
								workcode[0]="0";
								worktel[0]="0";
								workgbn[0]="0";

								for(int j=0; j<jarr4; j++)
								{
									// An empty psid marks an SMS contact, whose tel value is
									// pstelno; id rows use the psid as tel.
									if ( cr3.getString(2).equals("")) {
										workname[j+1]=cr3.getString(4);
										workcode[j+1]=cr3.getString(2);
										worktel[j+1]=cr3.getString(5);
										workgbn[j+1]=cr3.getString(3);
									} else {
										workname[j+1]=cr3.getString(4)+" - "+cr3.getString(2);
										workcode[j+1]=cr3.getString(2);
										worktel[j+1]=cr3.getString(2);
										workgbn[j+1]=cr3.getString(3);
									}

									cr3.moveToNext();
								}
								cr3.close();
								workginame[i+	1]=new String[jarr4+1];
								workginame[i+	1]=workname;
								workgicode[i+	1]=new String[jarr4+1];
								workgicode[i+	1]=workcode;
								workgitel[i+	1]=new String[jarr4+1];
								workgitel[i+	1]=worktel;
								workgigbn[i+	1]=new String[jarr4+1];
								workgigbn[i+	1]=workgbn;
								cr2.moveToNext();
							}
							cr2.close();
							db2.close();
							// The new arrays replace the old ones only after they are fully built,
							// just before the adapter is bound.
							group=workgitname;
							child=workginame;
							chkcode=workgicode;
							mylistview1.setAdapter(m_adapter1);
							groupStatus = new int[group.length];
							setListEvent();

							checkpv=new boolean[group.length][1000];
							for(int	chkgi2=0; chkgi2<group.length;chkgi2++) {
								for(int	chklist2=0; chklist2<1000; chklist2++)
								{
									checkpv[chkgi2][chklist2]=false;
								}
							}
						}
					} catch (JSONException e) {
						Log.e( "shin", e.getMessage());
					}
				}

			});

		}
		
		 /**
		  * Keeps groupStatus in step with expand and collapse so getGroupView can draw the
		  * matching arrow. It is registered again after each reload, replacing the earlier
		  * listeners.
		  */
		 private void setListEvent() {
				mylistview1
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	
					@Override
					public void onGroupExpand(int groupPosition) {

							// groupPosition indexes the current groupStatus, which each loader
							// sizes to group.length.
							if (groupStatus != null)
								groupStatus[groupPosition] = 1;
							
					}
				});
				mylistview1
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
	
					@Override
					public void onGroupCollapse(int groupPosition)
					{
							if (groupStatus != null)
								groupStatus[groupPosition] = 0;
					}
				});
			}

	
	    /**
	     * Returns true when there is no usable connection, showing a toast in that case, and false
	     * otherwise. If mobile info is missing, only Wi-Fi is checked. Any exception along the way
	     * counts as connected.
	     */
	    public boolean get_internet() {
		    try {
			    ConnectivityManager mConnService = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			    // Mobile info exists: the result is offline only when neither mobile nor Wi-Fi is
			    // in CONNECTED state.
			    if( mConnService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && mConnService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null){
				
				    if( mConnService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED &&
				    	mConnService.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED){
					    toastshow(getText(R.string.chmsg_str4).toString());
					    return true;		
				    } else {
					    return false;	
				    }
			    } else {
				
				    // No mobile network info (for example, a Wi-Fi-only device): the result
				    // depends on Wi-Fi alone.
				    if( mConnService.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ){
					    return false;
				    } else {
					    toastshow(getText(R.string.chmsg_str4).toString());
					    return true;	
				    }
			    }
		    } catch (Exception e) {
			    // Errors report "connected", so callers go on and send the request.
			    return false;
		    }
		    
	    }
	    /**
	     * Builds the spinner dialog requested through showDialog(DEFAULT_PROGRESS_BAR) and stores
	     * it in dlgProgress so the response handler can dismiss it.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) {
			switch (id) {
			case DEFAULT_PROGRESS_BAR: {
				dlgProgress = new ProgressDialog(this);
				dlgProgress.setMessage(getText(R.string.all_message3).toString());
				dlgProgress.setIndeterminate(true);
				dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Cancelable, so the user can close the spinner before the response arrives.
				dlgProgress.setCancelable(true);
	
				return dlgProgress;
			}
			default:
				return super.onCreateDialog(id);
			}
		}
		
		/**
		 * Serves the static group and child arrays to the ExpandableListView and keeps each row's
		 * checkbox in step with checkpv. It reads the static fields directly, so a loader only has
		 * to swap the arrays and call setAdapter or notifyDataSetChanged.
		 */
		class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
	 		Context	ctx;
	
	  		public MyExpandableListAdapter(Context	ctx) {
	  			this.ctx=ctx;
	  		}
	
	  		/**
	  		 * Returns the row's display label from child.
	  		 */
	  		public Object getChild(int groupPosition, int	childPosition) {
	  			return	hnoticesearch.child[groupPosition][childPosition];
	  		}
	
	  		/**
	  		 * Positions serve as ids, which hasStableIds reports as stable.
	  		 */
	  		public long getChildId(int	groupPosition, int childPosition) {
	  			return	childPosition;
	  		}
	
	  		public int getChildrenCount(int groupPosition) {
	  			return	hnoticesearch.child[groupPosition].length;
	  		}
	
	  		public Object getGroup(int groupPosition) {
	  			return	hnoticesearch.group[groupPosition];
	  		}
	
	  		/**
	  		 * Reads the current group array on each call, so the count changes once a loader swaps
	  		 * it.
	  		 */
	  		public int getGroupCount() {
	  			return	hnoticesearch.group.length;
	  		}
	
	  		public long getGroupId(int	groupPosition) {
	  			return	groupPosition;
	  		}
	
	  		public boolean hasStableIds() {
	  			return	true;
	  		}

			/**
			 * Inflates the given layout when there is no view to reuse; the getters below inflate
			 * their layouts inline instead of calling it.
			 */
			public View getConvertView(View	convertview,int	layout) {
					if (convertview	==null) {
				 		LayoutInflater inflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertview=inflater.inflate(layout,null);
					}
							return	convertview;
					}
			/**
			 * Reuses convertView when possible, then sets the label and chooses the arrow image
			 * from groupStatus.
			 */
			public View getGroupView(int	groupPosition, boolean	isExpanded, View convertView, 
					ViewGroup parent) {
	  			 
		 		if (convertView	==null) {
		 			LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 			convertView= inflater.inflate(R.layout.worksearchgitem2, null);
				}
				TextView groupname = (TextView) convertView.findViewById(R.id.groupname);
				ImageView pv = (ImageView) convertView.findViewById(R.id.pv);
					// groupStatus must be at least group.length long, which every loader ensures
					// before binding.
					if (groupStatus[groupPosition] == 1) {
						pv.setImageResource(R.drawable.peo_ar_up);
					}
					else
					{
						pv.setImageResource(R.drawable.peo_ar_down);
					}
				groupname.setText(group[groupPosition]);
				return convertView;
			}
	  		/**
	  		 * Binds one row. The person icon and checkbox depend on the device kind, row 0 gets
	  		 * the group icon and grey background, and the click listener below updates checkpv.
	  		 */
	  		@Override
	  		public View getChildView(int	gno, int cno, boolean	z, View	view, ViewGroup vg) {

	 		if (view ==	null) {
	 			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	 			view= inflater.inflate(R.layout.worksearchitem2,	null);	
			}
	 			LinearLayout mainline =(LinearLayout)view.findViewById(R.id.mainline);
	  			TextView title=(TextView)view.findViewById(R.id.sname);
	  			CheckBox chkbcontent	= (CheckBox)	view.findViewById(R.id.secheck);  	
				ImageView pv = (ImageView)view.findViewById(R.id.pv);
			// The three icons are decoded from resources on every bind.
			Bitmap	manp =	BitmapFactory.decodeResource(getResources(),R.drawable.manp);
			Bitmap	mans =	BitmapFactory.decodeResource(getResources(),R.drawable.mans);
			Bitmap	peopl =	BitmapFactory.decodeResource(getResources(),R.drawable.peo_allicon);

				// Logs the label and device kind of every bound row.
				Log.e("name",workginame[gno][cno]);
				Log.e("gubun",workgigbn[gno][cno]);
			// SMS-only members get no checkbox
			if(	workgigbn[gno][cno]!=null &&
					workgigbn[gno][cno].equals("SMS") ||
					workgigbn[gno][cno].equals("null")	) {
				pv.setImageBitmap(mans);
				// GONE keeps no room for the box. Both branches must set it on every bind, because
				// a recycled row keeps its last visibility.
				chkbcontent.setVisibility(View.GONE);				
			}	else {
				pv.setImageBitmap(manp);
				chkbcontent.setVisibility(View.VISIBLE);		
			}	
			// Row 0 always shows the group icon, whatever its device kind.
			if(cno==0) pv.setImageBitmap(peopl);
  			// An OnClickListener only fires on user taps, so the setChecked call further down can
  			// restore the stored state without triggering it.
  			chkbcontent.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v)
  				{
	  						if(chkbcontent.isChecked()) {
	  							checkpv[gno][cno]=true;
	  							// Checking a member row unchecks the select-all row.
	  							// notifyDataSetChanged redraws row 0 so its box matches checkpv.
	  							if(cno>0)
			  						{
		  							checkpv[gno][0]=false;
		  							m_adapter1.notifyDataSetChanged();
			  						}
	  							// Checking row 0 marks every member row whose kind is neither
	  							// "SMS" nor "null". SMS rows stay unchecked because they have no
	  							// visible box. For example, in a group with kinds [0, a, SMS, b],
	  							// rows 1 and 3 become checked.
	  							if(cno==0)
		  						{	  								
	  								for(int	reseti=1; reseti< workgigbn[gno].length; reseti++)
			  						{
	  									if(	(workgigbn[gno][reseti]==null || !workgigbn[gno][reseti].equals("SMS") )&&
												!workgigbn[gno][reseti].equals("null"))
	  										checkpv[gno][reseti]=	true;
			  						}
	  								m_adapter1.notifyDataSetChanged();
		  						}
	  						} else {
		  						// Unchecking a member row also clears the select-all row, leaving
		  						// the other members as they were.
		  						checkpv[gno][cno]=false;
		  						if(cno>0)
		  						{
		  							checkpv[gno][0]=false;
		  							m_adapter1.notifyDataSetChanged();
		  						}
		  						// Unchecking row 0 clears all 1000 slots of the group, which
		  						// unchecks every member.
		  						if(cno==0)
		  						{
		  							for(int	reseti=0;	reseti<1000;reseti++)
		  							{
		  								checkpv[gno][reseti]=false;
		  							}
		   							m_adapter1.notifyDataSetChanged();
		  						}
	  						}
  			}	
  			});
  			// The select-all row stands out with a grey background and blue text; member rows are
  			// white with black text. Both branches run on every bind because rows are recycled.
  			if(cno==0)
  			{
  				mainline.setBackgroundColor(Color.parseColor("#E7E7E7"));
  			title.setTextColor(Color.BLUE);
  			} else {
  				mainline.setBackgroundColor(Color.parseColor("#FFFFFF"));
  				title.setTextColor(Color.BLACK);
  			}
  			// Restores the stored state, so recycled views never show another row's check.
  			chkbcontent.setChecked(checkpv[gno][cno]);        			       	
			title.setText(child[gno][cno]);
	  			
	  			return view;
	  		}
	  		public boolean isChildSelectable(int	gno, int	cno) {
	  			return	true;
	  		}

		}
		/**
		 * Holder classes that none of the adapters here use.
		 */
		class ChildHolder {
		 TextView title;
		}
		class GroupHolder{
		  ImageView img;
		  TextView title;
		}
	    /**
	     * Empty listener; taps on children are handled by each row's checkbox instead.
	     */
	    private AdapterView.OnItemClickListener	mItemClickListener	= new
	    AdapterView.OnItemClickListener()
	    {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View	v, int position, long id)
	            {
	            }
	    };

	    /**
	     * Flat list adapter over Sitem with its own checked array, one flag per item, sized when
	     * the adapter is built. Adding items later leaves them without flags, so an index past the
	     * original size fails.
	     */
	    private class subitemAdapter extends ArrayAdapter<Sitem> {

	    	private ArrayList<Sitem> items;
	    	/**
	    	 * Checked flags by position, all false at start.
	    	 */
	    	private	boolean[] isCheckedConfrim;

	    	public	subitemAdapter(Context context, int	resourceId,
	    			ArrayList<Sitem>	items) {
	    		super(context,	resourceId, items);
	    		this.items	= items;
	    		// The array is sized from the list as it is at construction.
	    		isCheckedConfrim=new	boolean[items.size()];
	    	}

	    	@Override
	    	public	View getView(int position, View	convertView, ViewGroup parent)	{
	    		View view = convertView;
	    		if (view == null)	{
	    			LayoutInflater vi	= (LayoutInflater)	getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			view	= vi.inflate(R.layout.worksearchitem,	null);
	    		}
	    		Sitem item	=	items.get(position);
	    		if (item != null) {

	    			TextView title			=	(TextView)	view.findViewById(R.id.sname);
	    			CheckBox chkb=(CheckBox)view.findViewById(R.id.secheck);
	    			// The checkbox is only a display: it can't be clicked or focused, and its
	    			// state comes from isCheckedConfrim.
	    			chkb.setClickable(false);
	    			chkb.setFocusable(false);
	    			chkb.setChecked(isCheckedConfrim[position]);
	    			if(title !=null)  {  					
	    				// Names that match one of the listed labels are shown flush left; every
	    				// other name is indented by five spaces under them.
	    				if (item.get_cname().matches(".*전체.*")	||item.get_cname().equals("전국")||item.get_cname().equals("지역무관"))
	    					title.setText(item.get_cname());
	    				else title.setText("     "+item.get_cname());
	    			}
	    		}
	    		return	view;
	    	}
	    	/**
	    	 * Returns the stored flag without touching the view.
	    	 */
	    	public	boolean	getCheck(int	position)	{
	    		return	isCheckedConfrim[position];
	    	}

	    	/**
	    	 * Sets every flag to chkflag; the rows change on screen only when the list is redrawn.
	    	 */
	    	public	void	setAllChecked(boolean	chkflag)	{
	    		int	cntchk	= isCheckedConfrim.length;
	    		for(int	i	= 0; i	<	cntchk; i++)	{
	    			isCheckedConfrim[i]=chkflag;
	    		}
	    	}

	    	/**
	    	 * Returns the cid of each checked item in list order; the result is empty when nothing
	    	 * is checked.
	    	 */
	    	public	ArrayList<String>	getChecked()	{
	    		int	cntchk	= isCheckedConfrim.length;
	    		ArrayList<String>	check		=	new	ArrayList<String>();
	    		for(int	i	= 0; i	<	cntchk; i++)	{
	    			if(isCheckedConfrim[i])	{
	    				check.add(items.get(i).get_cid());
	    			}
	    		}
	    		return	check;
	    	}

	    	/**
	    	 * Returns the cname of each checked item in list order.
	    	 */
	    	public	ArrayList<String>	getCheckedn()	{
	    		int	cntchk	= isCheckedConfrim.length;
	    		ArrayList<String>	check		=	new	ArrayList<String>();
	    		for(int	i	= 0; i	<	cntchk; i++)	{
	    			if(isCheckedConfrim[i])	{
	    				check.add(items.get(i).get_cname());
	    			}
	    		}
	    		return	check;
	    	}

	    	/**
	    	 * Returns the checked positions as decimal strings, for example ["0","3"].
	    	 */
	    	public	ArrayList<String>	getCheckedpos()	{
	    		int	cntchk	= isCheckedConfrim.length;
	    		ArrayList<String>	check		=	new	ArrayList<String>();
	    		for(int	i	= 0; i	<	cntchk; i++)	{
	    			if(isCheckedConfrim[i])	{
	    				check.add(Integer.toString(i));
	    			}
	    		}
	    		return	check;
	    	}

	    	/**
	    	 * Flips the flag at position with XOR, so two calls restore the starting state.
	    	 */
	    	public	void	setChecked(int	position)	{
	    		isCheckedConfrim[position]^=true;
	    	}

	    	public	String	getCheckId(int	position)	{
	    		return	items.get(position).get_cid();
	    	}
	    	public	String	getCheckName(int	position)	{
	    		return	items.get(position).get_cname();
	    	}
	    	public	String	getCheckSosok(int	position)	{
	    		return	items.get(position).get_csosok();
	    	}
	    }
	    /**
	     * Holds one flat list item: id, name, affiliation (csosok) and kind, all set in the
	     * constructor and read through getters.
	     */
	    class Sitem {
			private String cid;
			private String cname;
			private String csosok;
			private String gubun;

			public Sitem(String cid,String cname,String csosok,String gubun) {
				this.cid = cid;
				this.cname = cname;
				this.csosok = csosok;
				this.gubun = gubun;
			}
			public String get_cid() {
				return cid;
			}
			public String get_cname() {
				return cname;
			}
			public String get_csosok() {
				return csosok;
			}
			public String get_gubun() {
				return gubun;
			}
	
		}
	    /**
	     * Holds the course details for one group. deptgetps fills it from the server, placeholders
	     * hold single spaces, and the OK button reads year, semester, both sub codes and class.
	     */
	    class My_SuGang_List {
	    	private String sugang_year;
		    private String sugang_semester;
		    private String sugang_sub_code;
		    private String sugang_sub_name;
		    private String sugang_class;
		    private String sugang_user_id;
		    private String sugang_user_name;
		    private String sugang_sub_code2;
		    private String row_count;
		    private String gubun;
		    private String row_number_1;
			
			public My_SuGang_List(String sugang_year, String sugang_semester, String sugang_sub_code,
			                    String sugang_sub_name, String sugang_class, String sugang_user_id,
			                    String sugang_user_name, String sugang_sub_code2, String row_count,
			                    String gubun, String row_number_1
			) {
			    this.sugang_year = sugang_year;
			    this.sugang_semester = sugang_semester;
			    this.sugang_sub_code = sugang_sub_code;
			    this.sugang_sub_name = sugang_sub_name;
			    this.sugang_class = sugang_class;
			    this.sugang_user_id = sugang_user_id;
			    this.sugang_user_name = sugang_user_name;
			    this.sugang_sub_code2 = sugang_sub_code2;
			    this.row_count = row_count;
			    this.gubun = gubun;
			    this.row_number_1 = row_number_1;
			}
			
			public String get_sugang_year() {	return sugang_year; }
			public String get_sugang_semester() {	return sugang_semester; }
			public String get_sugang_sub_code() {	return sugang_sub_code; }
			public String get_sugang_sub_name() {	return sugang_sub_name; }
			public String get_sugang_class() {	return sugang_class; }
			public String get_sugang_user_id() {	return sugang_user_id; }
			public String get_sugang_user_name() {	return sugang_user_name; }
			public String get_sugang_sub_code2() {	return sugang_sub_code2; }
			public String get_row_count() {	return row_count; }
			public String get_gubun() {	return gubun; }
			public String get_row_number_1() {	return row_number_1; }
	    }
}
