/*
 * Tests DratevanUtilityManager's static helpers and its instance methods against Robolectric
 * shadows. It covers zipping and unzipping a folder tree, refusing an entry that would land
 * outside the target folder, and device facts read from the telephony, build, battery, Wi-Fi and
 * Bluetooth services. It also checks location, signal and memory figures. Each check sets the
 * shadowed value first and then compares the manager's answer with it. Sizes are compared as text
 * produced by Formatter.formatFileSize, so each expected value is written in the same formatted
 * form.
 */
package com.dratevan.device.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DratevanUtilityManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void zipAndUnzipRoundTrip() throws Exception {
        File source = new File(context.getFilesDir(), "source");
        source.mkdirs();
        Files.write(new File(source, "a.txt").toPath(), "first file".getBytes(StandardCharsets.UTF_8));
        // Since 31 is odd, i*31 taken mod 256 visits all 256 byte values before repeating, so the
        // round trip is checked on every byte value, not just on text.
        byte[] binary = new byte[5000];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) (i * 31);
        }
        Files.write(new File(source, "b.bin").toPath(), binary);
        // mkdirs on sub/inner also creates sub, which the write of sub/c.txt below relies on.
        File inner = new File(source, "sub/inner");
        inner.mkdirs();
        Files.write(new File(inner, "deep.txt").toPath(), "two deep".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "sub/c.txt").toPath(), "one deep".getBytes(StandardCharsets.UTF_8));
        File zip = new File(context.getFilesDir(), "out.zip");
        // Both calls return true on success; the unpacked files must then match byte for byte,
        // including two levels of nesting.
        assertTrue(DratevanUtilityManager.createZipFile(source.getPath(), zip.getPath()));

        File target = new File(context.getFilesDir(), "target");
        assertTrue(DratevanUtilityManager.createUnZipFile(zip.getPath(), target.getPath()));
        assertEquals("first file", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(binary, Files.readAllBytes(new File(target, "b.bin").toPath()));
        assertEquals("two deep", new String(Files.readAllBytes(new File(target, "sub/inner/deep.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("one deep", new String(Files.readAllBytes(new File(target, "sub/c.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File zip = new File(context.getFilesDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name climbs one level, so it would resolve to escaped.txt beside the
            // target folder.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        File target = new File(context.getFilesDir(), "unzipped");
        // The unzip returns false and writes nothing outside the target.
        assertFalse(DratevanUtilityManager.createUnZipFile(zip.getPath(), target.getPath()));
        assertFalse(new File(context.getFilesDir(), "escaped.txt").exists());
    }

    @Test
    public void staticDeviceFacts() {
        // These permissions are granted first, so the IMEI, carrier and Bluetooth reads below run
        // with them granted.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimOperatorName("Test Carrier");
        ShadowBuild.setVersionRelease("15.1");
        ShadowBuild.setModel("Test Model");
        // The sticky broadcast holds level 45 out of a scale of 100, which the manager must report
        // as 45.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100);
        context.sendStickyBroadcast(battery);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        shadowOf(info).setMacAddress("11:22:33:44:55:66");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("AA:BB:CC:DD:EE:FF");

        assertEquals("356938035643809", DratevanUtilityManager.getDeviceIMEINo(context));
        assertEquals("15.1", DratevanUtilityManager.getOSVersion());
        assertEquals("Test Model", DratevanUtilityManager.getDeviceModel());
        assertEquals("1.0.1", DratevanUtilityManager.getApplicationVersion(context));
        assertEquals("Voice Of Customer", DratevanUtilityManager.getApplicationName(context));
        assertEquals("com.dratevan.aphs.voc", DratevanUtilityManager.getPackageName(context));
        assertEquals("Test Carrier", DratevanUtilityManager.getNetworkProvide(context));
        assertEquals(45f, DratevanUtilityManager.getBatteryLevel(context), 0.001f);
        // The expected value is the platform's own 5-level bucket for -50 dBm rather than a fixed
        // number.
        assertEquals(WifiManager.calculateSignalLevel(-50, 5), DratevanUtilityManager.getWifiSignalStrength(context));
        assertEquals("11:22:33:44:55:66", DratevanUtilityManager.getWifiMacAddress(context));
        assertEquals("AA:BB:CC:DD:EE:FF", DratevanUtilityManager.getBluetoothMacAddress());

        // When the MAC address is null, the method answers NO_WIFI_CONNECTION.
        shadowOf(info).setMacAddress(null);
        assertEquals(DratevanUtilityManager.NO_WIFI_CONNECTION, DratevanUtilityManager.getWifiMacAddress(context));
    }

    @Test
    public void instanceReportsLocationSignalAndMemory() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(19.076);
        location.setLongitude(72.8777);
        location.setTime(System.currentTimeMillis());
        // The simulated fix feeds the enabled GPS provider, and the coordinates come back as their
        // decimal strings.
        shadowOf(locationManager).simulateLocation(location);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_500_000_000L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // ShadowStatFs uses 4096-byte blocks and takes total, free and available block counts.
        // Internal total is 1000 x 4096 bytes, available uses the 300 available blocks rather than
        // the 400 free ones, and used is 1000 - 300 = 700 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage has 2000 blocks in total and 1000 available, so used is 2000 - 1000 =
        // 1000 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1000);

        DratevanUtilityManager manager = DratevanUtilityManager.getInstance(context);
        HashMap<String, String> latLong = manager.getCurrentLatLongOfdevice();
        assertEquals("19.076", latLong.get(DratevanUtilityManager.LATITUDE));
        assertEquals("72.8777", latLong.get(DratevanUtilityManager.LONGITUDE));

        // An anonymous SignalStrength fixes the level at 3, which the manager reports as the
        // string "3".
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength() {
            @Override
            public int getLevel() {
                return 3;
            }
        });
        assertEquals("3", manager.getNetworkSignalStrength());

        assertEquals(size(4_000_000_000L), manager.getTotalRamSize());
        assertEquals(size(1_500_000_000L), manager.getAvailableRamSize());
        // Used RAM is total minus available: 4,000,000,000 - 1,500,000,000 = 2,500,000,000 bytes.
        assertEquals(size(2_500_000_000L), manager.getUsedRamSize());
        assertEquals(size(1000L * 4096), manager.getTotalInternalMemorySize());
        assertEquals(size(300L * 4096), manager.getAvailableInternalMemorySize());
        assertEquals(size(700L * 4096), manager.getUsedInternalMemorySize());
        assertEquals(size(2000L * 4096), manager.getTotalExternalMemorySize());
        assertEquals(size(1000L * 4096), manager.getAvailableExternalMemorySize());
        assertEquals(size(1000L * 4096), manager.getUsedExternalMemorySize());

        // Once the card reads as removed, the external total returns
        // EXTERNAL_MEMORYCARD_NOT_PRESENT instead of a size.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(DratevanUtilityManager.EXTERNAL_MEMORYCARD_NOT_PRESENT, manager.getTotalExternalMemorySize());
    }

    /**
     * Formats a byte count the way the manager's size answers are expected to read.
     */
    private String size(long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
