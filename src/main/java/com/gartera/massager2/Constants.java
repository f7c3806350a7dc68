/*
 * Holds app-wide constants: the database name, the BLE service, write and notify characteristic
 * UUIDs, event ids matched in MainActivity.onMessageEvent, two string keys for the current mode,
 * command strings starting with "AT+", and image and name tables.
 */
package com.gartera.massager2;

public class Constants {


    public static final String DB_NAME = "database_name";

    /**
     * The service and notify UUIDs are passed together to BluetoothService.notify in
     * MainActivity.deviceConnected.
     */
    public static final String UUID_SERVICE      = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE        = "0000fff5-0000-1000-8000-00805f9b34fb";
    public static final String UUID_NOTIFY       = "0000fff4-0000-1000-8000-00805f9b34fb";

    private static final long TIME_OUT = 5000L;

    //扫描到设备
    public static final int EVENT_SCAN_DEVICES = 1;
    //连接上设备
    public static final int EVENT_CONNECTED = 2;
    //开始治疗

    public static final int EVENT_START_TREATMENT = 3;
    //设置历史按摩
    public static final int EVENT_SET_HISTORY = 4;
    //模式设置完成
    public static final int EVENT_SET_MODE = 5;

    public static final String SP_CURRENT_MODE_CODE = "SP_CURRENT_MODE_CODE";
    public static final String SP_CURRENT_MODE_TYPE = "SP_CURRENT_MODE_TYPE";
    /**
     * Not final, so any code can change this count at run time.
     */
    public static int MaxDeviceCount = 2;



    /**
     * The strings ending in "=" are prefixes that need a value written after them.
     */
    public static final String CMD_设置模式 = "AT+CMODE=";
    public static final String CMD_查询模式 = "AT+CMODE?";
    public static final String CMD_开始 = "AT+QPOWS=1";
    public static final String CMD_暂停 = "AT+QPOWP=0";

    public static final String CMD_设置强度 = "AT+CSTR=";
    public static final String CMD_查询强度 = "AT+CSTR?";
    public static final String CMD_设置时间 = "AT+CDCLK=";
    public static final String CMD_查询倒计时= "AT+CDCLK?";

    /**
     * Eighteen drawable ids, renwu_1 through renwu_18 in order.
     */
    public static int[] treatmentPics = new int[]{
            R.drawable.renwu_1, R.drawable.renwu_2, R.drawable.renwu_3,R.drawable.renwu_4,
            R.drawable.renwu_5, R.drawable.renwu_6, R.drawable.renwu_7,R.drawable.renwu_8,
            R.drawable.renwu_9, R.drawable.renwu_10, R.drawable.renwu_11,R.drawable.renwu_12,
            R.drawable.renwu_13, R.drawable.renwu_14, R.drawable.renwu_15,R.drawable.renwu_16,R.drawable.renwu_17,
            R.drawable.renwu_18};

   public static int[] modePics = new int[]{
            R.mipmap.yuan_1, R.mipmap.yuan_2, R.mipmap.yuan_3,R.mipmap.yuan_4,
            R.mipmap.yuan_5, R.mipmap.yuan_6};

   /**
    * Six names, the same count as modePics.
    */
   public static String[] modeStrings = new String[]{
           "Scraping", "beat", "Acupuncture", "cupping", "Tai-Chi","Kneading"
   };

    }
