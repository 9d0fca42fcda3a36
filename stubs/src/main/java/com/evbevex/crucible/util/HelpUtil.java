// Stand-in for the host's help pages: an address on this machine built from the help key.
package com.evbevex.crucible.util;

public class HelpUtil
{
    public static String getFishEyeHelpPath(String key)
    {
        return "http://localhost/help/" + key;
    }
}
