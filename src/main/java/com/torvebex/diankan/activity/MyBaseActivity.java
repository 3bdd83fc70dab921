/*
 * Declares a base activity that adds no behaviour to Activity.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;

public class MyBaseActivity extends Activity{
}
