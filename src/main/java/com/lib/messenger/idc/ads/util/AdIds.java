package com.lib.messenger.idc.ads.util;

/**
 * Each facebookPlacement value is facebookAppId plus an underscore suffix, computed once when the
 * class loads. The fields are public and non-final, so reassigning facebookAppId later does not
 * change the placements.
 */
public class AdIds {
    public static String facebookAppId = "YOUR_FACEBOOK_APP_ID";
    public static String facebookPlacement1 = facebookAppId+"_YOUR_PLACEMENT_ID_1";
    public static String facebookPlacement2 = facebookAppId+"_YOUR_PLACEMENT_ID_2";
    public static String facebookPlacement3 = facebookAppId+"_YOUR_PLACEMENT_ID_3";
    public static String facebookPlacement4 = facebookAppId+"_YOUR_PLACEMENT_ID_2";

    public static String admobUnit1 = "YOUR_ADMOB_UNIT_ID_1";
    public static String admobUnit2 = "YOUR_ADMOB_UNIT_ID_2";
    public static String admobUnit3 = "YOUR_ADMOB_UNIT_ID_3";
    public static String admobUnit4 = "YOUR_ADMOB_UNIT_ID_4";
    public static String admobUnit5 = "YOUR_ADMOB_UNIT_ID_5";
    public static String admobUnit6 = "YOUR_ADMOB_UNIT_ID_6";
    public static String admobUnit7 = "YOUR_ADMOB_UNIT_ID_7";
    public static String admobUnit8 = "YOUR_ADMOB_UNIT_ID_8";

    public static String blankAdId1 = "";
    public static String admobUnit9 = "YOUR_ADMOB_UNIT_ID_9";

    public static String admobUnit10 = "YOUR_ADMOB_UNIT_ID_10";
    public static String blankAdId2 = "";

}
