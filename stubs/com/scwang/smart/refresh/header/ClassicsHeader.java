// Stand-in for com.scwang.smart.refresh.header.ClassicsHeader (SmartRefreshLayout, served only on the old
// android.support library): a one-line text shown at the top while refreshing.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setText("正在刷新...");
    }
}
