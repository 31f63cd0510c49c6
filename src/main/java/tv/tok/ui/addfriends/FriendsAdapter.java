/*
 * Backs a RecyclerView list with up to three sections, each a header row followed by its rows:
 * search-result users from an array, device contacts from a Cursor, and one row offering to invite
 * a typed email address. setData stores the sources, counts the rows and refreshes the list.
 * getItemViewType and the two position helpers map a flat adapter position onto a section and an
 * index inside it by subtracting the header and rows of each earlier non-empty section.
 * onCreateViewHolder builds a holder for each view type, and onBindViewHolder fills it and
 * forwards taps on the add and invite actions to the optional FriendsListener.
 */
package tv.tok.ui.addfriends;

import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.tok.R;
import tv.tok.search.UserSearch.SearchResult;
import tv.tok.util.StringUtils2;
import tv.tok.view.InitialsView;
import tv.tok.view.WebImageView;

class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the taps made in the list; for user and contact rows, id and name are those of the
     * bound row, with the name normalized and trimmed.
     */
    public interface FriendsListener
    {
        public void onUserClick(String id, String name);
        public void onContactClick(String id, String name);
        public void onEmailInvite(String email);
    }

    /**
     * Optional; each click handler checks it for null when the click happens, so it can be set or
     * replaced after rows are bound.
     */
    private FriendsListener listener;
    /**
     * Total rows across all sections, headers included, as computed by setData and reported by
     * getItemCount.
     */
    private int itemCount = 0;
    private int userCount = 0;
    private SearchResult[] users;
    private int contactCount = 0;
    /**
     * Source of contact rows; onBindViewHolder moves it to the row of each bound item, so its
     * position is shared state that changes on every contact bind.
     */
    private Cursor cursor;
    private boolean hasEmail = false;
    private String email;

    public void setListener(FriendsListener listener)
    {
        this.listener = listener;
    }

    /**
     * Any argument may be null. A section is counted only when it has rows, and each counted
     * section adds one header row: with 2 users, a 3-row cursor and a non-null email, itemCount is
     * (1+2)+(1+3)+2 = 9.
     */
    public void setData(SearchResult[] users, Cursor cursor, String email)
    {
        this.users = users;
        this.cursor = cursor;
        this.email = email;

        itemCount = 0;
        userCount = 0;
        contactCount = 0;

        if (this.users != null && this.users.length > 0) {
            userCount = this.users.length;
            if (userCount > 0) {
                itemCount += 1;
                itemCount += userCount;
            }
        }

        if (this.cursor != null) {
            contactCount = this.cursor.getCount();
            if (contactCount > 0) {
                itemCount += 1;
                itemCount += contactCount;
            }
        }

        // A non-null email adds its header and its row whether or not the address is valid;
        // validity is checked only when the row is bound.
        if (this.email != null) {
            hasEmail = true;
            itemCount += 2;
        }else {
            hasEmail = false;
        }

        // Rebinds every row, since the positions of all sections can shift when any source
        // changes.
        notifyDataSetChanged();
    }

    /**
     * Maps an adapter position inside the users section to an array index by dropping the header,
     * so position 1 gives 0. Returns -1 outside the section; it is called only for user rows.
     */
    private int userPosition(int position)
    {
        if (userCount > 0 && position <= userCount) {
            return position - 1;
        }
        return -1;
    }

    /**
     * Skips the users section, header plus rows, when it is present, then drops the contacts
     * header to give a cursor row index, or -1. With 2 users, position 5 becomes 5-1-2 = 2, which
     * is within 3 contacts, giving row 1.
     */
    private int contactPosition(int position)
    {
        if (contactCount > 0) {
            if (userCount > 0) {
                position -= 1;
                position -= userCount;
            }
            if (position <= contactCount) {
                return position - 1;
            }
        }
        return -1;
    }

    /**
     * View types: 0 users header, 1 user, 2 contacts header, 3 contact, 4 email header, 5 email
     * row, -1 past the end. Each non-empty section is peeled off in order by subtracting its size
     * plus its header. With 2 users and 3 contacts, position 7 goes 7 to 4 to 0 and returns 4, the
     * email header.
     */
    @Override
    public int getItemViewType(int position) {
        if (userCount > 0) {
            if (position <= userCount) {
                return (position == 0) ? 0 : 1;
            }
            position -= 1;
            position -= userCount;
        }

        if (contactCount > 0) {
            if (position <= contactCount) {
                return (position == 0) ? 2 : 3;
            }
            position -= 1;
            position -= contactCount;
        }

        if (hasEmail) {
            if (position == 0) return 4;
            if (position == 1) return 5;
        }

        return -1;
    }

    /**
     * All three header types inflate the same section layout; the holder subclass supplies the
     * title.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new UsersSectionViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.toktv_list__item_section,
                    viewGroup,
                    false));
        }
        else if (viewType == 1) {
            return new UserViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.toktv_activity_addfriends__item_user,
                    viewGroup,
                    false));
        }
        else if (viewType == 2) {
            return new ContactsSectionViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.toktv_list__item_section,
                    viewGroup,
                    false));
        }
        else if (viewType == 3) {
            return new ContactViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.toktv_activity_addfriends__item_contact,
                    viewGroup,
                    false));
        }
        else if (viewType == 4) {
            return new EmailSectionViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.toktv_list__item_section,
                    viewGroup,
                    false));
        }
        else if (viewType == 5) {
            return new EmailViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.toktv_activity_addfriends__item_email,
                    viewGroup,
                    false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Item rows show their divider only when the previous position has the same view type, so
        // the first row under a header has none. Item rows are never at position 0, because a
        // header always comes before them.
        if (viewHolder instanceof BaseViewHolder) {
            ((BaseViewHolder)viewHolder).divider.setVisibility(
                    getItemViewType(position) == getItemViewType(position-1) ? View.VISIBLE : View.INVISIBLE);

            if (viewHolder instanceof UserViewHolder) {
                SearchResult user = users[userPosition(position)];

                String id = user.getId();
                String name = StringUtils2.normalizeName(user.getName()).trim();
                String imageUrl = StringUtils2.normalizeUrl(user.getImageUrl());

                final UserViewHolder userHolder = (UserViewHolder) viewHolder;

                userHolder.displayName.setText(name);
                userHolder.initials.setInitialsFrom(name);
                // Initials are shown first and stay visible until the picture reports it has
                // loaded, so a slow or failed image still leaves the initials in place.
                userHolder.initials.setVisibility(View.VISIBLE);

                if (imageUrl != null) {
                    // A new listener replaces any left by the previous row bound to this recycled
                    // holder, so callbacks act on this holder's views.
                    userHolder.picture.setListener(new WebImageView.WebImageListener()
                    {
                        @Override
                        public void onImageLoaded() {
                            userHolder.initials.setVisibility(View.GONE);
                        }

                        @Override
                        public void onImageFailed() {
                            userHolder.picture.setVisibility(View.GONE);
                        }
                    });
                    userHolder.picture.setImageUrl(imageUrl);
                    userHolder.picture.setVisibility(View.VISIBLE);
                }
                else {
                    // Clearing the listener and bitmap keeps a recycled holder from showing a
                    // previous user's picture.
                    userHolder.picture.setListener(null);
                    userHolder.picture.setImageBitmap(null);
                    userHolder.picture.setVisibility(View.GONE);
                }

                // id and name are captured at bind time, so the handler reports the row as it was
                // last bound.
                userHolder.addButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onUserClick(id, name);
                    }
                });
            }
            else if (viewHolder instanceof ContactViewHolder) {
                // Positions the shared cursor before any column is read; the row index comes from
                // contactPosition.
                cursor.moveToPosition(contactPosition(position));

                // cursor columns: id, display name, photo URI
                String id = cursor.getString(0);
                String name = StringUtils2.normalizeName(cursor.getString(1)).trim();

                Uri uri = null;
                // Any error while reading or parsing the photo column leaves uri null, so the row
                // falls back to initials.
                try {
                    String imageUrl = StringUtils2.normalizeUrl(cursor.getString(2));
                    if (imageUrl != null) {
                        uri = Uri.parse(imageUrl);
                    }
                }catch (Throwable t){}

                ContactViewHolder contactHolder = (ContactViewHolder)viewHolder;

                contactHolder.displayName.setText(name);

                // A contact row shows either the photo or the initials, never both, unlike user
                // rows, which layer the picture over the initials.
                if (uri != null) {
                    contactHolder.initials.setInitials(null);
                    contactHolder.initials.setVisibility(View.GONE);
                    contactHolder.picture.setImageURI(uri);
                    contactHolder.picture.setVisibility(View.VISIBLE);
                }
                else {
                    contactHolder.initials.setInitialsFrom(name);
                    contactHolder.initials.setVisibility(View.VISIBLE);
                    contactHolder.picture.setImageBitmap(null);
                    contactHolder.picture.setVisibility(View.GONE);
                }

                contactHolder.addButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onContactClick(id, name);
                    }
                });
            }
        }
        else if (viewHolder instanceof SectionViewHolder) {
            ((SectionViewHolder)viewHolder).sectionDivider.setVisibility(
                    position > 0 ? View.VISIBLE : View.GONE);
        }
        else if (viewHolder instanceof EmailViewHolder) {
            EmailViewHolder emailHolder = (EmailViewHolder) viewHolder;

            emailHolder.emailText.setText(email);

            // Only an address that passes isValidEmail gets a click action. Otherwise the alert shows
            // and any click listener left by an earlier bind is removed.
            if (StringUtils2.isValidEmail(email)) {
                emailHolder.alertView.setVisibility(View.INVISIBLE);
                emailHolder.root.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onEmailInvite(email);
                    }
                });
            }
            else{
                emailHolder.alertView.setVisibility(View.VISIBLE);
                emailHolder.root.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Header row holder; the title is set once at creation from a string resource, and
     * onBindViewHolder only toggles the divider, hiding it on the first row of the list.
     */
    private abstract static class SectionViewHolder extends RecyclerView.ViewHolder
    {
        public View sectionDivider;

        public SectionViewHolder(View root, int titleId)
        {
            super(root);

            sectionDivider = root.findViewById(R.id.toktv_section_divider);

            ((TextView)root.findViewById(R.id.toktv_section_title)).setText(titleId);
        }
    }

    private static class UsersSectionViewHolder extends SectionViewHolder
    {
        public UsersSectionViewHolder(View root)
        {
            super(root, R.string.toktv_addfriends_section_users);
        }
    }

    private static class ContactsSectionViewHolder extends SectionViewHolder
    {
        public ContactsSectionViewHolder(View root)
        {
            super(root, R.string.toktv_addfriends_section_contacts);
        }
    }

    private static class EmailSectionViewHolder extends SectionViewHolder
    {
        public EmailSectionViewHolder(View root)
        {
            super(root, R.string.toktv_addfriends_section_email);
        }
    }

    /**
     * Base for item rows, holding the divider that onBindViewHolder shows only between consecutive
     * rows of the same type.
     */
    private static abstract class BaseViewHolder extends RecyclerView.ViewHolder
    {
        public View divider;

        public BaseViewHolder(View root)
        {
            super(root);

            divider = root.findViewById(R.id.toktv_divider);
        }
    }

    /**
     * Holds a user row, whose picture is a WebImageView loaded from a URL and reporting load
     * success or failure.
     */
    private static class UserViewHolder extends BaseViewHolder {
        public InitialsView initials;
        public WebImageView picture;
        public TextView displayName;
        public View addButton;

        public UserViewHolder(View root) {
            super(root);

            initials = (InitialsView)root.findViewById(R.id.toktv_initials);
            picture = (WebImageView)root.findViewById(R.id.toktv_picture);
            displayName = (TextView)root.findViewById(R.id.toktv_displayname);
            addButton = root.findViewById(R.id.toktv_action_addfriend);
        }
    }

    /**
     * Holds a contact row, whose picture is a plain ImageView set from a parsed URI.
     */
    private static class ContactViewHolder extends BaseViewHolder {
        public InitialsView initials;
        public ImageView picture;
        public TextView displayName;
        public View addButton;

        public ContactViewHolder(View root) {
            super(root);

            initials = (InitialsView)root.findViewById(R.id.toktv_initials);
            picture = (ImageView)root.findViewById(R.id.toktv_picture);
            displayName = (TextView)root.findViewById(R.id.toktv_displayname);
            addButton = root.findViewById(R.id.toktv_action_addfriend);
        }
    }

    /**
     * Keeps the root view because the whole row, not a separate button, receives the invite click.
     */
    private static class EmailViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView emailText;
        public TextView alertView;

        public EmailViewHolder(View root) {
            super(root);
            this.root = root;
            emailText = (TextView)root.findViewById(R.id.toktv_email);
            alertView = (TextView)root.findViewById(R.id.toktv_alert);
        }
    }
}
