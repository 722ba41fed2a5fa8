/*
 * Enumerates the group actions, each pairing a string resource for its title with a resource id
 * for its action item; getId and getTitle expose the two values through IdTitleItem, so menu code
 * can treat every action alike.
 */
package net.fenratix.android.utils;

import net.fenratix.android.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GroupAction2 implements IdTitleItem {
  REPORT_GROUP(R.string.group_report_group, R.id.action_report_group),
  JOIN_GROUP(R.string.group_join_this_group, R.id.action_join_group),
  REQUEST_MEMBERSHIP(R.string.group_request_membership, R.id.action_request_membership),
  WITHDRAW_REQUEST(R.string.groups_menu_withdraw_join_request, R.id.action_withdraw_request),
  LEAVE_GROUP(R.string.group_leave_this_group, R.id.action_leave_this_group),
  CREATE_CASE(R.string.create_a_case, R.id.action_create_case),
  INVITE_COLLEAGUE(R.string.group_invite_a_colleague, R.id.action_invite_colleague);

  private final int titleRes;
  private final int idRes;

  /**
   * Takes the title resource first and the id resource second, matching the order in each constant
   * above; swapping them would hand ids out as titles.
   */
  GroupAction2(int titleRes, int idRes) {
    this.titleRes = titleRes;
    this.idRes = idRes;
  }

  private static final EnumEntries actionLookup = EnumEntriesKt.enumEntries(values());

  @Override
  public int getId() {
    return idRes;
  }

  @Override
  public int getTitle() {
    return titleRes;
  }
}
