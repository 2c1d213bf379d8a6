/*
 * Shows phone contacts with avatars, alphabetical header rows, a fast-scroll section index and an
 * invite button, and supports name search. The source list lives in contacts, while the displayed
 * items are whatever ContactFilter last published. The filter copies the source, highlights
 * matching names, and replaces the adapter's items. An invite tap calls the server and marks the
 * contact invited on success, which disables its button on redraw.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.Contact;
import net.quanotec.app.yodoosaas.util.ContactLoader;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NicknameHighlighter;

/**
 * 手机联系人适配器
 */
public class PhoneContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer {

    /**
     * The unfiltered source for ContactFilter. It is separate from the items the adapter currently
     * displays.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    private ContactFilter filter;
    private BaseActivity activity;
    /**
     * Both maps are created only in getSections, so getSections must run before
     * getPositionForSection or getSectionForPosition.
     */
    private SparseIntArray positionSections, sectionPositions;

    public PhoneContactAdapter(BaseActivity activity) {
        // getView inflates its own layout, so the resource id passed here is not used by the shown
        // code.
        super(activity, 1);
        this.activity = activity;
    }

    /**
     * Only the filter source changes. Displayed items stay the same until the filter runs again.
     */
    public void replaceContacts(Collection<? extends Contact> coll) {
        contacts.clear();
        contacts.addAll(coll);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_phone_contact, null);
            holder = new ContactViewHolder();
            holder.avatarBadge = (QuickContactBadge) convertView.findViewById(R.id.iv_avatar);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
            holder.headerText = (TextView) convertView.findViewById(R.id.tv_header);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBig = convertView.findViewById(R.id.line_big);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.lineHeader = convertView.findViewById(R.id.line_header);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.avatarText = (TextView) convertView.findViewById(R.id.tv_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        Contact contact = getItem(position);
        String phone = contact.getPhone();
        String nickname = contact.getName();
        // Runs on every bind because views are recycled, and a reused badge may hold state from an
        // earlier contact.
        clearOverlay(holder.avatarBadge);
        holder.avatarBadge.assignContactFromPhone(phone, true);
        holder.avatarBadge.setMode(ContactsContract.QuickContact.MODE_SMALL);
        holder.phoneText.setText(phone);
        holder.inviteButton.setEnabled(!contact.isInvited());

        String avatar = contact.getAvatar();
        final Bitmap bitmap;
        // Uses the cached bitmap only when there is an avatar key and the cache holds it.
        // Otherwise it shows text initials.
        if (!TextUtils.isEmpty(avatar) && (bitmap = ContactLoader.avatarCache.get(avatar)) != null) {
            holder.avatarBadge.setImageBitmap(bitmap);
            holder.avatarText.setText(null);
        } else {
            holder.avatarBadge.setImageBitmap(null);
            // HTML is stripped because filtered names carry highlight markup. A name like "Alice"
            // gives "Al", and a single-character name is shown whole.
            CharSequence text = Html.fromHtml(nickname).toString();
            text = text.length() > 1 ? text.subSequence(0, 2) : text;
            holder.avatarText.setText(text);
        }

        holder.nicknameText.setText(Html.fromHtml(nickname));
        holder.inviteButton.setOnClickListener(new InviteClickListener(contact));

        String header = contact.getHeader();

        // A header shows only on the first row or where the header differs from the previous
        // row's. A null or empty header never shows, so rows in the same group are divided by the
        // thin line instead.
        if (position != 0 && (header == null || header.equals(getItem(position - 1).getHeader()))) {
            holder.headerText.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(header)) {
            // 跳过空header
            holder.headerText.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
            holder.headerText.setText(header);
        }

        // The big separator never appears on the first row. Elsewhere it appears only above a
        // visible header, and the top line follows it. The bottom line appears only on the last
        // row.
        if (position == 0) {
            holder.lineBig.setVisibility(View.GONE);
        } else {
            holder.lineBig.setVisibility(holder.headerText.getVisibility());
        }
        holder.lineTop.setVisibility(holder.lineBig.getVisibility());
        holder.lineBottom.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
        holder.lineHeader.setVisibility(holder.headerText.getVisibility());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * Section 0 is the search label and is pinned to position 0. The loop starts at row 1, so row
     * 0's own header is never added. For example, headers A, A, B give sections [search, A, B],
     * with A at position 1 and B at position 2. A null header leaves the row in the previous
     * section.
     */
    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        positionSections = new SparseIntArray();
        int count = getCount();
        List<String> list = new ArrayList<String>();
        list.add(getContext().getString(R.string.search_header));
        sectionPositions.put(0, 0);
        positionSections.put(0, 0);
        for (int i = 1; i < count; i++) {
            String letter = getItem(i).getHeader();
            int section = list.size() - 1;
            String header = list.get(section);
            if (letter != null && !letter.equals(header)) {
                list.add(letter);
                sectionPositions.put(++section, i);
            }
            positionSections.put(i, section);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    /**
     * Uses reflection to set the badge's private mOverlay field to null. If the field cannot be
     * found or set, the stack trace is printed and binding carries on.
     */
    private void clearOverlay(QuickContactBadge badge) {
        try {
            final Field field;
            field = badge.getClass().getDeclaredField("mOverlay");
            field.setAccessible(true);
            field.set(badge, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new listener is made on each bind, tied to that row's contact. It is also the callback for
     * the invite request.
     */
    private class InviteClickListener implements View.OnClickListener, HttpRequest.ResponseCallback<String> {

        private Contact contact;

        public InviteClickListener(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(View v) {
            String name = Html.fromHtml(contact.getName()).toString();
            String phone = contact.getPhone();
            YodooApi.getInstance(getContext()).inviteUser(name, phone, this);
        }

        @Override
        public void onSuccess(String t) {
            String name = Html.fromHtml(contact.getName()).toString();
            activity.showToast(activity.getString(R.string.toast_invite_success, name));
            contact.setInvited(true);
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(int code, String error) {

        }
    }

    private class ContactFilter extends Filter {

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            String json = JsonUtil.toJson(contacts);
            List<Contact> list = (List<Contact>) JsonUtil.fromJson(json, new TypeToken<List<Contact>>() {
            }.getType());
            if (TextUtils.isEmpty(prefix)) {
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString();
                final int count = list.size();
                final ArrayList<Contact> resultList = new ArrayList<Contact>();
                for (int i = 0; i < count; i++) {
                    Contact contact = list.get(i);
                    String nickname = contact.getName();
                    nickname = NicknameHighlighter.highlight(activity, prefixString, nickname);
                    if (!TextUtils.isEmpty(nickname)) {
                        contact.setName(nickname);
                        resultList.add(contact);
                    }
                }
                results.values = resultList;
                results.count = resultList.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence prefix, FilterResults results) {
            // Replaces the displayed items with the filter results and leaves contacts untouched.
            clear();
            addAll((Collection<Contact>) results.values);
        }
    }

    static class ContactViewHolder {
        QuickContactBadge avatarBadge;
        TextView nicknameText, phoneText, headerText, avatarText;
        Button inviteButton;
        View lineView, lineHeader, lineTop, lineBottom, lineBig;
    }
}
