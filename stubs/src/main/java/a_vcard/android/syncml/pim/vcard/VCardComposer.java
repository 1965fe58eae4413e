// Stands in for a_vcard's VCardComposer (a_vcard.android.syncml.pim.vcard): writes a ContactStruct
// as vCard 2.1 or 3.0 text (CRLF line ends, escaped values, folded long lines, base64 photo).
package a_vcard.android.syncml.pim.vcard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class VCardComposer {
    public static final int VERSION_VCARD21_INT = 1;
    public static final int VERSION_VCARD30_INT = 2;
    /** vCard TEL types by ContactsContract Phone.TYPE_* (1 home ... 6 pager); others are VOICE. */
    private static final String[] TEL_TYPES = {null, "HOME", "CELL", "WORK", "WORK,FAX", "HOME,FAX", "PAGER"};

    public String createVCard(ContactStruct struct, int vcardVersion) throws VCardException {
        if (vcardVersion != VERSION_VCARD21_INT && vcardVersion != VERSION_VCARD30_INT) {
            throw new VCardException("unsupported vCard version " + vcardVersion);
        }
        boolean v30 = vcardVersion == VERSION_VCARD30_INT;
        StringBuilder out = new StringBuilder();
        out.append("BEGIN:VCARD\r\n").append(v30 ? "VERSION:3.0\r\n" : "VERSION:2.1\r\n");
        String name = displayName(struct);
        name = name == null ? "" : name;
        appendValue(out, "N", escape(name, v30) + ";;;;", v30);
        appendValue(out, "FN", escape(name, v30), v30);
        if (struct.photoBytes != null && struct.photoBytes.length > 0) {
            String type = photoType(struct.photoBytes);
            String data = Base64.encodeToString(struct.photoBytes, Base64.NO_WRAP);
            appendFolded(out, (v30 ? "PHOTO;ENCODING=b;TYPE=" : "PHOTO;ENCODING=BASE64;TYPE=") + type + ":" + data);
            if (!v30) {
                out.append("\r\n"); // a 2.1 base64 value ends with a blank line
            }
        }
        if (struct.phoneList != null) {
            for (ContactStruct.PhoneData phone : struct.phoneList) {
                String type = phone.type > 0 && phone.type < TEL_TYPES.length ? TEL_TYPES[phone.type] : "VOICE";
                if (phone.isPrimary) {
                    type += ",PREF";
                }
                String params = v30 ? ";TYPE=" + type : ";" + type.replace(',', ';');
                appendValue(out, "TEL" + params, escape(phone.data == null ? "" : phone.data, v30), v30);
            }
        }
        out.append("END:VCARD\r\n");
        return out.toString();
    }

    /** The name the card is filed under. */
    protected String displayName(ContactStruct struct) {
        return struct.name;
    }

    private static String photoType(byte[] bytes) {
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return "PNG";
        }
        if (bytes.length > 2 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            return "GIF";
        }
        return "JPEG";
    }

    private static void appendValue(StringBuilder out, String nameAndParams, String escaped, boolean v30) {
        if (v30) {
            appendFolded(out, nameAndParams + ":" + escaped);
            return;
        }
        boolean plain = true;
        for (int i = 0; i < escaped.length() && plain; i++) {
            char c = escaped.charAt(i);
            plain = c >= 0x20 && c < 0x7f;
        }
        if (plain) {
            out.append(nameAndParams).append(':').append(escaped).append("\r\n");
            return;
        }
        // 2.1 carries line breaks and non-ASCII text as quoted-printable UTF-8.
        out.append(nameAndParams).append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        for (byte b : escaped.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && c != '=') {
                out.append((char) c);
            } else {
                out.append('=').append(String.format("%02X", c));
            }
        }
        out.append("\r\n");
    }

    /** 3.0 escapes backslash, semicolon, comma and line breaks; 2.1 escapes semicolons only. */
    private static String escape(String value, boolean v30) {
        StringBuilder b = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == ';' || (v30 && (c == '\\' || c == ','))) {
                b.append('\\').append(c);
            } else if (c == '\n' && v30) {
                b.append("\\n");
            } else if (c != '\r') {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** Lines over 75 octets continue on the next line after CRLF and a space. */
    private static void appendFolded(StringBuilder out, String line) {
        int octets = 0;
        for (int i = 0; i < line.length(); ) {
            int cp = line.codePointAt(i);
            int n = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (octets + n > 75) {
                out.append("\r\n ");
                octets = 1;
            }
            out.appendCodePoint(cp);
            octets += n;
            i += Character.charCount(cp);
        }
        out.append("\r\n");
    }
}
