// Stand-in for Yalantis Context-Menu.Android's OnMenuItemClickListener, which is not served here:
// the click callback interface that IndexDetailActivity implements.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
