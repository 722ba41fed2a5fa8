/*
 * Holds the text for an invite screen: an HTML page plus an email subject and the invite bodies
 * for email, SMS and other channels. Each is exposed through a getter, and the class has no
 * setters.
 */
package net.fenratix.android.signup;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class InviteSomeoneInfo
{
	private String pageHtml;
	private String emailInviteSubject;
	private String emailInviteText;
	private String smsInviteText;
	private String otherInviteText;
	@SuppressWarnings("unused")
	private String tweetInviteText;

	public String getPageHtml() { return pageHtml; }
	public String getEmailInviteText() { return emailInviteText; }
	public String getSmsInviteText() { return smsInviteText; }
	public String getOtherInviteText() { return otherInviteText; }
	public String getEmailInviteSubject() { return emailInviteSubject; }
}
