/*
 * Robolectric tests of building entry: the consent screen, the personal data form, the
 * verification code with its three-minute limit, and the QR scan that posts a visit to the server
 * stubs.StubServer starts and ends on CovidSuc. consent and savePersonalData drive the first two
 * screens so later tests reach the view and scanner with a saved row.
 */
package com.dalnetra.kcn_abookn;

import static com.dalnetra.kcn_abookn.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Building entry: consent, personal data, verification code, QR scan and its result. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /**
     * Returns the consent screen so callers can check what it started or that it started nothing.
     */
    static CovidStart consent(Xidstory_main main, boolean agree) {
        click(main, R.id.covidbtn);
        CovidStart start = next(main, CovidStart.class);
        ((CheckBox) start.findViewById(R.id.checkm1)).setChecked(agree);
        click(start, R.id.sendbtn);
        return start;
    }

    static CovidPri savePersonalData(Xidstory_main main) {
        // Also checks that after the name the department is required.
        CovidPri pri = next(consent(main, true), CovidPri.class);
        type(pri, R.id.medit1, "홍길동");
        type(pri, R.id.medit2, "");
        click(pri, R.id.okbutton);
        assertEquals("소속을 입력하세요", toast());
        type(pri, R.id.medit2, "컴퓨터공학과");
        click(pri, R.id.okbutton);
        // Finishing shows the data was saved.
        assertTrue(pri.isFinishing());
        return pri;
    }

    @Test
    public void consentThenPersonalDataThenSavedView() {
        Xidstory_main main = launch();
        // Drops the login intent launch started, so next() reaches the covid screen.
        shadowOf(main).getNextStartedActivity();
        CovidStart start = consent(main, false);
        assertEquals("개인정보 수집이용에 동의 해주세요", toast());
        // Without consent nothing is started.
        assertNull(shadowOf(start).getNextStartedActivity());

        CovidPri pri = next(consent(main, true), CovidPri.class);
        // The name is checked first, so an empty form names it.
        click(pri, R.id.okbutton);
        assertEquals("이름을 입력하세요", toast());
        savePersonalData(main);
        // Two consent rows: one from the agreeing consent above and one from savePersonalData; the
        // refused consent records nothing.
        assertEquals("ok;ok;", LoginTest.rows("select privacy from privacycovid"));
        // One personal row only, as the first form above was never saved.
        assertEquals("홍길동,컴퓨터공학과;", LoginTest.rows("select sugang_student_name,department_name from covidpri"));

        // Once covidpri has a row, consent opens the saved view instead of the form.
        CovidView view = next(consent(main, true), CovidView.class);
        assertEquals("홍길동", ((TextView) view.findViewById(R.id.vname)).getText().toString());
        assertEquals("컴퓨터공학과", ((TextView) view.findViewById(R.id.vdept)).getText().toString());
    }

    @Test
    public void verificationCodeOnceWithinThreeMinutes() throws Exception {
        stubs.StubServer.start();
        Xidstory_main main = launch();
        shadowOf(main).getNextStartedActivity();
        CovidPri pri = next(consent(main, true), CovidPri.class);
        type(pri, R.id.medit1, "홍길동");
        // nanoTime gives a different number on each run, up to eight digits after "010", so an
        // earlier run's limit does not apply.
        type(pri, R.id.medit3, "010" + System.nanoTime() % 100000000);
        // The code field stays hidden until a code has been sent.
        assertEquals(View.GONE, pri.findViewById(R.id.medit4).getVisibility());
        pri.send();
        waitFor(() -> pri.findViewById(R.id.medit4).getVisibility() == View.VISIBLE);
        assertEquals(6, pri.otp.length());
        // A second request inside three minutes is refused with a toast.
        pri.send();
        waitFor(() -> "3분후에 다시 시도 할 수 있습니다.".equals(toast()));
    }

    @Test
    public void qrScanIsRecordedAndShown() throws Exception {
        stubs.StubServer server = stubs.StubServer.start();
        // Camera permission and one back camera let the scanner open under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Xidstory_main main = launch();
        shadowOf(main).getNextStartedActivity();
        CovidStart start = consent(main, true);
        click(start, R.id.sendbtn); // a second tap opens the personal screen twice: the later one corrects the department
        // Both form intents are taken in start order; saving the second last makes its department
        // the latest row.
        CovidPri first = next(start, CovidPri.class), second = next(start, CovidPri.class);
        type(first, R.id.medit1, "홍길동");
        type(first, R.id.medit2, "수학과");
        click(first, R.id.okbutton);
        type(second, R.id.medit1, "홍길동");
        type(second, R.id.medit2, "컴퓨터공학과");
        click(second, R.id.okbutton);
        // The view shows the later department because it reads newest first.
        CovidView view = next(consent(main, true), CovidView.class);
        assertEquals("컴퓨터공학과", ((TextView) view.findViewById(R.id.vdept)).getText().toString());
        click(view, R.id.scanbtn);
        CovidScaner scaner = next(view, CovidScaner.class);
        BarcodeView barcodeView = ((DecoratedBarcodeView) scaner.findViewById(R.id.dbvBarcode)).getBarcodeView();
        // The scanner's private callback is taken by reflection so decoded results can be fed
        // without camera frames.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback camera = (BarcodeCallback) field.get(barcodeView);

        // A QR without in_out is rejected.
        camera.barcodeResult(new BarcodeResult(new Result("https://x/?b_cd=B1&b_nm=Main&c_nm=Room", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("형식에 맞지 않는 QR입니다.", toast());
        // Cleared so the next assertion sees a new toast, not the same text left over.
        ShadowToast.reset();
        // "50%" is a malformed percent escape, so this QR is rejected too.
        camera.barcodeResult(new BarcodeResult(new Result("https://x/?b_cd=B1&b_nm=50%&c_nm=Room&in_out=IN", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("형식에 맞지 않는 QR입니다.", toast());
        // The visit count before the scan locates this scan's visit in the server's list.
        int before = server.visits.size();
        camera.barcodeResult(new BarcodeResult(new Result("https://x/?b_cd=B1&b_nm=Main&c_nm=Room%20101&in_out=IN", null, null, BarcodeFormat.QR_CODE), null));
        waitFor(scaner::isFinishing);

        // The posted visit joins the QR's building code and direction with the saved name and
        // department.
        JSONObject visit = server.visits.get(before);
        assertEquals("B1 홍길동 컴퓨터공학과 IN", visit.getString("b_cd") + " " + visit.getString("sugang_student_name")
                + " " + visit.getString("department_name") + " " + visit.getString("in_out"));
        CovidSuc suc = next(scaner, CovidSuc.class);
        // The kun extra holds the query part with %20 decoded to a space.
        assertEquals("b_cd=B1&b_nm=Main&c_nm=Room 101&in_out=IN", suc.getIntent().getStringExtra("kun"));
        // vtext2 joins b_nm and c_nm with "방문".
        assertEquals("Main Room 101 방문", ((TextView) suc.findViewById(R.id.vtext2)).getText().toString());
        assertTrue(((TextView) suc.findViewById(R.id.vtext3)).getText().toString().endsWith("출입이 완료되었습니다."));
    }
}
