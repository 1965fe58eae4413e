// Stands in for a_vcard's VCardException (a_vcard.android.syncml.pim.vcard): a card that cannot be composed.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
