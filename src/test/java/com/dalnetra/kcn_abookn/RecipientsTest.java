/*
 * Tests the recipient picker (hnoticesearch) for a staff member, a professor and a student, each
 * signed in with App's helpers. open starts the picker from the main screen's notice button and
 * waits for its list, member builds one row view, and ok presses the confirm button and returns
 * the result intent. The picker keeps group, child, mylistview1 and m_adapter1 in static fields,
 * so member and the group and child checks always read whichever picker open built last, and open
 * must run before them.
 */
package com.dalnetra.kcn_abookn;

import static com.dalnetra.kcn_abookn.App.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recipient picker for each kind of user, opened from the launcher for a result. */
@RunWith(RobolectricTestRunner.class)
public class RecipientsTest {
    /**
     * Takes the intent that the notice button recorded as started for a result, builds the picker
     * from it, and waits for the list to have an adapter, because group and child are only checked
     * after that.
     */
    static hnoticesearch open(Xidstory_main main) throws InterruptedException {
        click(main, R.id.noticebtn);
        hnoticesearch search = Robolectric.buildActivity(hnoticesearch.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> hnoticesearch.mylistview1.getExpandableListAdapter() != null);
        return search;
    }

    /**
     * Passes a null convertView, so each call makes a new row view from the static adapter; rows
     * are indexed with row 0 as the group's all row.
     */
    static View member(int group, int row) {
        return hnoticesearch.m_adapter1.getChildView(group, row, false, null, hnoticesearch.mylistview1);
    }

    /**
     * Fails the test unless the confirm button set RESULT_OK, so callers only read extras from an
     * accepted result.
     */
    static Intent ok(hnoticesearch search) {
        click(search, R.id.homebutton);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }

    /**
     * Group 2 is labelled with three members, but row 3 shows no checkbox, and the all row returns
     * only staff2 with its phone and device.
     */
    @Test
    public void staffGetsOrganizationAndAddressGroupsAndSelectAllSkipsSms() throws Exception {
        hnoticesearch search = open(signIn("staff1", "pass1"));
        assertArrayEquals(new String[]{"행정지원처 - 2명", "외부 협력 - 3명", "행정팀 동료 - 3명"}, hnoticesearch.group);
        // Row 0 is the all row, so the two names after it match the "- 2명" count in group 0's
        // label.
        assertArrayEquals(new String[]{"전체", "이서연 - staff2", "박도윤 - staff3"}, hnoticesearch.child[0]);
        assertEquals(View.GONE, member(2, 3).findViewById(R.id.secheck).getVisibility());

        member(2, 0).findViewById(R.id.secheck).performClick(); // the group's all row
        Intent result = ok(search);
        assertArrayEquals(new String[]{"staff2"}, result.getStringArrayExtra("suser_id"));
        assertArrayEquals(new String[]{"이서연 - staff2"}, result.getStringArrayExtra("suser_name"));
        assertArrayEquals(new String[]{"staff2"}, result.getStringArrayExtra("tel_no"));
        assertArrayEquals(new String[]{"IOS"}, result.getStringArrayExtra("gubun"));
    }

    @Test
    public void professorGetsCoursesAndReturnsTheCourse() throws Exception {
        hnoticesearch search = open(signIn("prof1", "pass4"));
        // The professor's two courses come before the two address groups, each labelled with its
        // class in brackets and its student count.
        assertArrayEquals(new String[]{"자료구조 ( 01 )  -3명", "운영체제 ( NONE )  -2명", "연구실 - 3명", "학과 교수 - 1명"}, hnoticesearch.group);
        assertArrayEquals(new String[]{"전체", "강하은 - stu1", "조은우 - stu2", "한지민"}, hnoticesearch.child[2]);

        member(0, 1).findViewById(R.id.secheck).performClick();
        Intent result = ok(search);
        assertArrayEquals(new String[]{"stu1"}, result.getStringArrayExtra("suser_id"));
        assertArrayEquals(new String[]{"ANDROID"}, result.getStringArrayExtra("gubun"));
        // Joins the five course extras so that a single assertion checks year, semester, both
        // subject codes and class.
        assertEquals("2026/2/C101/01/01", result.getStringExtra("sugang_year") + "/" + result.getStringExtra("sugang_semester") + "/"
                + result.getStringExtra("sugang_sub_code") + "/" + result.getStringExtra("sugang_sub_code2") + "/" + result.getStringExtra("sugang_class"));

        hnoticesearch targets = open(Robolectric.buildActivity(Xidstory_main.class).setup().get());
        targets.deptget(); // the course target list replaces the groups
        // The earlier list had four groups, so a length of 2 means deptget's course list has
        // replaced it.
        waitFor(() -> hnoticesearch.group.length == 2);
        assertArrayEquals(new String[]{"자료구조 (3명)", "운영체제 (2명)"}, hnoticesearch.group);
        assertArrayEquals(new String[]{"전체", "강하은 - stu1", "조은우 - stu2", "임시우 - stu3"}, hnoticesearch.child[0]);
    }

    @Test
    public void studentGetsLocalSubjectsAndMustChooseSomeone() throws Exception {
        hnoticesearch search = open(signIn("stu1", "pass6"));
        assertArrayEquals(new String[]{"운영체제 (1명)", "자료구조 (1명)"}, hnoticesearch.group);
        // With nothing checked, confirm shows the all_message11 toast and leaves the picker open
        // instead of returning.
        click(search, R.id.homebutton);
        assertEquals(search.getText(R.string.all_message11).toString(), toast());
        assertFalse(search.isFinishing());

        member(1, 1).findViewById(R.id.secheck).performClick();
        Intent result = ok(search);
        assertArrayEquals(new String[]{"prof1"}, result.getStringArrayExtra("suser_id"));
        assertArrayEquals(new String[]{"정하늘 - prof1"}, result.getStringArrayExtra("suser_name"));

        // Opens a new picker so that the back button is tested on its own and gives
        // RESULT_CANCELED, with no result intent checked.
        hnoticesearch again = open(Robolectric.buildActivity(Xidstory_main.class).setup().get());
        click(again, R.id.backbutton);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
