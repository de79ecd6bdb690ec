/*
 * Reports RAM, internal storage and external storage sizes as text formatted by
 * android.text.format.Formatter. Each public getter picks a source and one of three parts, and
 * readableSize turns that source's total and available byte counts into the chosen figure. Nothing
 * is cached, so every call queries the system again.
 */
package com.dratevan.device.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

/**
 * Total, available and used RAM, internal storage and external storage, as readable sizes.
 */
public class CalculateDeviceStorage {

    private static final int TOTAL = 0;
    private static final int AVAILABLE = 1;
    private static final int USED = 2;

    private Context context;

    public CalculateDeviceStorage(Context context) {
        this.context = context;
    }

    private String readableSize(long total, long available, int part) {
        // USED is derived as total minus available: 8,000,000,000 total and 3,000,000,000
        // available give 5,000,000,000 bytes before formatting. Any part value other than TOTAL or
        // AVAILABLE is treated as USED.
        return Formatter.formatFileSize(context, part == TOTAL ? total : part == AVAILABLE ? available : total - available);
    }

    private String ramSize(int part) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return readableSize(memoryInfo.totalMem, memoryInfo.availMem, part);
    }

    private String storageSize(File directory, int part) {
        StatFs statFs = new StatFs(directory.getPath());
        // Byte counts are block count times block size, done in long arithmetic: for example,
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is more than an int can
        // hold.
        return readableSize(statFs.getBlockCountLong() * statFs.getBlockSizeLong(),
                statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong(), part);
    }

    private String externalSize(int part) {
        // When external storage is not mounted, all three external getters return this marker
        // string instead of a size.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return DratevanUtilityManager.EXTERNAL_MEMORYCARD_NOT_PRESENT;
        }
        return storageSize(Environment.getExternalStorageDirectory(), part);
    }

    public String getTotalRamMemory() {
        return ramSize(TOTAL);
    }

    public String getAvailableRamMemory() {
        return ramSize(AVAILABLE);
    }

    public String getUsedRamMemory() {
        return ramSize(USED);
    }

    public String getTotalInternalMemory() {
        return storageSize(Environment.getDataDirectory(), TOTAL);
    }

    public String getAvailableInternalMemory() {
        return storageSize(Environment.getDataDirectory(), AVAILABLE);
    }

    public String getUsedInternalMemory() {
        return storageSize(Environment.getDataDirectory(), USED);
    }

    public String getTotalExternalMemory() {
        return externalSize(TOTAL);
    }

    public String getAvailableExternalMemory() {
        return externalSize(AVAILABLE);
    }

    public String getUsedExternalMemory() {
        return externalSize(USED);
    }
}
