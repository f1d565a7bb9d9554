// Plain stand-in for the Umeng sign-in/share SDK (not served by a registry): its global settings,
// here only the progress dialog the app hands it.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
