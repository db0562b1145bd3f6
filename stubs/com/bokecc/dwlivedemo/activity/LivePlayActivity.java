// Stand-in for the CC live SDK's player screen (a renderer): a plain screen, no playback.
package com.bokecc.dwlivedemo.activity;

import android.app.Activity;

public class LivePlayActivity extends Activity {
}
