/*
 * Turns a groups update entry and its user into a display row with image, title, subtitle and
 * timestamp. The constructor first copies the entry's target through the UpdateTarget copy
 * constructor. It then asks UpdateTextResolver for the verb's UpdateType and overwrites image and
 * title to match. The subtitle is the localized verb, filled with a secondary name when it holds a
 * placeholder. The id comes from the subtitle and title.
 */
package net.fenratix.android.orgs.models;

import java.util.Date;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.UpdateTextResolver;

public class UpdateItem extends UpdateTarget  {

    private String verb;
    private String subTitle;
    private Date ts;
    private UpdateType updateType;
    private String targetId;

    public UpdateType getUpdateType() {
        return updateType;
    }

    @ProguardKeep
    public enum UpdateType {
        TARGET, USER, PINNED_MESSAGE
    }
    public UpdateItem(GroupsUpdatesResourceEntry item, BasicUser user) {
        super(item.getSource().getTarget());
        UpdateTarget target = item.getSource().getTarget();
        verb = item.verb;
        String secondaryUser = "";
        // resolveUpdateType builds a new UpdateTextResolver on each call, so a non-pinned verb is
        // resolved twice by this chain.
        if(resolveUpdateType(verb) == UpdateType.PINNED_MESSAGE) {
            updateType = UpdateType.PINNED_MESSAGE;
            setImageUrl(user.getImageUrl());
            setTitle(target.getBody());
            secondaryUser = "";

        } else if(resolveUpdateType(verb) == UpdateType.TARGET) {
            targetId = target.getId();
            updateType = UpdateType.TARGET;
            // A null or empty target image falls back to the user's image.
            if(target.getImageUrl() != null && !target.getImageUrl().equals("")) {
                setImageUrl(target.getImageUrl());
            } else {
                setImageUrl(user.getImageUrl());
            }
            setTitle(target.getTitle());
            secondaryUser = user.getName();
        } else {
            targetId = user.getId();
            updateType = UpdateType.USER;
            setImageUrl(user.getImageUrl());
            setTitle(user.getName());
            secondaryUser = target.getTitle();
        }

        subTitle = localizeText(verb);
        // Only text containing the first positional placeholder is formatted, so "%1$s" alone
        // becomes just the secondary name; pinned messages fill it with an empty string.
        if(subTitle.contains("%1$s")) {
            subTitle = String.format(subTitle, secondaryUser);
        }
        ts = item.ts;
        // Set last because hashCode reads subTitle and the title, so equal subtitle and title give
        // equal ids.
        setId(String.valueOf(hashCode()));
    }

    private String localizeText(String verb) {
        return new UpdateTextResolver(App.getContext()).localize(verb);
    }

    private UpdateType resolveUpdateType(String verb) {
        return new UpdateTextResolver(App.getContext()).resolveType(verb);
    }

    public Date getTs() {
        return ts;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public int hashCode() {
        return subTitle.concat(getTitle()).hashCode();
    }

    public String getTargetId() {
        return targetId;
    }
}
