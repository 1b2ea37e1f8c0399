/*
 * Collects version, telephony, network, screen, CPU and memory facts about the running device and
 * writes them into the static fields of DeviceInfo for other code to read. getProfile is the entry
 * point. It fills the version data, then calls gatherDeviceInfo, which in turn reads CPU, memory
 * and screen data. It then calls getWidthNHeight and finally sets the telephony, network and
 * identifier fields. Inside getProfile the order matters: getBrand reads DeviceInfo.BRAND, and
 * getGDID reads DeviceInfo.MAC and DeviceInfo.IMEI, so those fields are assigned before either
 * call. I/O failures in the /proc and /sys readers, and any exception in the reflective status-bar
 * lookup, are caught and printed, so the fields they would set keep their previous values.
 */
package com.youku.pgc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.youku.framework.utils.CrashHandler;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.MD5Utils;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.PreferencesUtils;
import com.youku.framework.utils.ScreenUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * 获取设备信息，保存到DeviceInfo类中
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * 获取设备信息
     * 
     * @param context
     */
    public static void getProfile(Context context, TelephonyManager tMgr) {
        // 版本信息
        try {
            // Both version fields come from the package info of the app's own package. They are
            // read in the same try block as the channel values, so one failed lookup skips all
            // four assignments.
            DeviceInfo.versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
            DeviceInfo.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            DeviceInfo.WIRELESS_PID = ManifestMetaUtils.getString(context, "MarketChannelID");
            DeviceInfo.channel = context.getString(R.string.umeng_channel);
        } catch (PackageManager.NameNotFoundException e) {
            // This fallback runs only when the package lookup throws. WIRELESS_PID and channel are
            // then left unassigned, because they come after the failing call.
            DeviceInfo.versionCode = 1;
            DeviceInfo.versionName = "1.0";
            e.printStackTrace();
        }

        // gather deviceinfo
        gatherDeviceInfo(context, tMgr);

        // This runs after gatherDeviceInfo, so the display metrics are read twice. The first read
        // fills pixW, pixH and screenSize; this one fills WT, HT, SH and SCREEN_SIZE.
        getWidthNHeight(context);

        // 激活信息
        DeviceInfo.ACTIVE_TIME = PreferencesUtils.getString(context, "active_time", "");

        // 设备信息
        DeviceInfo.MOBILE = StringUtils.utf8Encode(tMgr.getLine1Number()); // 手机号码
        // IMEI here and DeviceInfo.deviceId in gatherDeviceInfo come from the same getDeviceId
        // call. Only this copy passes through utf8Encode.
        DeviceInfo.IMEI = StringUtils.utf8Encode(tMgr.getDeviceId()); // 硬件序列号
        DeviceInfo.IMSI = StringUtils.utf8Encode(tMgr.getSimSerialNumber()); // Sim卡序列号

        // Each value is appended even when only the other one is non-blank, and StringBuffer
        // writes a null String as the text "null". For example, name "A" and code "12345" store
        // the encoding of "A_12345".
        if (!StringUtils.isBlank(tMgr.getSimOperatorName()) || !StringUtils.isBlank(tMgr.getSimOperator())) {
            StringBuffer sb = new StringBuffer();
            sb.append(tMgr.getSimOperatorName()).append("_").append(tMgr.getSimOperator()); // 运营商
            DeviceInfo.OPERATOR = StringUtils.utf8Encode(sb.toString());
        } else {
            // An empty string is stored only when both the operator name and the operator code are
            // blank.
            DeviceInfo.OPERATOR = "";
        }

        DeviceInfo.BRAND = StringUtils.utf8Encode(android.os.Build.BRAND); // 品牌
        DeviceInfo.BTYPE = StringUtils.utf8Encode(android.os.Build.MODEL); // 型号

        // 网络信息
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // MAC keeps its earlier value when the connection info reports no address.
        // getConnectionInfo is queried once for the test and once for the value.
        if (wifi.getConnectionInfo().getMacAddress() != null) {
            DeviceInfo.MAC = wifi.getConnectionInfo().getMacAddress(); // wifi网卡mac地址
        }

        DeviceInfo.IP = NetWorkUtils.getLocalIpAddress();

        // UUID(代码获得的通用唯一识别码)
        DeviceInfo.UUID = getMyUUID(context, tMgr);
        // 客户端APP集中管控唯一ID标识
        DeviceInfo.GUID = PreferencesUtils.getString(context, "guid");
        // This uses the same format as DeviceInfo.os in gatherDeviceInfo, e.g.
        // "Android.<release>".
        DeviceInfo.OS = "Android." + android.os.Build.VERSION.RELEASE;

        // Needs versionName and OS set above; produces
        // "QSSK.<versionName>;Android.<release>;<encoded model>".
        DeviceInfo.User_Agent = "QSSK." + DeviceInfo.versionName + ";" + DeviceInfo.OS + ";" + StringUtils.utf8Encode(android.os.Build.MODEL);

        // 品牌
        DeviceInfo.BRAND_ID = DeviceUtils.getBrand();

        // 通用设备ID，备用方案，保证一台设备唯一id
        DeviceInfo.GDID = getGDID(context);

        // Neither branch clears the flags set by the other, so a later call cannot turn them back
        // off. The exception is isWIFI, which is reassigned every time the first branch runs.
        if (NetWorkUtils.hasInternet(context)) {
            // 是否首次安装，并且有网络
            DeviceInfo.haveInternetFirstLaunch = true;
            // 是否有网络
            DeviceInfo.hasInternet = true;
            // wifi还是2g3g
            DeviceInfo.isWIFI = NetWorkUtils.isWifi(context);
        } else {
            DeviceInfo.isFirstLaunch = true;
        }

    }

    /**
     * Public, so it can be called apart from getProfile. It fills WT, HT and SH from the app's
     * resource display metrics and stores the screen diagonal in whole inches.
     */
    public static void getWidthNHeight(Context context) {
        // 屏幕信息
        DisplayMetrics dm = new DisplayMetrics();

        dm = context.getResources().getDisplayMetrics();
        DeviceInfo.WT = dm.widthPixels; // 手机UI宽度
        DeviceInfo.HT = dm.heightPixels; // 手机UI高度
        DeviceInfo.SH = getStatusHeight(context);

        // The diagonal in inches is sqrt((widthPx/xdpi)^2 + (heightPx/ydpi)^2). xdpi and ydpi are
        // floats, so these divisions are floating point, not integer.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt(x + y);
        // (int)(x*100) truncates to hundredths, /100.0 turns it back into a double, and Math.round
        // then rounds to the nearest whole inch as a long. For example, 4.9739 becomes 497, then
        // 4.97, then 5.
        DeviceInfo.SCREEN_SIZE = Math.round((int) (screenInches * 100) / 100.0);
        Log.i("[app]", "屏幕大小inch- " + DeviceInfo.SCREEN_SIZE);

        Log.d("DeviceUtils", "屏幕分辨率px- " + DeviceInfo.WT + "x" + DeviceInfo.HT);
        // The dp values are computed only for this log line and are not stored.
        Log.d("DeviceUtils", "屏幕分辨率dp- " + ScreenUtils.pxToDp(context, DeviceInfo.WT) + "x" + ScreenUtils.pxToDp(context, DeviceInfo.HT));

        Log.d("DeviceUtils", "屏幕状态栏高度- " + DeviceInfo.SH + "px / " + ScreenUtils.pxToDp(context, DeviceInfo.SH) + "dp");
    }

    /**
     * Builds a UUID string from three identifiers. The most significant 64 bits are the
     * sign-extended hash of the ANDROID_ID text. The least significant 64 bits hold the device-id
     * hash in the upper half and the SIM-serial hash in the lower half.
     */
    private static String getMyUUID(Context context, TelephonyManager tMgr) {
        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null". hashCode is therefore never
        // called on null, and an absent value still gives a stable hash.
        tmDevice = "" + tMgr.getDeviceId();// 内置硬件所有IMEI
        tmSerial = "" + tMgr.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The SIM-serial hash is masked with 0xffffffffL so its sign bit does not fill the upper
        // half. A hash of -1 contributes 0x00000000ffffffff, not 64 one-bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    /**
     * Maps DeviceInfo.BRAND to an id by case-insensitive substring match, checked in this order:
     * htc 0, samsung 1, moto 2, semc 3, google 4, meizu 5, lenovo 6. Any other brand gives -1, and
     * the first match wins. DeviceInfo.BRAND must already be non-null.
     */
    public static int getBrand() {
        int id = -1;
        if (DeviceInfo.BRAND.toLowerCase().indexOf("htc") != -1) {
            id = 0;
        } else if (DeviceInfo.BRAND.toLowerCase().indexOf("samsung") != -1) {
            id = 1;
        } else if (DeviceInfo.BRAND.toLowerCase().indexOf("moto") != -1) {
            id = 2;
        } else if (DeviceInfo.BRAND.toLowerCase().indexOf("semc") != -1) {
            id = 3;
        } else if (DeviceInfo.BRAND.toLowerCase().indexOf("google") != -1) {
            id = 4;
        } else if (DeviceInfo.BRAND.toLowerCase().indexOf("meizu") != -1) {
            id = 5;
        } else if (DeviceInfo.BRAND.toLowerCase().indexOf("lenovo") != -1) {
            id = 6;
        }

        return id;
    }

    /**
     * Returns the stored "gdid" preference. Only when that is null or empty is a new value derived
     * from MAC and IMEI, so once stored it stays fixed even if those values change later.
     */
    private static String getGDID(Context context) {
        String GDID = PreferencesUtils.getString(context, "gdid");

        if (GDID == null || GDID.length() <= 0) {
            // MAC and IMEI are joined with "&"; a null field is concatenated as the text "null".
            GDID = MD5Utils.md5Low32(DeviceInfo.MAC + "&" + DeviceInfo.IMEI);

            // A null or empty hash is not persisted, and "" is returned instead, so the next call
            // tries to derive it again.
            if (GDID != null && GDID.length() > 0) {
                PreferencesUtils.putString(context, "gdid", GDID);
            } else {
                GDID = "";
            }
        }

        return GDID;
    }

    /**
     * Fills the lowercase-named DeviceInfo fields (deviceId, telType, model, brand, os) and then
     * the CPU, memory and screen fields. The phoneInfo text is built only for the summary log at
     * the end.
     */
    public static void gatherDeviceInfo(Context context, TelephonyManager mMgr) {
        DeviceInfo.deviceId = mMgr.getDeviceId();
        DeviceInfo.telType = mMgr.getPhoneType();

        DeviceInfo.model = android.os.Build.MODEL;
        DeviceInfo.brand = android.os.Build.BRAND;
        DeviceInfo.os = "Android." + android.os.Build.VERSION.RELEASE;

        // These three readers write separate fields, so their order does not change the results.
        gatherCPUInfo();
        gatherMemInfo();
        gatherScreenInfo(context);

        String phoneInfo = "BOARD: " + android.os.Build.BOARD;
        phoneInfo += ", BOOTLOADER: " + android.os.Build.BOOTLOADER;
        phoneInfo += ", BRAND: " + android.os.Build.BRAND;
        phoneInfo += ", CPU_ABI: " + android.os.Build.CPU_ABI;
        phoneInfo += ", CPU_ABI2: " + android.os.Build.CPU_ABI2;
        phoneInfo += ", DEVICE: " + android.os.Build.DEVICE;
        phoneInfo += ", DISPLAY: " + android.os.Build.DISPLAY;
        phoneInfo += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
        phoneInfo += ", HARDWARE: " + android.os.Build.HARDWARE;
        phoneInfo += ", HOST: " + android.os.Build.HOST;
        phoneInfo += ", ID: " + android.os.Build.ID;
        phoneInfo += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
        phoneInfo += ", MODEL: " + android.os.Build.MODEL;
        phoneInfo += ", PRODUCT: " + android.os.Build.PRODUCT;
        phoneInfo += ", RADIO: " + android.os.Build.RADIO;
        phoneInfo += ", RADITAGSO: " + android.os.Build.TAGS;
        phoneInfo += ", TIME: " + android.os.Build.TIME;
        phoneInfo += ", TYPE: " + android.os.Build.TYPE;
        phoneInfo += ", USER: " + android.os.Build.USER;
        phoneInfo += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
        phoneInfo += ", VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME;
        phoneInfo += ", VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL;
        phoneInfo += ", VERSION.SDK: " + android.os.Build.VERSION.SDK;
        phoneInfo += ", VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT;
        Log.i("[qssk]", String.format("gatherDeviceInfo -> DISPLAY=%s; RELEASE=%s; MODEL=%s; manufacturer=%s; brand=%s; deviceId=%s; phoneinfo=%s",
                android.os.Build.DISPLAY, android.os.Build.VERSION.RELEASE, android.os.Build.MODEL,
                android.os.Build.MANUFACTURER, android.os.Build.BRAND, DeviceInfo.deviceId, phoneInfo));
    }

    /**
     * Uses the same diagonal formula as getWidthNHeight but keeps the unrounded float. The log
     * then shows one decimal, e.g. 4.97 is logged as 5.0.
     */
    private static void gatherScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DeviceInfo.pixH = dm.heightPixels;
        DeviceInfo.pixW = dm.widthPixels;
        // 屏幕尺寸
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        DeviceInfo.screenSize = (float) Math.sqrt(x + y);
        Log.i("[qssk]", String.format("ScreenInfo -> heightPixels=%d; widthPixels=%d; screenSize=%.1f",
                        DeviceInfo.pixH, DeviceInfo.pixW, DeviceInfo.screenSize));
    }

    private static void gatherCPUInfo() {
        try {
            // Both readers are closed before parsing begins. Only IOException is caught, which
            // covers a missing or unreadable file.
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String cpuStr = br.readLine();
            br.close();
            fr.close();
            // Keeps the text after the first colon plus whitespace on the first line. For
            // "Processor\t: ARMv7 rev 0", that is "ARMv7 rev 0".
            DeviceInfo.cpuType = cpuStr.split(":\\s+", 2)[1];

            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            br = new BufferedReader(fr, 8192);
            cpuStr = br.readLine();
            br.close();
            fr.close();
            // cpuinfo_max_freq is in kHz, so dividing by 1,000,000 gives the GHz shown in the log;
            // for example, 1512000 becomes 1.512.
            DeviceInfo.cpuFrequency = Float.valueOf(cpuStr) / 1000000F;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("[qssk]", String.format("cpuinfo -> cpuType=%s; cpuFreq=%.1f GHz", DeviceInfo.cpuType, DeviceInfo.cpuFrequency));
    }

    private static void gatherMemInfo() {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // The first line of /proc/meminfo has the form "MemTotal: N kB". Splitting on
            // whitespace puts N at index 1.
            String[] memInfo = br.readLine().split("\\s+");
            br.close();
            fr.close();
            // Divides the kB figure by 1000, not 1024, so 2000000 kB is stored as 2000 MB.
            DeviceInfo.memSize = Integer.valueOf(memInfo[1]) / 1000;
            // 应用程序可用内存是 MaxMemory  单位MB
            DeviceInfo.memUsefulSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("[qssk]", String.format("device MemInfo -> totalSize=%d MB", DeviceInfo.memSize));
        Log.i("[qssk]", String.format("useful MemInfo -> totalSize=%d MB", DeviceInfo.memUsefulSize));

        try {
            // Writes both sizes, with an "MB" suffix, into the map from CrashHandler's
            // getDeviceCrashInfo. Any exception here, such as a null map, is printed and ignored.
            Map<String, String> devs = CrashHandler.getInstance().getDeviceCrashInfo();

            devs.put("memUsefulSize", DeviceInfo.memUsefulSize + "MB");
            devs.put("memSize", DeviceInfo.memSize + "MB");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and resolves it
     * to pixels through the app's resources. It returns 0 if any step throws.
     */
    public static int getStatusHeight(Context context) {

        int statusbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            // The static field is read through an instance, which reflection permits. Its int id
            // is then round-tripped through toString and parseInt.
            int height = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            statusbar = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusbar;
    }
}
