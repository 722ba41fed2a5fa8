/*
 * A target response whose target is a Group, adding a group feed, founders, an admin flag, a
 * member count and a promo link. Gson maps the snake_case JSON keys named in SerializedName.
 */
package net.fenratix.android.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.fenratix.android.feed.models.PromoLink;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GroupsTargetResponse extends TargetResponse<Group> {
  private FeedEntriesResponse feed;
  @SerializedName("founder_type")
  private String founderType;
  private List<String> founders;
  @SerializedName("is_admin")
  private boolean isAdmin;
  @SerializedName("member_count")
  private int memberCount;
  @SerializedName("promo_link")
  private PromoLink promoLink;

  public PromoLink getPromoLink() {
    return promoLink;
  }
}
