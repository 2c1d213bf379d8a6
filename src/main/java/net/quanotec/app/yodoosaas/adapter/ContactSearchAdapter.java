/*
 * Shows contact search results, each with an invite button. setContacts only stores the full list;
 * rows appear when the filter runs. The filter matches each deep-copied contact by highlighted
 * name or by phone prefix, and adds a synthetic invite entry when nothing matches but the query is
 * a phone number. publishResults replaces the shown rows and then asks the activity to update its
 * footer line. A successful invite marks the row as invited and redraws it, which disables its
 * button.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.ContactSearchActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.Contact;
import net.quanotec.app.yodoosaas.util.ContactLoader;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NicknameHighlighter;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

public class ContactSearchAdapter extends ArrayAdapter<Contact> {

    private ContactSearchActivity activity;
    /**
     * The full contact list that every filter pass copies from. Changing it does not redraw the
     * list by itself.
     */
    private ArrayList<Contact>    contacts = new ArrayList<Contact>();
    private ContactSearchFilter   filter;

    public ContactSearchAdapter(ContactSearchActivity activity) {
        super(activity, 1);
        this.activity = activity;
    }

    /**
     * Replaces the stored contacts without notifying the list; the screen changes only after the
     * next filter run.
     */
    public void setContacts(Collection<? extends Contact> all) {
        contacts.clear();
        contacts.addAll(all);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactSearchViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_contact_search, null);
            holder = new ContactSearchViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.bottomLineView = convertView.findViewById(R.id.line_bottom);
            holder.avatarTextView = (TextView) convertView.findViewById(R.id.tv_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ContactSearchViewHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        // Rows never draw their own bottom divider.
        holder.bottomLineView.setVisibility(View.GONE);
        final Contact contact = getItem(position);
        // The synthetic invite entry shows a label built from the typed number and has no phone
        // line.
        if (contact.isInvitePhone()) {
            holder.nameView.setText(getContext().getString(R.string.lable_invite_user_, contact.getInviteUser()));
            holder.phoneView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(Html.fromHtml(contact.getName()));
            holder.phoneView.setText(Html.fromHtml(contact.getPhone()));
            holder.phoneView.setVisibility(View.VISIBLE);
        }
        // The invite button is disabled once the contact has been invited.
        holder.inviteButton.setEnabled(!contact.isInvited());
        final String avatar = contact.getAvatar();
        if (contact.isInvitePhone()) {
            holder.avatarTextView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setImageResource(contact.getInviteAvatar());
        } else {
            if (TextUtils.isEmpty(avatar)) {
                // without an avatar, show the first two characters of the name
                String name = Html.fromHtml(contact.getName()).toString();
                holder.avatarTextView.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.GONE);
                holder.avatarTextView.setText(name.length() > 1 ? name.subSequence(0, 2) : name);
            } else {
                holder.avatarTextView.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.VISIBLE);
                // The avatar string is used as the key into ContactLoader's bitmap cache. On a
                // cache miss the placeholder shape is shown, and nothing is loaded here.
                Bitmap bitmap = ContactLoader.avatarCache.get(avatar);
                if (bitmap != null) {
                    holder.avatarView.setImageBitmap(bitmap);
                } else {
                    holder.avatarView.setImageResource(R.drawable.shape_work_avatar);
                }
            }
        }
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the invite entry, the API gets the "unknown" label as the name and the typed
                // number as the phone. For a real contact it gets the name and phone with the
                // highlight markup stripped.
                YodooApi.getInstance(getContext()).inviteUser(contact.isInvitePhone() ?
                        getContext().getResources().getString(R.string.lable_unknown) : Html.fromHtml(contact.getName()).toString(),
                        contact.isInvitePhone() ? contact.getInviteUser() : Html.fromHtml(contact.getPhone()).toString(), new HttpRequest.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                activity.showToast(activity.getString(R.string.toast_invite_success, Html.fromHtml(contact.getName()).toString()));
                                // Marks the invited flag on the displayed item, then redraws so
                                // the button turns disabled.
                                contact.setInvited(true);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                            }
                        });
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactSearchFilter();
        }
        return filter;
    }

    private class ContactSearchFilter extends Filter {
        @Override
        protected synchronized FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // deep copy through JSON so highlighting does not touch the original contacts
            String json = JsonUtil.toJson(contacts);
            Type type = new TypeToken<List<Contact>>() {}.getType();
            List<Contact> copyContacts = (List<Contact>) JsonUtil.fromJson(json, type);
            if (TextUtils.isEmpty(constraint)) {
                results.values = copyContacts;
                results.count = copyContacts.size();
            } else {
                String prefix = constraint.toString();
                int size = copyContacts.size();
                List<Contact> searchContacts = new ArrayList<Contact>();
                for (int i = 0; i < size; i++) {
                    Contact contact = copyContacts.get(i);
                    String name = contact.getName();
                    String phone = contact.getPhone();
                    String highlighted = NicknameHighlighter.highlight(activity, prefix, name);
                    if (!TextUtils.isEmpty(highlighted)) {
                        contact.setName(highlighted);
                        searchContacts.add(contact);
                    } else {
                        if (phone.startsWith(prefix)) {
                            contact.setPhone(NicknameHighlighter.replace(activity, phone, prefix));
                            searchContacts.add(contact);
                        }
                    }
                }
                // no match: offer to invite the typed phone number
                if (searchContacts.size() == 0 && PhoneUtils.isPhoneNumber(prefix)) {
                    Contact contact = new Contact();
                    contact.setInvitePhone(true);
                    contact.setInviteUser(prefix);
                    contact.setName(prefix);
                    contact.setInviteAvatar(R.drawable.img_invite_user_avatar);
                    searchContacts.add(contact);
                }
                results.values = searchContacts;
                results.count = searchContacts.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Clears the shown rows through ArrayAdapter's clear, then adds the results, and only
            // then tells the activity to update its footer line.
            ContactSearchAdapter.this.clear();
            ContactSearchAdapter.super.addAll((List<Contact>) results.values);
            activity.updateFooterLine();
        }
    }

    static class ContactSearchViewHolder {
        ImageView avatarView;
        TextView  nameView;
        TextView  avatarTextView;
        Button    inviteButton;
        TextView  phoneView;
        View      lineView;
        View      bottomLineView;
    }

}
