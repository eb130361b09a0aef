/*
 * Binds Contact entries to friend_row views showing a photo, a display name, a location and a
 * toggle button. The button's labels depend on whether the contact is already a friend
 * ("Add"/"Added") or not ("Invite"/"Invited"). Its state is each contact's selected flag, kept on
 * the contact objects themselves. The constructor can seed those flags from a previously chosen
 * list.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.customviews.RoundShapeImageView;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<Contact> contactList;
    private ImageLoader imageLoader;


    /**
     * When selectedContacts is given, every contact is first cleared, and then each contact equal
     * (by Contact.equals) to an entry of selectedContacts is marked selected, comparing every
     * pair. When it is null, the flags already on the contacts are kept as they are.
     */
    public FriendListAdapter(Activity context, ArrayList<Contact> contactList, ArrayList<Contact> selectedContacts) {

        new PrefStore(context);
        imageLoader = new ImageLoader(context);
        mLayoutInflater = context.getLayoutInflater();
        if (selectedContacts != null) {
            for (Contact friend : contactList) {
                friend.setSelected(false);
            }
            for (Contact friend : selectedContacts) {
                for (Contact contact : contactList) {
                    if (friend.equals(contact))
                        contact.setSelected(true);
                }
            }
        }

        // The list is held by reference, so flag changes made here and by the button are visible
        // to whoever passed it in.
        this.contactList = contactList;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Contact getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    static class ViewHolder {
        public TextView contactNameTV, contactLocationTV, addFriendIV;
        public RoundShapeImageView contactIV;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.friend_row, null);
            final ViewHolder viewHolder;

            viewHolder = new ViewHolder();

            viewHolder.contactIV = (RoundShapeImageView) convertView.findViewById(R.id.contactIV);
            viewHolder.contactNameTV = (TextView) convertView.findViewById(R.id.contactNameTV);
            viewHolder.contactLocationTV = (TextView) convertView.findViewById(R.id.contactLocationTV);
            viewHolder.addFriendIV = (TextView) convertView.findViewById(R.id.addFriendIV);
            convertView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The label is recomputed from the current selection so that a recycled row shows this
        // contact's state rather than the previous contact's.
        if (contactList.get(position).isFriend()) {
            if (contactList.get(position).isSelected()) {
                holder.addFriendIV.setText("Added");
            } else {
                holder.addFriendIV.setText("Add");
            }
        } else {
            if (contactList.get(position).isSelected()) {
                holder.addFriendIV.setText("Invited");
            } else {
                holder.addFriendIV.setText("Invite");
            }
        }
        // Falls back to the phone number when the name is null or empty; otherwise the name is
        // recased by CamelCase.
        if (contactList.get(position).getName() != null) {
            if (contactList.get(position).getName().equalsIgnoreCase("")) {
                holder.contactNameTV.setText(contactList.get(position).getNumber());
            } else {
                String name = CamelCase(contactList.get(position).getName());
                holder.contactNameTV.setText(name);
            }
        } else {
            holder.contactNameTV.setText(contactList.get(position).getNumber());
        }
        // A null location hides the field; otherwise every "null" substring is stripped before
        // display, so "City null" becomes "City ".
        if (contactList.get(position).getContactLocation() == null)
            holder.contactLocationTV.setVisibility(View.GONE);
        else {
            holder.contactLocationTV.setVisibility(View.VISIBLE);

            holder.contactLocationTV.setText(contactList.get(position).getContactLocation().replace("null", ""));
        }
        // Contacts without an image URL get the app icon, which also replaces any image left from
        // a recycled row.
        if (contactList.get(position).getImageUrl() != null) {
            imageLoader.DisplaySquareImage(contactList.get(position).getImageUrl(), holder.contactIV, null, false);
        } else {
            holder.contactIV.setImageResource(R.drawable.app_icon);
        }
        // Toggles the selected flag and writes the matching label straight onto the clicked view,
        // without rebinding the list.
        holder.addFriendIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactList.get(position).isFriend()) {
                    if (contactList.get(position).isSelected()) {
                        contactList.get(position).setSelected(false);
                        ((TextView) view).setText("Add");
                    } else {
                        contactList.get(position).setSelected(true);
                        ((TextView) view).setText("Added");
                    }
                } else {
                    if (contactList.get(position).isSelected()) {
                        contactList.get(position).setSelected(false);
                        ((TextView) view).setText("Invite");
                    } else {
                        contactList.get(position).setSelected(true);
                        ((TextView) view).setText("Invited");
                    }
                }
            }
        });
        return convertView;

    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest; a null
     * input returns null. A space follows a word whenever the built text still differs in length
     * from the input. For "john SMITH" (10 chars), "John" has length 4, so a space follows; "John
     * Smith" reaches 10, so no trailing space is added.
     */
    private String CamelCase(String init) {
        if (init == null)
            return null;

        final StringBuilder ret = new StringBuilder(init.length());

        for (final String word : init.split(" ")) {
            if (!word.isEmpty()) {
                ret.append(word.substring(0, 1).toUpperCase());
                ret.append(word.substring(1).toLowerCase());
            }
            if (ret.length() != init.length())
                ret.append(" ");
        }

        return ret.toString();
    }

}
