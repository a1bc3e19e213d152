package cn.lanroren.anyhealthee.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Reads the phone's address book.
 */
public class DataProvider {

    /**
     * A cursor over every phone number in the address book with the DISPLAY_NAME and NUMBER
     * columns, ordered by name; null when the contacts cannot be read (for example without the
     * READ_CONTACTS permission). The caller closes it.
     */
    public static Cursor getContacts(Context context) {
        try {
            return context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
