/*
 * ListView whose layout pass runs while holding the shared report manager's lock, so layout cannot
 * overlap list or progress changes made under that lock. Any exception thrown during layout is
 * logged and printed instead of being passed on.
 */
package com.jallaren.antivirus.securityreport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jallaren.antivirus.util.LogUtil;

public class SynchronousListView extends ListView {
    private SecurityReportManager reportManager = SecurityReportManager.getInstance();

    public SynchronousListView(Context context) {
        super(context);
    }

    public SynchronousListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SynchronousListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        synchronized (reportManager.lock) {
            try {
                super.onLayout(changed, l, t, r, b);
            } catch (Exception e) {
                LogUtil.logDebug("SynchronousListView", " error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
