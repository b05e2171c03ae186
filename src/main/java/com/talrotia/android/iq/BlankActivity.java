package com.talrotia.android.iq;

import android.app.Activity;

/**
 * An empty screen with no layout. Welcome names it to AppInitializer.verifyPackageName, which
 * only starts the initial data load.
 */
public class BlankActivity extends Activity {
}
