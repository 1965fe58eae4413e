// Stands in for a_vcard's ContactStruct (a_vcard.android.syncml.pim.vcard): the contact a vCard is
// composed from (name, photo, phone numbers).
package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {
    public String name;
    public byte[] photoBytes;
    public List<PhoneData> phoneList;

    /** type is a ContactsContract Phone.TYPE_* value; label names a custom type. */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        if (phoneList == null) {
            phoneList = new ArrayList<>();
        }
        phoneList.add(new PhoneData(type, data, label, isPrimary));
    }

    public static class PhoneData {
        public final int type;
        public final String data;
        public final String label;
        public final boolean isPrimary;

        public PhoneData(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }
    }
}
