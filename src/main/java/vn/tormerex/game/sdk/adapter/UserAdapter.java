/*
 * Shows UserAdapterItem rows by email in item_user views. A click on an ordinary row passes its
 * email to DialogLogin.vLoginMultiAccount. A click on the view-more row replaces the list with
 * every account that AccountDB returns.
 */
package vn.tormerex.game.sdk.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.utils.AccountDB;

/**
 * Saved accounts on the welcome screen. A row click logs in with that account; the "view more" row
 * lists every saved account.
 */
public class UserAdapter extends ArrayAdapter<UserAdapterItem> {

    private final Activity mActivity;

    public UserAdapter(Activity activity) {
        super(activity, R.layout.item_user);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_user, parent, false);
        }

        final UserAdapterItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvUserEmail)).setText(item.email);

        // The listener is set again on each bind, so a recycled row acts on the item it now shows,
        // not the one it was made for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.isViewMore) {
                    vShowAll();
                } else {
                    DialogLogin.vLoginMultiAccount(item.email);
                }
            }
        });
        return convertView;
    }

    /**
     * Fill the list with every saved account
     */
    private void vShowAll() {
        AccountDB accountDB = new AccountDB(mActivity);
        Cursor dbCursor = accountDB.vGet();

        setNotifyOnChange(false);
        clear();
        while (dbCursor.moveToNext()) {
            // Cursor columns 0, 1 and 2 become id, email and token. None of the new rows is a
            // view-more row, so the full list cannot be expanded again.
            add(new UserAdapterItem(dbCursor.getString(0), dbCursor.getString(1), dbCursor.getString(2), false));
        }
        dbCursor.close();
        accountDB.close();

        // One notify shows the whole list after the silent clear and adds; on an ArrayAdapter this
        // call also turns notify-on-change back on.
        notifyDataSetChanged();
    }
}
