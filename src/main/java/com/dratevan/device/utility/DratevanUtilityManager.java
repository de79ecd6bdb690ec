/*
 * Collects device facts for an Android app (OS version, model, identifiers, battery, Wi-Fi and
 * cellular signal, location and memory sizes) and zips and unzips files on disk. Static methods
 * query system services through the Context passed to each call. Instance methods rely on the
 * singleton built by getInstance, which holds a location tracker, a phone-state listener
 * registered for signal strengths, and a shared storage calculator. Zipping walks a directory
 * recursively and names nested entries through the static parent prefix, which each level sets and
 * then restores.
 */
package com.dratevan.device.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dratevan.android.component.logging.DratevanLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class DratevanUtilityManager {
    /**
     * Name of the most recent entry written by zipDirectory; it is static, so every call shares
     * it.
     */
    private static String zipEntryvalue;
    /**
     * Entry-name prefix for the directory being zipped: empty at the top level, set to a path like
     * sub or sub/deeper while zipDirectory recurses, and restored afterwards.
     */
    private static String parent = "";
    private static DratevanUtilityManager instance = null;
    public static final String NO_BLUETOOTH_CONNECTION = "No BlueTooth Connection";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String NO_WIFI_CONNECTION = "No Wifi Connection";
    public static final String EXTERNAL_MEMORYCARD_NOT_PRESENT = "No External MemoryCard";
    public static final String SIGNAL_STREGTH_NOT_FOUND = "No Network";
    private MobiGPSTracker tracker;
    Context context;
    int signal_strength=0;
    MobiPhoneStateListener psListener;
    private TelephonyManager telephonyManager;
    /**
     * Static and replaced on each getInstance call, so the storage getters use whichever Context
     * was passed last, while the singleton keeps its first Context.
     */
    private static CalculateDeviceStorage calculateDeviceStorage;

    private DratevanUtilityManager(Context applicationContext) {
        this.context = applicationContext;
        tracker = new MobiGPSTracker(context);
         psListener= new MobiPhoneStateListener(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registering the listener makes the telephony service push signal-strength updates into
        // it, and getNetworkSignalStrength reads those back later.
        telephonyManager.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Builds the singleton only on the first call, so later calls ignore their Context for it but
     * still rebuild calculateDeviceStorage. It must run before any instance method, since the
     * memory getters read that static field.
     */
    public static DratevanUtilityManager getInstance(Context context) {
        if (instance == null) {
            instance = new DratevanUtilityManager(context);
        }
        calculateDeviceStorage = new CalculateDeviceStorage(context);
        return instance;
    }

    public static String getDeviceIMEINo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getDeviceId();
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getApplicationVersion(Context context) {
        // for application version
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DratevanLogger.error(e);
        } catch (Exception e) {
            DratevanLogger.error(e);
        }
        // Reached when the package lookup throws, so callers get an empty string rather than an
        // exception.
        return "";
    }
    
  //zip file unzip

    public static boolean createUnZipFile(String zipFile, String unZipLocation) throws ZipException, IOException {
        try {
            int BUFFER = 2048;
            File file = new File(zipFile);

            ZipFile zip = new ZipFile(file);
            // mkdir creates only the last path element, so the parent of unZipLocation must
            // already exist.
            new File(unZipLocation).mkdir();
            // The trailing separator keeps a sibling directory such as out2 from passing the
            // prefix check meant for out.
            String destRoot = new File(unZipLocation).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(unZipLocation, currentEntry);
                // reject entries that would be written outside the target directory
                if (!destFile.getCanonicalPath().startsWith(destRoot)) {
                    zip.close();
                    // The catch below takes this throw, so an entry like ../x makes the method log
                    // and return false; entries already extracted stay on disk.
                    throw new IOException("Zip entry outside target directory: " + currentEntry);
                }
                // Parent directories are created before writing, because a file entry may come
                // before its directory entry or have none at all.
                destFile.getParentFile().mkdirs();

                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                    int currentByte;
                    byte data[] = new byte[BUFFER];

                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

                    // read and write until last byte is encountered
                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();

                    dest.close();
                    is.close();
                } else {
                    destFile.mkdirs();
                }

            }
            zip.close();
            // Reached only when every entry was written without an exception.
            return true;
        } catch (Exception e) {
            DratevanLogger.error(e);
            return false;
        }
    }

    /**
     * This function accepts a source file or directory path and a zip destination path to create a zip file
     * 
     * @param filepath
     * @param zipDestinationPath
     * @return boolean
     */
    public static boolean createZipFile(String filepath, String zipDestinationPath) throws Exception {
        boolean isFileZipped = false;

        try {
            File sourceFile = new File(filepath);
            // A missing source or an empty destination skips zipping and returns false. A null
            // destination throws here, and the catch also turns that into false.
            if (sourceFile.exists() && !zipDestinationPath.equals("")) {
                ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipDestinationPath));
                isFileZipped = zipDirectory(filepath, zipOutputStream);
                zipOutputStream.close();
                if (!isFileZipped) {
                    // A failed zip leaves no partial archive; the source is never touched.
                    new File(zipDestinationPath).delete();
                }
            }
        } catch (Exception e) {
            isFileZipped = false;
            DratevanLogger.error(e);
        }
        return isFileZipped;
    }

    /**
     * The tracker's latitude and longitude are turned into strings by concatenation and keyed by
     * LATITUDE and LONGITUDE.
     */
    public HashMap<String, String> getCurrentLatLongOfdevice() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(LATITUDE, tracker.getLatitude() + "");
        map.put(LONGITUDE, tracker.getLongitude() + "");

        return map;
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getNetworkProvide(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    // Battery level
    public static float getBatteryLevel(Context context) {
        // A null receiver registers nothing; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED broadcast.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        // Percentage is level over scale: level 45 with scale 100 gives 0.45, returned as 45.0.
        Float batteryVal = level / (float) scale;
        return ((batteryVal * 100));
    }

    public String getNetworkSignalStrength() {
        // The value comes from the listener that the constructor registered with the telephony
        // service.
        int signalValue = psListener.getStrength();
        String signalStrengthValue =String.valueOf(signalValue) ;
        // Level 0 is the telephony service's "none or unknown"
        if (signalValue == 0){
            signalStrengthValue =  SIGNAL_STREGTH_NOT_FOUND;
        }
        return signalStrengthValue ;
    }
    // device Memory =========================================
    
    //Get total Ram Size
    public  String getTotalRamSize(){
        return calculateDeviceStorage.getTotalRamMemory();
    }
    //Get Availble Ram size
    public  String getAvailableRamSize(){
        return calculateDeviceStorage.getAvailableRamMemory();
    }
    
    //Get used Ram size
    public  String getUsedRamSize(){
        return calculateDeviceStorage.getUsedRamMemory();
    }
    
    //Get available Internal Memory size
    public  String getAvailableInternalMemorySize(){
        return calculateDeviceStorage.getAvailableInternalMemory();
    }
    
  //Get total Internal Memory size
    public  String getTotalInternalMemorySize(){
        return calculateDeviceStorage.getTotalInternalMemory();
    }
   //Get used Internal Memory size
    public  String getUsedInternalMemorySize(){
        return calculateDeviceStorage.getUsedInternalMemory();
    }
    
    //Get available External Memory size
    public  String getAvailableExternalMemorySize(){
        return calculateDeviceStorage.getAvailableExternalMemory();
    }
    
   //Get total External Memory size
    public  String getTotalExternalMemorySize(){
        return calculateDeviceStorage.getTotalExternalMemory();
    }
   //Get used External Memory size
    public  String getUsedExternalMemorySize(){
        return calculateDeviceStorage.getUsedExternalMemory();
    }

    // wifi strength
    public static int getWifiSignalStrength(Context context) {
        int signalStrength = 0;
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            List<ScanResult> wifiList = wm.getScanResults();
            for (ScanResult scanResult : wifiList) {
                WifiManager.calculateSignalLevel(scanResult.level, 5);

            }
            int rssi = wm.getConnectionInfo().getRssi();
            // Sorts the connected network's RSSI into one of five levels, 0 to 4. The result stays
            // 0 when Wi-Fi is off or the manager is unavailable.
            signalStrength = WifiManager.calculateSignalLevel(rssi, 5);
        }
        return signalStrength;
    }
    
    // wifi mac address
    public static String getWifiMacAddress(Context context) {
        
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        String macAddress = wInfo.getMacAddress();
        
        // A null address is reported as NO_WIFI_CONNECTION, so callers always get text.
        if(macAddress == null) {
            macAddress = NO_WIFI_CONNECTION;
        }
        return macAddress;
    }
    
    // bluetooth mac address
    public static String getBluetoothMacAddress() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth hardware has no default adapter.
        if (mBluetoothAdapter == null) {
            return NO_BLUETOOTH_CONNECTION;
        }
        return mBluetoothAdapter.getAddress();
    }
    
    // last path segment of the file
    private static String getFileName(File fileName) {
        String strFiles = fileName.toString();
        // Keeps the text after the last slash, so /data/logs/a.txt gives a.txt, and a path with no
        // slash comes back whole.
        File subStringFile = new File(strFiles.substring(strFiles.lastIndexOf("/") + 1));
        return subStringFile.toString();
    }

    // writes a file, or the contents of a directory, into the zip stream
    private static boolean zipDirectory(String dir2zip, ZipOutputStream zipOutputStream) {

        boolean isZipped = false;
        int BUFFER = 2156;
        int bytesIn = 0;
        File zipDir = null;

        byte[] readBuffer = new byte[BUFFER];
        try {
            // create a new File object based on the directory we
            // have to zip
            zipDir = new File(dir2zip);

            // A missing path counts as failure, and createZipFile then deletes the archive.
            if (!zipDir.exists())
                return false;

            // a directory is zipped entry by entry, a single file directly
            if (zipDir.isDirectory()) {
                // Entries are named relative to dir2zip, without its own name: zipping logs that
                // holds a.txt and sub/b.txt gives a.txt and sub/b.txt. Empty subdirectories add no
                // entry.
                String[] dirList = zipDir.list();
                for (int directoryIndex = 0; directoryIndex < dirList.length; directoryIndex++) {
                    File zipFile = new File(zipDir, dirList[directoryIndex]);
                    if (!zipFile.isDirectory()) {
                        // if we reached here, the File object zipFile was not a
                        // directory
                        // create a FileInputStream on top of zipFile
                        FileInputStream fis = new FileInputStream(zipFile);

                        // Files inside nested directories get the current prefix, as in sub/b.txt.
                        if (!parent.equals("")) {
                            zipEntryvalue = parent + "/" + getFileName(zipFile);
                        } else {
                            zipEntryvalue = getFileName(zipFile);
                        }

                        ZipEntry anEntry = new ZipEntry(zipEntryvalue);
                        zipOutputStream.putNextEntry(anEntry);
                        while ((bytesIn = fis.read(readBuffer)) != -1) {
                            zipOutputStream.write(readBuffer, 0, bytesIn);
                        }
                        fis.close();
                    } else {
                        // if we reached here, the File object zipFile was a
                        // directory: its entries are named under its path inside the zip, and the
                        // prefix is put back for the rest of this directory

                        String parentBefore = parent;
                        parent = parentBefore.equals("") ? getFileName(zipFile) : parentBefore + "/" + getFileName(zipFile);
                        String filePath = zipFile.getPath();

                        boolean isFolderZipped = zipDirectory(filePath, zipOutputStream);
                        parent = parentBefore;
                        if (!isFolderZipped) {
                            // A failure inside a subdirectory is rethrown here, so this level also
                            // returns false and createZipFile discards the whole archive.
                            throw new IOException("Could not zip " + filePath);
                        }
                    }
                }
            } else {
                FileInputStream fileInputStream = new FileInputStream(zipDir);
                // A single file becomes one entry, named after its last path segment.
                zipEntryvalue = getFileName(zipDir);
                ZipEntry anEntry = new ZipEntry(zipEntryvalue);
                zipOutputStream.putNextEntry(anEntry);
                while ((bytesIn = fileInputStream.read(readBuffer)) != -1) {
                    zipOutputStream.write(readBuffer, 0, bytesIn);
                }
                fileInputStream.close();
            }
            isZipped = true;
        } catch (Exception e) {
            isZipped = false;
            DratevanLogger.error(e);
        }
        return isZipped;
    }
}
