/*
 * Robolectric tests of the launcher's buttons, the option screens, kisa's round trip and
 * rejection, and the beacon payload.
 */
package com.dalnetra.kcn_abookn;

import static com.dalnetra.kcn_abookn.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

/** The launcher, its screens on a first run, app info, options, the beacon and its encryption. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void firstRunOpensLoginAndEveryButtonItsScreen() {
        Xidstory_main main = launch();
        next(main, loginActivity.class);
        Xidstory_main.studentgubun = 1; // the local roll book: no server needed
        click(main, R.id.covidbtn);
        next(main, CovidStart.class);
        click(main, R.id.optionbtn);
        next(main, MyOption_New.class);
        click(main, R.id.noticebtn);
        // The notice button uses startActivityForResult, so its intent is read from the for-result
        // queue.
        Intent notice = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(hnoticesearch.class.getName(), notice.getComponent().getClassName());
        Robolectric.buildActivity(hnoticesearch.class, notice).setup();
        // No server was started in this test, and the notice list is expected to stay empty.
        assertEquals(0, hnoticesearch.group.length);
        click(main, R.id.annebtn);
        anne info = next(main, anne.class);

        // On anne the button with id backbutton opens this package's app-details settings;
        // homebutton is the one that finishes.
        click(info, R.id.backbutton);
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalnetra.kcn_abookn", settings.getDataString());
        click(info, R.id.homebutton);
        assertTrue(info.isFinishing());
    }

    /**
     * Taps a row of the options list, follows the screen it opens and checks the setting key it
     * was given.
     */
    static MyOption_New_Sub option(MyOption_New list, int flatPosition, Class<? extends MyOption_New_Sub> screen, String key) {
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.mlist);
        // Flat positions count group headers and children together, and which key sits where
        // depends on studentgubun: the student list has autooff at 1, the professor list sortkey
        // at 2, autosugang at 3, autotime at 4 and suup at 6.
        view.performItemClick(null, flatPosition, 0);
        MyOption_New_Sub sub = next(list, screen);
        assertEquals(key, sub.getIntent().getStringExtra("opgunun"));
        return sub;
    }

    @Test
    public void optionsOpenTheirSettingAndKeepIt() {
        Xidstory_main.studentgubun = 1;
        MyOption_New student = Robolectric.buildActivity(MyOption_New.class).setup().get();
        option(student, 1, MyOption_New_Sub.class, "autooff");

        Xidstory_main.studentgubun = 2;
        MyOption_New professor = Robolectric.buildActivity(MyOption_New.class).setup().get();
        option(professor, 3, MyOption_New_Sub.class, "autosugang");
        MyOption_New_Sub sortkey = option(professor, 2, MyOption_New_Sub.class, "sortkey");
        CheckBox check = (CheckBox) sortkey.findViewById(R.id.opcheck);
        // The label is the string resource named sortkey.
        assertEquals("정렬 설정", check.getText().toString());
        assertFalse(check.isChecked());
        check.performClick();
        // A fresh sub screen reads the stored value, so the earlier click must have been saved at
        // once.
        assertTrue(((CheckBox) option(professor, 2, MyOption_New_Sub.class, "sortkey").findViewById(R.id.opcheck)).isChecked());
        // Another key stays at its false default, showing settings are stored separately.
        assertFalse(((CheckBox) option(professor, 4, MyOption_New_Sub.class, "autotime").findViewById(R.id.opcheck)).isChecked());
        option(professor, 6, MyOption_New_Sub2.class, "suup");
    }

    @Test
    public void kisaRoundTripsAndRejectsWhatItDidNotEncrypt() throws Exception {
        kisa k = new kisa();
        // Korean text checks that multibyte UTF-8 survives the round trip.
        String json = "{\"xidedu\":{\"xmsg\":\"Ok\"},\"name\":\"홍길동\"}";
        String hex = k.sencrypt(json);
        // At least 64 lowercase hex digits means at least two 16-byte blocks, as this text is
        // longer than one.
        assertTrue(hex.matches("[0-9a-f]{64,}"));
        assertEquals(json, k.sdecrypt(hex));
        // Non-hex text, like an error page, decrypts to "".
        assertEquals("", k.sdecrypt("<html>502 Bad Gateway</html>"));
        // The first 32 hex digits are one block; it fails the padding check and gives "".
        assertEquals("", k.sdecrypt(hex.substring(0, 32)));
    }

    @Test
    public void beaconButtonAdvertisesTheEncryptedIdAndStops() throws Exception {
        // With both permissions granted the click takes the advertise branch instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        Xidstory_main main = launch();
        // Set after launch because launch clears it, and the button reads the static when clicked.
        Xidstory_main.xidid = "stu1";
        click(main, R.id.beaconbtn);

        ShadowBluetoothLeAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        // The advertisement carries manufacturer data under id 0x4c: prefix 0x0215, a 16-byte
        // UUID, a two-byte major and a two-byte minor, read here in that order.
        ByteBuffer data = ByteBuffer.wrap(advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(0x4c));
        assertEquals(0x0215, data.getShort());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String hex = new kisa().sencrypt(year + ":stu1");
        // The expected UUID is the first 32 hex digits of the encrypted "year:stu1", grouped
        // 8-4-4-4-12.
        assertEquals(UUID.fromString(hex.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12}).*", "$1-$2-$3-$4-$5")), new UUID(data.getLong(), data.getLong()));
        // For any four-digit year the major is 0 and the minor is the year itself.
        assertEquals(year / 10000, data.getShort());
        assertEquals(year % 10000, data.getShort());

        click(main, R.id.beaconbtn);
        // A second click stops advertising, so no request remains.
        assertEquals(0, advertiser.getAdvertisementRequestCount());
    }
}
