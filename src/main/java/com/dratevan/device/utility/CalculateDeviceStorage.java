package com.dratevan.device.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * Total, available and used RAM, internal storage and external storage, as readable sizes.
 */
public class CalculateDeviceStorage {

    private Context context;

    public CalculateDeviceStorage(Context context) {
        this.context = context;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public String getTotalRamMemory() {
        return Formatter.formatFileSize(context, getMemoryInfo().totalMem);
    }

    public String getAvailableRamMemory() {
        return Formatter.formatFileSize(context, getMemoryInfo().availMem);
    }

    public String getUsedRamMemory() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        return Formatter.formatFileSize(context, memoryInfo.totalMem - memoryInfo.availMem);
    }

    public String getTotalInternalMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    public String getAvailableInternalMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
    }

    public String getUsedInternalMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, (statFs.getBlockCountLong() - statFs.getAvailableBlocksLong()) * statFs.getBlockSizeLong());
    }

    private boolean isExternalMemoryPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getTotalExternalMemory() {
        if (!isExternalMemoryPresent()) {
            return DratevanUtilityManager.EXTERNAL_MEMORYCARD_NOT_PRESENT;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    public String getAvailableExternalMemory() {
        if (!isExternalMemoryPresent()) {
            return DratevanUtilityManager.EXTERNAL_MEMORYCARD_NOT_PRESENT;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
    }

    public String getUsedExternalMemory() {
        if (!isExternalMemoryPresent()) {
            return DratevanUtilityManager.EXTERNAL_MEMORYCARD_NOT_PRESENT;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, (statFs.getBlockCountLong() - statFs.getAvailableBlocksLong()) * statFs.getBlockSizeLong());
    }
}
