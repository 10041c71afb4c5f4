package com.dalnetra.kcn_abookn;

import static com.dalnetra.kcn_abookn.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static String rows(String sql) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
            out.append(";");
        }
        c.close();
        db.close();
        return out.toString();
    }

    @Test
    public void studentSignInSavesLoginSubjectsAndSession() throws Exception {
        signIn("stu1", "pass6");
        assertEquals("stu1,pass6,강하은,20260001,1;", rows("select * from xid_log2"));
        assertEquals("C101,자료구조,prof1,정하늘;C102,운영체제,prof1,정하늘;", rows("select * from roll_book_subject order by scode"));
        assertEquals(1, Xidstory_main.studentgubun);
        assertEquals("ORG2", Xidstory_main.organization_code);
        assertEquals("공과대학", Xidstory_main.organization_name);
        assertEquals("PSSESSION", Xidstory_main.pscookiestore.getCookies().get(0).getName());

        // the next start restores it from the preferences and the cookie store
        Xidstory_main.xidid = "";
        Xidstory_main.studentgubun = 0;
        Xidstory_main.organization_code = Xidstory_main.organization_name = "";
        Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
        assertEquals("stu1", Xidstory_main.xidid);
        assertEquals(1, Xidstory_main.studentgubun);
        assertEquals("ORG2", Xidstory_main.organization_code);
        assertEquals("공과대학", Xidstory_main.organization_name);
        assertEquals(1, Xidstory_main.pscookiestore.getCookies().size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrEmptyFieldSavesNothing() throws Exception {
        stubs.StubServer.start();
        loginActivity login = next(launch(), loginActivity.class);
        type(login, R.id.loginid, "staff1");
        click(login, R.id.loginbutton);
        assertEquals("비밀번호를 입력하세요", toast());

        type(login, R.id.loginpass, "wrong");
        click(login, R.id.loginbutton);
        waitFor(() -> "아이디 또는 비밀번호가 맞지 않습니다.".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", rows("select * from xid_log2"));
        assertEquals("", Xidstory_main.xidid);
        assertEquals(0, Xidstory_main.pscookiestore.getCookies().size());
    }

    @Test
    public void requestWithoutSessionOpensPreloginWithSavedId() throws Exception {
        stubs.StubServer.start();
        shadowOf(launch()).getNextStartedActivity(); // the first run's login screen
        Xidstory_main.studentgubun = 0;
        hnoticesearch search = Robolectric.buildActivity(hnoticesearch.class).setup().get();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Xidstory_main.xidid = "staff1";
        Xidstory_main.xidpass = "pass1";
        loginActivity login = next(search, loginActivity.class);
        assertEquals("prelogin", login.getIntent().getStringExtra("mode"));
        assertEquals("staff1", ((EditText) login.findViewById(R.id.loginid)).getText().toString());
        assertEquals("pass1", ((EditText) login.findViewById(R.id.loginpass)).getText().toString());
    }
}
