// Stand-in for Yalantis Context-Menu.Android's OnMenuItemLongClickListener, which is not served
// here: the long-click callback interface that IndexDetailActivity implements.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

public interface OnMenuItemLongClickListener {
    void onMenuItemLongClick(View clickedView, int position);
}
