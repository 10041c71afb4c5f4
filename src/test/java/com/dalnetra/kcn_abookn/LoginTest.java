/*
 * Robolectric tests of signing in against the server stubs.StubServer starts: what a student login
 * leaves in statics, tables, preferences and cookies, how the next launch restores it, a refused
 * password and an empty field, and the prelogin form that opens when a request has no session.
 * rows turns a query into text so table contents compare as one string.
 */
package com.dalnetra.kcn_abookn;

import static com.dalnetra.kcn_abookn.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Joins columns with commas and ends each row with a semicolon, so two rows of two columns
     * give "a,b;c,d;" and no rows give "".
     */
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
        // xid_gubun holds studentgubun as text, 1 for a student.
        assertEquals("stu1,강하은,20260001,1;", rows("select xid_id,xid_name,xid_reid,xid_gubun from xid_log2"));
        // the password is kept, but not as plain text
        String stored = rows("select xid_pass from xid_log2") + RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.dalnetra.kcn_abookn", Context.MODE_PRIVATE).getAll();
        // One search over the table column and every preference value.
        assertFalse(stored.contains("pass6"));
        assertEquals("C101,자료구조,prof1,정하늘;C102,운영체제,prof1,정하늘;", rows("select * from roll_book_subject order by scode"));
        assertEquals(1, Xidstory_main.studentgubun);
        assertEquals("ORG2", Xidstory_main.organization_code);
        assertEquals("공과대학", Xidstory_main.organization_name);
        // The session cookie the server sets arrives in the shared store.
        assertEquals("PSSESSION", Xidstory_main.pscookiestore.getCookies().get(0).getName());

        // add_cookie puts the client type cookie into the temporary store, which keeps it for the next start
        new XidPreference(RuntimeEnvironment.getApplication()).add_cookie();
        Cookie client = Xidstory_main.tempCookieStoremain.getCookies().stream()
                .filter(c -> c.getName().equals("xidstory_client_type")).findFirst().get();
        // The client cookie's value is kisa hex; decrypted it holds the id and STUDENT between
        // commas.
        assertTrue(new kisa().sdecrypt(client.getValue()).contains(",stu1,,STUDENT,"));

        // the next start restores it from the preferences and the cookie store, with a cookie saved by put_cookie
        new XidPreference(RuntimeEnvironment.getApplication()).put_cookie("SAVED", "v1", "localhost", "/");
        // Statics are cleared so the asserts below can only pass by restoring from storage.
        Xidstory_main.xidid = Xidstory_main.xidpass = "";
        Xidstory_main.studentgubun = 0;
        Xidstory_main.organization_code = Xidstory_main.organization_name = "";
        Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
        assertEquals("stu1", Xidstory_main.xidid);
        assertEquals("pass6", Xidstory_main.xidpass);
        assertEquals(1, Xidstory_main.studentgubun);
        assertEquals("ORG2", Xidstory_main.organization_code);
        assertEquals("공과대학", Xidstory_main.organization_name);
        // Sorted names: the session cookie, the one put_cookie saved and the client type cookie.
        assertEquals("[PSSESSION, SAVED, xidstory_client_type]", Xidstory_main.pscookiestore.getCookies().stream().map(Cookie::getName).sorted().collect(Collectors.toList()).toString());
        // With the id restored, the launcher opens no login screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrEmptyFieldSavesNothing() throws Exception {
        stubs.StubServer.start();
        loginActivity login = next(launch(), loginActivity.class);
        type(login, R.id.loginid, "staff1");
        // Only the id is filled, so the password message appears without any request.
        click(login, R.id.loginbutton);
        assertEquals("비밀번호를 입력하세요", toast());

        type(login, R.id.loginpass, "wrong");
        click(login, R.id.loginbutton);
        waitFor(() -> "아이디 또는 비밀번호가 맞지 않습니다.".equals(toast()));
        // A refused login keeps the screen open and leaves table, id and cookies empty.
        assertFalse(login.isFinishing());
        assertEquals("", rows("select * from xid_log2"));
        assertEquals("", Xidstory_main.xidid);
        assertEquals(0, Xidstory_main.pscookiestore.getCookies().size());
    }

    @Test
    public void requestWithoutSessionOpensPreloginWithSavedId() throws Exception {
        signIn("staff1", "pass1");
        // Clearing the cookies ends the session; the password static is emptied, yet the filled
        // form below shows it set again before the login screen reads it.
        Xidstory_main.pscookiestore.clear(); // the session ran out
        Xidstory_main.xidpass = "";
        hnoticesearch search = Robolectric.buildActivity(hnoticesearch.class).setup().get();
        // The request is asynchronous, so the test waits until the search screen has started
        // something.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        loginActivity login = next(search, loginActivity.class);
        assertEquals("prelogin", login.getIntent().getStringExtra("mode"));
        assertEquals("staff1", ((EditText) login.findViewById(R.id.loginid)).getText().toString());
        assertEquals("pass1", ((EditText) login.findViewById(R.id.loginpass)).getText().toString());
    }
}
