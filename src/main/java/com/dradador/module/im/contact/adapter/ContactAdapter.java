/*
 * Binds contacts to list rows and shows a header letter at the start of each pinyin group. A row
 * shows its header only when the first letter of its pinyin differs from the previous row's, so
 * the list must already be ordered by pinyin for equal letters to sit together. When a row's
 * contact has no avatar URL or no department name, the adapter asks ContactModule.syncContact to
 * fill it in, passing its own Handler, which redraws every row when a SYNC_SUCCESS message
 * arrives. Of the SectionIndexer methods, only getPositionForSection does real work.
 */
package com.dradador.module.im.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradador.common.ImageModule;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.contact.util.ContactMorePopup;
import com.dradador.module.im.core.domain.Contact;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * Held by reference; the caller mutates this list and then calls notifyDataSetChanged.
     */
    private List<Contact> list;
    private LayoutInflater inflater;
    private ContactModule contactModule = App.getContactModule();
    private ImageModule imageModule = App.getImageModule();
    /**
     * Receives sync results from contactModule; any message other than SYNC_SUCCESS is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == ContactModule.SYNC_SUCCESS)
                notifyDataSetChanged();
        }
    };

    public ContactAdapter(Context context, List<Contact> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        // Returns the contact's name string, not the Contact object.
        return list.get(position).getName();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view; recycled rows reuse the
        // ViewHolder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.contact_item, null);
            viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
            viewHolder.ivAavatar = (ImageView) convertView.findViewById(R.id.contactitem_avicon_iv);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.contactitem_nick);
            viewHolder.viewMore = (LinearLayout) convertView.findViewById(R.id.friends_more);
            viewHolder.tvDeptName = (TextView) convertView.findViewById(R.id.tv_orgunit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Contact item = list.get(position);
        final String name = item.getName();
        final String jid = item.getJid();
        final String phone = item.getPhone();
        String avatarURL = item.getAvatar();
        String deptName = item.getDeptName();
        // Stays empty when the pinyin is null or empty, so such rows show a blank header.
        String catalog = "";
        String namespell = item.getNamePinyin();
        if (namespell != null && namespell.length() > 0)
            catalog = namespell.substring(0, 1);
        // For example, pinyin "li", "liu", "wang" at positions 0 to 2 give: row 0 shows "l", row 1
        // hides its header because "l" equals the previous "l", and row 2 shows "w".
        if (position == 0) {
            viewHolder.tvCatalog.setVisibility(View.VISIBLE);
            viewHolder.tvCatalog.setText(catalog);
        } else {
            String lastCatalog = "";
            String lastnamespell = list.get(position - 1).getNamePinyin();
            if (lastnamespell != null && lastnamespell.length() > 0)
                lastCatalog = lastnamespell.substring(0, 1);
            if (catalog.equals(lastCatalog)) {
                viewHolder.tvCatalog.setVisibility(View.GONE);
            } else {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                viewHolder.tvCatalog.setText(catalog);
            }
        }
        // This check runs each time the row is bound, so a sync is requested again on every redraw
        // until both fields are filled.
        if (avatarURL == null || deptName == null)
            contactModule.syncContact(item, handler);
        imageModule.displayImage(avatarURL, viewHolder.ivAavatar);
        viewHolder.tvDeptName.setText(deptName);
        viewHolder.tvName.setText(name);
        viewHolder.tvDeptName.setText(item.getDeptName());
        // A final copy that the click listener can capture.
        final ViewHolder holder = viewHolder;
        viewHolder.viewMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built on every click, using the jid and phone captured when the
                // row was bound.
                ContactMorePopup popupWindow = new ContactMorePopup();
                popupWindow.initPopupWindow(holder.viewMore, context);
                popupWindow.setJid(jid);
                popupWindow.setTel(phone);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvCatalog;
        public TextView tvName;
        public TextView tvDeptName;
        public ImageView ivAavatar;
        public LinearLayout viewMore;
    }

    public Object[] getSections() {
        // No section objects are supplied.
        return null;
    }

    /**
     * The section is compared as a character code against the first pinyin character,
     * case-sensitively. For section 'w', the result is the first index whose pinyin starts with
     * 'w', and -1 if no row does; rows with null or empty pinyin are skipped.
     */
    public int getPositionForSection(int section) {
        for (int i = 0, length = list.size(); i < length; i++) {
            String namePinyin = list.get(i).getNamePinyin();
            if (namePinyin == null || namePinyin.length() <= 0)
                continue;
            char firstChar = namePinyin.charAt(0);
            if (firstChar == section)
                return i;
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

}
