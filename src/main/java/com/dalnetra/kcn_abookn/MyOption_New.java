/*
 * Builds a settings screen as a two-level expandable list of option groups and their entries,
 * chosen by the static Xidstory_main.studentgubun value. onCreate fills the static m_ordersmain
 * list, and MyExpandableListAdapter reads that same list on every call for counts and row text.
 * All groups are expanded once the adapter is set. Tapping an entry maps its hno/hid pair to a key
 * string and opens MyOption_New_Sub or MyOption_New_Sub2 with that key under the extra "opgunun".
 * The activity also keeps one reusable toast and builds a spinner progress dialog for dialog id 1.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MyOption_New extends Activity{

    static Button backbutton;

    static ExpandableListView mylistview;

    /**
     * Group list shared with the adapter, which keeps no copy of its own, so the list must be
     * filled before the view asks for rows.
     */
    static ArrayList<M_Main> m_ordersmain;
    static ArrayList<M_Sangse> m_orders;
    static MyExpandableListAdapter m_adapter_sangse;
    /**
     * One Toast shared by all instances; it is created on the first toastshow call and reused
     * after that.
     */
    static Toast t;

    /**
     * Reuses the single Toast so that quick repeated calls replace the shown text instead of
     * queueing new toasts. The context is the activity that made the first call.
     */
    public void toastshow(String toastvalue)
    {
        if(t == null)
            t = Toast.makeText(this, toastvalue, Toast.LENGTH_SHORT);
        else
            t.setText(toastvalue);
        t.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myoptionnew);

        // The adapter reads m_ordersmain lazily, so it can be built before that list is filled
        // below.
        m_adapter_sangse=new MyExpandableListAdapter(this);

        backbutton =(Button) findViewById(R.id.backbutton);
        mylistview =(ExpandableListView) findViewById(R.id.mlist);

        //변수 초기화
        m_ordersmain = new ArrayList<M_Main>(1);
        if(m_ordersmain != null)
            m_ordersmain.clear();
        m_orders = new ArrayList<M_Sangse>(1);
        if(m_orders != null)
            m_orders.clear();

        // A value of 1 gives one group with one entry, and 2 gives two groups with four and one
        // entries. Any other value leaves the list empty, so the adapter reports zero groups and
        // the screen shows no rows.
        if(Xidstory_main.studentgubun == 1)
        {
            ArrayList<M_Sangse> arrayList01 = new ArrayList<M_Sangse>(1);
            // hno is the owning group number and hid picks the key in the click handler: ("1","1")
            // gives "autooff".
            arrayList01.add(new M_Sangse("1", "1", "블루투스설정"));
            M_Main m01 = new M_Main("1", "0", "서비스설정", arrayList01);
            m_ordersmain.add(m01);
        }else if(Xidstory_main.studentgubun == 2)
        {
            ArrayList<M_Sangse> arrayList01 = new ArrayList<M_Sangse>(1);
            arrayList01.add(new M_Sangse("1", "1", "블루투스 설정"));
            // ("1","3") maps to "sortkey" when tapped.
            arrayList01.add(new M_Sangse("1", "3", "정렬 설정"));
            arrayList01.add(new M_Sangse("1", "4", "수동 출석체크 설정"));
            arrayList01.add(new M_Sangse("1", "5", "자동 출석체크 시간 안내 설정"));
            M_Main m01 = new M_Main("1", "0", "서비스설정", arrayList01);
            m_ordersmain.add(m01);

            ArrayList<M_Sangse> arrayList02 = new ArrayList<M_Sangse>(1);
            // hno "2" takes the else branch in the click handler, which opens MyOption_New_Sub2
            // with "suup" and ignores hid.
            arrayList02.add(new M_Sangse("2", "1", "전체수업"));
            M_Main m02 = new M_Main("2", "0", "교과목설정", arrayList02);
            m_ordersmain.add(m02);
        }
        mylistview.setDividerHeight(1);
        mylistview.setAdapter(m_adapter_sangse);
        m_adapter_sangse.notifyDataSetChanged();

        // Runs after setAdapter, because expandGroup works on the groups the adapter reports.
        for(int z = 0 ; z < m_ordersmain.size() ; z++)
            mylistview.expandGroup(z);

        //뒤로가기
        backbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });


        mylistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Any exception from the lookup or from starting the screen is caught and ignored,
                // so a failed tap does nothing.
                try {
                    String mygubun = "";
                    // Positions index straight into the static lists, in the order the entries
                    // were added in onCreate.
                    M_Sangse o = m_ordersmain.get(groupPosition).getsublist().get(childPosition);
                    if(o.gethno().equals("1"))
                    {
                        // An hid outside 1 to 5 leaves mygubun empty, and the sub screen still
                        // starts with that empty value.
                        if(o.gethid().equals("1"))
                            mygubun = "autooff";
                        else if(o.gethid().equals("2"))
                            mygubun = "pushsound";
                        else if(o.gethid().equals("3"))
                            mygubun = "sortkey";
                        else if(o.gethid().equals("4"))
                            mygubun = "autosugang";
                        else if(o.gethid().equals("5"))
                            mygubun = "autotime";

                        Intent in = new Intent(getApplicationContext(),MyOption_New_Sub.class);
                        in.putExtra("opgunun", mygubun);
                        startActivity(in);
                    }else {
                        Intent in = new Intent(getApplicationContext(),MyOption_New_Sub2.class);
                        in.putExtra("opgunun","suup");
                        startActivity(in);
                    }
                }catch (Exception e)
                {

                }

                // Returning false reports the click as not consumed to the ExpandableListView.
                return false;
            }
        });


    }

    /**
     * One group row: hname is its header text and sublist holds its entries. The groups built here
     * use hid "0".
     */
    class M_Main {
        private String hno;
        private String hid;
        private String hname;
        private ArrayList<M_Sangse> sublist;

        public M_Main(String hno, String hid, String hname, ArrayList<M_Sangse> sublist)
        {
            this.hno = hno;
            this.hid = hid;
            this.hname = hname;
            this.sublist = sublist;
        }
        public String gethno()
        {
            return hno;
        }
        public String gethid()
        {
            return hid;
        }
        public String gethname()
        {
            return hname;
        }
        public ArrayList<M_Sangse> getsublist(){return sublist;}

        public void sethno(String hno){ this.hno = hno;}
        public void sethid(String hid){this.hid = hid;}
        public void sethname(String hname){this.hname = hname;}
    }

    /**
     * One entry row: hno names its group and hid its option, and together they decide which screen
     * a tap opens.
     */
    class M_Sangse{
        private String hno;
        private String hid;
        private String hname;

        public M_Sangse(String hno, String hid, String hname)
        {
            this.hno = hno;
            this.hid = hid;
            this.hname = hname;
        }
        public String gethno()
        {
            return hno;
        }
        public String gethid()
        {
            return hid;
        }
        public String gethname()
        {
            return hname;
        }

        public void sethno(String hno){ this.hno = hno;}
        public void sethid(String hid){this.hid = hid;}
        public void sethname(String hname){this.hname = hname;}
    }


    /**
     * Reads the outer static m_ordersmain on every call, so counts and rows always follow that
     * list's current content.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        Context ctx;

        public MyExpandableListAdapter(Context c) {
            ctx = c;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Group first, then entry, both by position; an out-of-range position throws.
            return m_ordersmain.get(groupPosition).getsublist().get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return m_ordersmain.get(groupPosition).getsublist().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return m_ordersmain.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return m_ordersmain.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which stay fixed because the lists are not changed after
            // onCreate.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returns the given view when there is one and only inflates viewId when it is null, using
         * the adapter's own context.
         */
        public View getConvertView(final View convertView, final int viewId) {
            View view = convertView;
            if (view == null) {
                view = ((LayoutInflater) (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(viewId, null);
            }
            return view;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;

            // A new header view is inflated only when the list has no recycled one, and the text
            // is set again either way so a reused view shows the right group.
            if (v == null) {
                // Uses the enclosing activity's getSystemService, not the adapter's ctx.
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.myoptionnew_header, null);
            }

            M_Main o = m_ordersmain.get(groupPosition);
            if (o != null) {
                TextView t1 = (TextView) v.findViewById(R.id.htext);
                if (t1 != null)
                    t1.setText(o.gethname());
            }

            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Entries use their own row layout, but the text sits under the same id htext as
                // in the header.
                v = vi.inflate(R.layout.myoptionnew_item, null);
            }

            M_Sangse o = m_ordersmain.get(groupPosition).getsublist().get(childPosition);
            if (o != null) {
                TextView t1 = (TextView) v.findViewById(R.id.htext);
                if (t1 != null)
                    t1.setText(o.gethname());
            }

            return v;
        }
    }


    //////////////////////////////////////////////////////////////
    //Progress_Dialog관련 method
    ProgressDialog dlgProgress;

    /**
     * Dialog id that onCreateDialog turns into the spinner dialog.
     */
    final int DEFAULT_PROGRESS_BAR = 1;

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dlg = null;

        switch (id) {
            case DEFAULT_PROGRESS_BAR:
                dlgProgress = new ProgressDialog(this);
                // The message is read from the string resource each time the dialog is built.
                dlgProgress.setMessage(getText(R.string.all_message3).toString());
                dlgProgress.setIndeterminate(true);
                dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Cancelable, so the back key can dismiss the spinner.
                dlgProgress.setCancelable(true);

                dlg = dlgProgress;
                break;
            default:

                // Other ids fall back to the Activity default.
                dlg = super.onCreateDialog(id);
                break;
        }

        return dlg;

    }

    //////////////////////////////////////////////////////////////
    public void onResume()
    {
        // Only defers to the base class; nothing is refreshed when the screen returns from a sub
        // screen.
        super.onResume();

    }
}
