/*
 * Broadcasts this device as a connectable BLE beacon and runs a GATT server with one read/write
 * characteristic beside it. startAdvertise gets the advertiser and opens the server. It then
 * registers the service, turns the year string into the beacon's major and minor, and passes the
 * settings and the payload built by createIBeaconAdvertiseData to the advertiser, with this object
 * as the callback. The advertiser and gattServer fields are the shared state: startAdvertise fills
 * them and stopAdvertise closes and clears them.
 */
package com.dalnetra.kcn_abookn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * BLE Advertise
 */
public class XidAdvertise extends AdvertiseCallback {

    /**
     * Used both for the GATT service in setUuid and for the service UUID in makeAdvertiseData.
     */
    private static final String SERVICE_UUID_YOU_CAN_CHANGE = "12345678-9012-3456-7890-123456789012";
    private static final String CHAR_UUID_YOU_CAN_CHANGE = "12345678-9012-3456-7890-123456789013";
    private static final boolean CONNECTABLE = true;
    /**
     * Passed to setConnectable and setTimeout; a timeout of 0 sets no time limit, so advertising
     * runs until stopAdvertise is called.
     */
    private static final int TIMEOUT = 0;
    /**
     * Set by startAdvertise and reset to null by stopAdvertise, which treats null as nothing to
     * release.
     */
    private BluetoothLeAdvertiser advertiser;
    private BluetoothGattServer gattServer;

    /**
     * BLEAdvertise 시작
     */
    public void startAdvertise(Context context,String id,String year) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        advertiser = getAdvertiser(manager.getAdapter());
        gattServer = getGattServer(context, manager);

        // If either is missing, nothing is registered or advertised and the method returns
        // quietly, but an opened server stays in the field for stopAdvertise to close.
        if (advertiser != null && gattServer != null) {
            // setUuid uses the gattServer field, so it must run after getGattServer has filled it.
            setUuid();

            // left-pad to 8 digits: first 4 become major, last 4 minor
            int length = year.length();
            String str= "";

            // Example: year "2024" has length 4, so four zeros are added, giving "00002024", major
            // 0 and minor 2024. A year of eight or more characters gets no padding and only its
            // first eight are used, and any non-digit makes parseInt throw NumberFormatException,
            // which is not caught here.
            for (int i = length; i < 8; i++) {
                str = str + "0";
            }

            str = str + year;

            int major= Integer.parseInt(str.substring(0,4));
            int minor= Integer.parseInt(str.substring(4,8));


            // Each part is at most 9999, so the short casts keep the value. The same callback
            // object is later given to stopAdvertising to identify this advertisement.
            advertiser.startAdvertising(makeAdvertiseSetting(), createIBeaconAdvertiseData((short)major, (short)minor, (byte)3, id,year), this) ;
        }
    }

    /**
     * BLEAdvertise 종료
     */
    public void stopAdvertise() {
        // Each field is nulled after release, so a second call, or a call before any start, does
        // nothing.
        if (gattServer != null) {
            gattServer.clearServices();
            gattServer.close();
            gattServer = null;
        }

        if (advertiser != null) {
            advertiser.stopAdvertising(this);
            advertiser = null;
        }
    }

    /**
     * Advertiser 획득
     */
    private BluetoothLeAdvertiser getAdvertiser(BluetoothAdapter adapter) {
        return adapter.getBluetoothLeAdvertiser();
    }

    /**
     * Server 셋팅
     */
    private BluetoothGattServer getGattServer(Context context, BluetoothManager manager) {
        // the callback gets the server once it is open
        BLEServer callback = new BLEServer(gattServer);
        // openGattServer needs the callback first, so the server can only be handed to it
        // afterward; until the next line the callback holds whatever gattServer held when it was
        // built.
        BluetoothGattServer server = manager.openGattServer(context, callback);
        callback.gattServer = server;
        return server;
    }

    /**
     * uuid셋팅
     */
    private void setUuid() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE_UUID_YOU_CAN_CHANGE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // The characteristic is added to the service before addService, so it is registered as
        // part of it.
        BluetoothGattCharacteristic downloadCharacteristic = new BluetoothGattCharacteristic(
                UUID.fromString(CHAR_UUID_YOU_CAN_CHANGE),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

        service.addCharacteristic(downloadCharacteristic);
        gattServer.addService(service);
    }

    /**
     * AdvertiseSetting 셋팅
     */
    private AdvertiseSettings makeAdvertiseSetting() {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        // Low-latency mode and high transmit power favour quick discovery over battery use.
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        builder.setConnectable(CONNECTABLE);
        builder.setTimeout(TIMEOUT);

        return builder.build();
    }

    /**
     * AdvertiseData 셋팅
     */
    private AdvertiseData makeAdvertiseData(String uuid) {
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addServiceUuid(new ParcelUuid(UUID.fromString(SERVICE_UUID_YOU_CAN_CHANGE)));

        return builder.build();
    }

    /**
     * Bluetooth Low Energy Beacon Format to AdvertiseData
     *
     * @param major MajorValue BLE Beacon
     * @param minor MinorValue BLE Beacon
     * @param txPower Tx Power byte of the beacon
     * @param uuid value encrypted into the beacon UUID
     * @param year value encrypted into the beacon UUID, before uuid
     */
    public static AdvertiseData createIBeaconAdvertiseData(short major, short minor, byte txPower, String uuid,String year){

        // Starts empty so that if sencrypt throws, the padding below turns it into 32 zeros.
        String return_data = "";

        kisa kisa_ = new kisa();

        try {
            // The input joins year and id with a colon, e.g. "2024" and "abc" give "2024:abc"; the
            // result becomes the beacon UUID.
            return_data = kisa_.sencrypt(year+":"+uuid);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // pad to at least 32 characters so the UUID can be built
        int length = return_data.length();
        String str= "";
        // A shorter result is right-padded with '0' to 32 characters; a longer one is cut to its
        // first 32 by the substrings below.
        if(length < 32){

            for (int i = length; i < 32; i++) {
                str = str + "0";
            }
            return_data= return_data + str;

        }

        // Splits 32 characters into the 8-4-4-4-12 groups that UUID.fromString expects; it parses
        // hex digits, so all 32 must be hex or it throws IllegalArgumentException.
        str= return_data.substring(0,8) + "-" + return_data.substring(8,12)+"-"+return_data.substring(12,16)+"-"+return_data.substring(16,20)+"-"+return_data.substring(20,32);

        // 23 bytes = 2 tag bytes + 16 UUID + 2 major + 2 minor + 1 tx power, so the puts below
        // fill it exactly.
        byte[] myByte = new byte[23];

        ByteBuffer bb = ByteBuffer.wrap(myByte);

        UUID beaconUuid = UUID.fromString(str);

        // Writes the UUID halves, major and minor most significant byte first.
        bb.order(ByteOrder.BIG_ENDIAN) ;

        /*
         * Tag Values
         * Apple iBeacon Characteristic
         * */
        bb.put((byte) 0x02);
        // 0x15 is 21, the count of bytes that follow: 16 + 2 + 2 + 1.
        bb.put((byte) 0x15);

        bb.putLong(beaconUuid.getMostSignificantBits());
        bb.putLong(beaconUuid.getLeastSignificantBits());
        bb.putShort(major);
        bb.putShort(minor);
        bb.put(txPower);

        AdvertiseData.Builder adb = new AdvertiseData.Builder() ;
        // The Builder adds the length, type and the manufacturer id 0x4c itself, so myByte holds
        // only the data after them.
        adb.addManufacturerData(0x4c, myByte);

        return adb.build();
    }
}
