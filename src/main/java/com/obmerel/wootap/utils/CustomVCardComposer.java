package com.obmerel.wootap.utils;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;

/**
 * Composes the contact card (vCard) of an entry saved from a home page. A card with no name is
 * filed under its first phone number, so the contacts app never shows a blank entry.
 */
public class CustomVCardComposer extends VCardComposer {

    @Override
    protected String displayName(ContactStruct struct) {
        if (struct.name != null && !struct.name.trim().isEmpty()) {
            return struct.name.trim();
        }
        if (struct.phoneList != null && !struct.phoneList.isEmpty()) {
            return struct.phoneList.get(0).data;
        }
        return "";
    }
}
