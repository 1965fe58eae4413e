// Stands in for XPopup's PopupAnimation enum: only the value the app names.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    NoAnimation
}
