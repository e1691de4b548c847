package com.ralvarel.apppro2;

import android.app.Activity;

/**
 * Base class of CommBaseActivity; adds nothing to Activity.
 */
public class CropMonitoredActivity extends Activity {
}
