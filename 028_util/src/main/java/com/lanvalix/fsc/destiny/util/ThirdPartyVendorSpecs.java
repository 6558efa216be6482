package com.lanvalix.fsc.destiny.util;

/**
 * The third-party vendors whose apps sign the district's users in through AASP, each known by the app ID
 * it has at AASP (the system property AASP_APP_ID_&lt;vendor&gt;, by default the vendor's name in lower
 * case with "-0001-0001", as in "mackin-0001-0001").
 */
public final class ThirdPartyVendorSpecs
{
    public enum Vendor
    {
        OVERDRIVE, MACKIN, BAKERANDTAYLOR, BIBLIONASIUM, UNKNOWN;

        public String getAppID()
        {
            return System.getProperty("AASP_APP_ID_" + name(), name().toLowerCase() + "-0001-0001");
        }

        /** @return the vendor of the app ID (in any case), or UNKNOWN */
        public static Vendor fromAppID(String appID)
        {
            for (Vendor vendor : values()) {
                if (vendor != UNKNOWN && vendor.getAppID().equalsIgnoreCase(appID)) {
                    return vendor;
                }
            }
            return UNKNOWN;
        }

        public static String getMackinAppID()
        {
            return MACKIN.getAppID();
        }

        public static String getBakerAndTaylorAppID()
        {
            return BAKERANDTAYLOR.getAppID();
        }

        public static String getBiblionasiumAppID()
        {
            return BIBLIONASIUM.getAppID();
        }
    }

    private ThirdPartyVendorSpecs()
    {
    }
}
