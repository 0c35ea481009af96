package com.jallaren.antivirus.ui;

import android.app.ListActivity;

/**
 * Base of the app's list screens. They use only what ListActivity gives.
 */
public class BaseListActivity extends ListActivity {
}
