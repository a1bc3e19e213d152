/*
 * Shows the address-book contacts that the server recognises and lets the user pick some of them
 * to follow. After the user confirms the dialog in onCreate, LoadPcodesTask runs loadContacts off
 * the UI thread and packs each contact's 16-byte PCODE into one array. Back on the UI thread, it
 * copies loadedContacts into the adapter-backed contacts list. matchContacts then sends the packed
 * codes Base64-encoded with method 3136, and removeUnmatched trims contacts to the codes the reply
 * returns. Selection lives in each ContactItem's SELECT flag; updateSelectedCount and the
 * select-all button keep the follow button's count in step, and addSelectedFriends posts the
 * selected names and codes with method 3137.
 */
package cn.lanroren.anyhealthee.me.relation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ContactsFriendAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.model.ContactItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactsFriendActivity extends BaseActivity {
    private ListView contactsList;
    private TextView emptyView;
    /**
     * The same list instance is handed to ContactsFriendAdapter in onCreate, so it is cleared and
     * refilled rather than replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<ContactItem> contacts;
    /**
     * Every address-book entry with a usable number, rebuilt on each run of loadContacts; contacts
     * is refilled from it before matching narrows it down.
     */
    private List<ContactItem> loadedContacts;
    private ContactsFriendAdapter contactsAdapter;
    private TextView titleText;
    private ImageView backButton;
    private Button addFriendButton;
    private Button selectButton;

    /**
     * Treats data as back-to-back 16-byte codes and removes each contact whose PCODE equals none
     * of them. For example, a 32-byte reply holds two codes; of three contacts, any whose code
     * matches neither is dropped. Empty data removes every contact. The data length is expected to
     * be a multiple of 16.
     */
    private void removeUnmatched(byte[] data) {
        boolean isContact;
        byte[] pCode = new byte[16];
        int i = 0;
        // i advances only when the contact is kept, because removing index i shifts the next
        // contact into slot i.
        while (i < contacts.size()) {
            isContact = false;
            for (int j = 0; j < data.length; j += 16) {
                // Reuses one 16-byte buffer for each chunk instead of allocating per comparison.
                System.arraycopy(data, j, pCode, 0, 16);
                if (samePcode(pCode, contacts.get(i).getPCODE())) {
                    isContact = true;
                    break;
                }
            }
            if (!isContact)
                contacts.remove(i);
            else
                i++;
        }
    }

    /**
     * Builds a fresh loadedContacts from DataHelper.getContacts. Each entry's LXSJ is run through
     * SFStringUtil.formatPhone, and only entries whose formatted number is non-empty are kept.
     * Runs inside doInBackground.
     */
    private void loadContacts() {
        loadedContacts = new ArrayList<ContactItem>();
        List<HashMap<String, String>> contactList = DataHelper
                .getContacts(this);
        if (contactList.size() > 0) {
            ContactItem contactItem;
            HashMap<String, String> contactMap;
            for (int i = 0; i < contactList.size(); i++) {
                contactMap = contactList.get(i);
                contactItem = new ContactItem();
                try {
                    String lssj = SFStringUtil.formatPhone(contactMap
                            .get("LXSJ"));
                    if (!TextUtils.isEmpty(lssj)) {
                        contactItem.setLXXM(contactMap.get("LXXM"));
                        // The code is derived from the formatted number, while LSSJ keeps the raw
                        // LXSJ text; two spellings that format the same give the same PCODE.
                        contactItem.setPCODE(SFEncryptionUtil.getMD5Byte(lssj));
                        contactItem.setLSSJ(contactMap.get("LXSJ"));
                        loadedContacts.add(contactItem);
                    }
                } catch (Exception e) {
                    // contacts whose number cannot be processed are skipped
                }
            }
        }
    }

    /**
     * Compares byte by byte over a's length and returns false at the first difference. b must be
     * at least as long as a; callers pass the 16-byte chunk as a.
     */
    private boolean samePcode(byte[] a, byte[] b) {
        boolean isSame = true;
        for (int i = 0, len = a.length; i < len; i++) {
            if (a[i] != b[i]) {
                isSame = false;
                return isSame;
            }
        }
        return isSame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_contactsfriend);

        setImmerseLayout(findViewById(R.id.relTitleLay));
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Friend_Contact);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        // Tapping a row toggles the checkbox held in the row's ViewHolder, mirrors its state into
        // the item's SELECT flag, then recounts for the follow button.
        contactsList = (ListView) findViewById(R.id.lvContacts);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactsFriendAdapter.ViewHolder holder = (ContactsFriendAdapter.ViewHolder) view.getTag();
                ContactItem contactItem = (ContactItem) parent.getItemAtPosition(position);
                holder.cbSelItem.toggle();
                contactItem.setSELECT(holder.cbSelItem.isChecked());
                updateSelectedCount();
            }
        });
        // Starts empty; the adapter is bound now and filled later by applyPcodes and
        // removeUnmatched.
        contacts = new ArrayList<ContactItem>();
        contactsAdapter = new ContactsFriendAdapter(this, contacts);
        contactsList.setAdapter(contactsAdapter);
        emptyView = (TextView) findViewById(R.id.noData);
        contactsList.setEmptyView(emptyView);
        // Kept hidden until matching finishes, so the no-data text does not flash while contacts
        // are still loading.
        emptyView.setVisibility(View.GONE);
        addFriendButton = (Button) findViewById(R.id.btnAddFriend);
        addFriendButton.setOnClickListener(clickListener);
        // contacts is still empty here, so the label shows a count of 0.
        addFriendButton
                .setText(getResources().getString(R.string.Attention_Friend)
                        + "(" + String.valueOf(contacts.size()) + ")");
        selectButton = (Button) findViewById(R.id.btnSelect);
        // The tag tracks select-all state: "0" means the next press selects everything, "1" means
        // it clears everything.
        selectButton.setTag("0");
        selectButton.setOnClickListener(clickListener);
        // Contacts are read only after the positive choice; the negative choice closes the
        // activity without reading anything.
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                getResources().getString(R.string.Contact_Info), false, true, true,
                new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // 读取通讯录联系人的PCODE
                        new LoadPcodesTask().execute("");
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.btnAddFriend) {
                addSelectedFriends();
            } else if (view.getId() == R.id.btnSelect) {
                // With tag "0", every contact is selected and the follow button is enabled with
                // the full count. Otherwise every contact is cleared and the button is disabled
                // with a count of 0; the tag and label flip to match.
                if (view.getTag().equals("0")) {
                    selectButton.setTag("1");
                    for (int i = 0; i < contacts.size(); i++) {
                        contacts.get(i).setSELECT(true);
                    }
                    addFriendButton.setEnabled(true);
                    addFriendButton.setText(getResources().getString(R.string.Attention_Friend)
                            + "(" + String.valueOf(contacts.size()) + ")");
                    selectButton.setText(R.string.Select_Cancel);
                } else {
                    selectButton.setTag("0");
                    for (int i = 0; i < contacts.size(); i++) {
                        contacts.get(i).setSELECT(false);
                    }
                    addFriendButton.setEnabled(false);
                    addFriendButton.setText(getResources().getString(R.string.Attention_Friend)
                            + "(" + "0" + ")");
                    selectButton.setText(R.string.Select_All);
                }
                // Redraws the rows so their checkboxes follow the changed SELECT flags.
                contactsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows the progress dialog, builds the packed codes in the background, then applies them on
     * the UI thread. The dialog is removed later by matchContacts or by its request callbacks.
     */
    class LoadPcodesTask extends AsyncTask<String, Void, byte[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showProgressDialog(ContactsFriendActivity.this, R.anim.progress_circular,
                    getResources().getString(R.string.Dealing));
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            return buildPcodes(strings);
        }

        /**
         * Returns null when no contact has a usable number. Otherwise contact i's code is placed
         * at offset i times the code length; for three contacts the result is 48 bytes, with the
         * third at bytes 32 to 47. This matches the 16-byte stride that removeUnmatched reads.
         */
        protected byte[] buildPcodes(String... strings) {
            // 读取通讯录联系人的PCODE
            byte[] pcodes = null;
            loadContacts();
            if (loadedContacts.size() > 0) {
                pcodes = new byte[loadedContacts.size() * 16];
                byte[] pCode;
                for (int i = 0; i < loadedContacts.size(); i++) {
                    pCode = loadedContacts.get(i).getPCODE();
                    System.arraycopy(pCode, 0, pcodes, i * pCode.length,
                            pCode.length);
                }
            }
            return pcodes;
        }

        @Override
        protected void onPostExecute(byte[] pcodes) {
            applyPcodes(pcodes);
        }

        /**
         * All loaded contacts are shown first, then matchContacts narrows them; a null pcodes
         * skips the request and goes straight to the fallback at the end of matchContacts.
         */
        protected void applyPcodes(byte[] pcodes) {
            contacts.clear();
            contacts.addAll(loadedContacts);
            contactsAdapter.notifyDataSetChanged();
            matchContacts(pcodes);
            super.onPostExecute(pcodes);
        }
    }

    /**
     * Base64 output can contain '+', '/', '=' and, with Base64.DEFAULT, line breaks, so the text
     * is URL-encoded before it is placed in aData.
     */
    private void matchContacts(byte[] data) {
        if (data != null) {
            byte[] baseData = null;
            try {
                baseData = Base64.encode(data, Base64.DEFAULT);
                String strcode = new String(baseData);
                strcode = URLEncoder.encode(strcode, "UTF-8");
                String url = "method=3136&guid=" + getGUID() + "&sCode=base64"
                        + "&aData=" + strcode;
                // On success, Value is Base64-decoded and passed to removeUnmatched. The title
                // then shows the remaining count in full-width parentheses, and the empty view and
                // select button are set from that count. A missing Value or a decode error ends in
                // the Match_Error toast.
                SFAccessQueue.getInstance().setOnJsonCall(
                        ContactsFriendActivity.this, url,
                        "", true, true, new ISFDataListener() {

                            @Override
                            public void onFailure(int statusCode,
                                                  String strResult) {
                                DialogUtil.removeDialog(ContactsFriendActivity.this);
                                toast(getResources().getString(R.string.Match_Error)
                                        + ":" + strResult);
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                DialogUtil.removeDialog(ContactsFriendActivity.this);
                                JSONObject json = (JSONObject) obj;
                                // 解析返回的值，删除未匹配到的联系人
                                try {
                                    byte[] result = Base64.decode(
                                            json.getString("Value"),
                                            Base64.DEFAULT);
                                    removeUnmatched(result);
                                    contactsAdapter.notifyDataSetChanged();
                                    titleText.setText(getResources().getString(R.string.Friend_Contact)
                                            + "（" + String.valueOf(contacts.size()) + "）");
                                    if (contacts.size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        selectButton.setEnabled(true);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        selectButton.setEnabled(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    toast(R.string.Match_Error);
                                }
                            }

                        });
                // Returning here keeps the fallback below from enabling the select button and
                // closing the dialog before the reply arrives.
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Reached when data is null (no usable contacts, so contacts is empty) or when URL
        // encoding throws.
        if (contacts.size()>0)
            selectButton.setEnabled(true);
        else
            selectButton.setEnabled(false);
        DialogUtil.removeDialog(this);
    }

    /**
     * Counts the selected contacts from their SELECT flags; the follow button is enabled only for
     * a count above zero and shows that count.
     */
    private void updateSelectedCount() {
        int count = 0;
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).isSELECT())
                count++;
        }
        if (count > 0) {
            addFriendButton.setEnabled(true);
            addFriendButton
                    .setText(getResources().getString(R.string.Attention_Friend)
                            + "(" + String.valueOf(count) + ")");
        } else {
            addFriendButton.setEnabled(false);
            addFriendButton
                    .setText(getResources().getString(R.string.Attention_Friend)
                            + "(" + "0" + ")");
        }
    }

    /**
     * Joins the LXXM of each selected contact with "%2c", the URL-encoded comma, into asKHBZ.
     * Their PCODE bytes are appended in the same order into aData, so the n-th name pairs with the
     * n-th 16-byte code. For example, two selected contacts give "A%2cB" and 32 bytes.
     */
    private void addSelectedFriends() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Attention_ing));
        String url = "method=3137&guid=" + getGUID();
        final List<Byte> friendsCode = new ArrayList<Byte>();
        StringBuilder sbContacts = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).isSELECT()) {
                // The separator goes only before the second and later names.
                if (!TextUtils.isEmpty(sbContacts.toString()))
                    sbContacts.append("%2c");

                sbContacts.append(contacts.get(i).getLXXM());
                for (int j = 0; j < contacts.get(i).getPCODE().length; j++) {
                    friendsCode.add(contacts.get(i).getPCODE()[j]);
                }
            }
        }

        // Unboxes the collected bytes into the array that Base64.encode needs.
        byte[] fData = new byte[friendsCode.size()];
        for (int i = 0; i < fData.length; i++)
            fData[i] = friendsCode.get(i);

        byte[] baseData = Base64.encode(fData, Base64.DEFAULT);

        try {
            String strcode = new String(baseData);
            strcode = URLEncoder.encode(strcode, "UTF-8");
            url += "&asKHBZ=" + sbContacts.toString() + "&aData=" + strcode;
            SFAccessQueue.getInstance().setOnJsonCall(
                    ContactsFriendActivity.this, url,
                    "", true, true, new ISFDataListener() {

                        @Override
                        public void onFailure(int statusCode, String strResult) {
                            DialogUtil.removeDialog(ContactsFriendActivity.this);
                            toast(getResources().getString(R.string.Attention_Error) + ":" + strResult);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject json = (JSONObject) obj;
                            try {
                                toast(R.string.Attention_Success);
                                // Success hands RESULT_OK with IsRefresh set to 1 back to the
                                // calling screen and closes this one; the finally block removes
                                // the progress dialog either way.
                                Intent intent = new Intent(ContactsFriendActivity.this, RelationActivity.class);
                                intent.putExtra("IsRefresh", 1);
                                setResult(RESULT_OK, intent);
                                ContactsFriendActivity.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                toast(R.string.Attention_Error);
                            } finally {
                                DialogUtil.removeDialog(ContactsFriendActivity.this);
                            }
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
