/*
 * Empty subclass of the Umeng share callback activity; every behavior is inherited.
 */
package com.garsavan.app.ui.platforms;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity{}
