// Stands in for XPopup's popup options (com.lxj.xpopup.core.PopupInfo): the ones the app sets.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    /** Kept as set; these popups have no drag-to-close gesture. */
    public boolean enableDrag = true;
    public PopupAnimation popupAnimation;
}
