/*
 * Builds a short deep link for a case, group or institution, opens the system share chooser with
 * it, then records which app the user picked. shareItem and shareTarget fill link properties from
 * the helpers below; once the link library returns a URL they build a text share intent, register
 * one receiver and give the chooser a one-shot broadcast. The chooser fires that broadcast with
 * the chosen component, onReceive turns it into a readable app name, and trackShare reports it.
 * The static action string and receiver are shared by both share methods, so each share replaces
 * the previous receiver.
 */
package net.fenratix.android.utils;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.feed.models.ApiTargetType;

public class ShareReceiver extends BroadcastReceiver {

  /**
   * Built once from the package name, so the broadcast and its filter share one action for the
   * app; both share callbacks fill it lazily.
   */
  private static String shareAction;
  /**
   * The receiver registered on the application context by the last share; each share unregisters
   * it before registering a new one, so at most one is live.
   */
  private static ShareReceiver sharedReceiver;
  /**
   * Set only by shareTarget; receivers made by shareItem keep it null, so trackShare reports their
   * picks as invites rather than shares.
   */
  private BaseTarget target;

  /**
   * Maps GROUP to group and INSTITUTION to institution; any other type falls back to resource.
   */
  private static String screenIdForTarget(BaseTarget target) {
    if (target.getType() == Typeable.TargetType.GROUP) {
      return "group";
    } else if (target.getType() == Typeable.TargetType.INSTITUTION) {
      return "institution";
    } else {
      return "resource";
    }
  }

  /**
   * Same mapping as screenIdForTarget but from the item's type string, compared with equals so a
   * null type gives resource.
   */
  private static String screenIdForItem(ApiTargetType.PostItem item) {
    if ("group".equals(item.getType())) {
      return "group";
    } else if ("institution".equals(item.getType())) {
      return "institution";
    } else {
      return "resource";
    }
  }

  /**
   * A null target gets a fixed site address. Otherwise the segment follows the type: for a GROUP
   * with id 42 the result is the web base URL followed directly by groups/42, since no slash is
   * added between base and segment.
   */
  private static String urlForTarget(BaseTarget target) {
    if (target != null) {
      String segment = "cases";
      if (target.getType() == Typeable.TargetType.INSTITUTION) {
        segment = "institutions";
      } else if (target.getType() == Typeable.TargetType.GROUP) {
        segment = "groups";
      }
      return String.format("%s%s/%s", BaseRepository.getWebBaseUrl(), segment,
          target.getId());
    } else {
      return "https://www.sharing-site.example/";
    }
  }

  /**
   * Unlike urlForTarget the segment is always cases, whatever the item's type.
   */
  private static String urlForItem(ApiTargetType.PostItem item) {
    if (item != null) {
      String segment = "cases";
      return String.format("%s%s/%s", BaseRepository.getWebBaseUrl(), segment,
          item.getId());
    } else {
      return "https://www.sharing-site.example/";
    }
  }

  /**
   * A null target falls back to the generic invite string, which then also fills the link
   * description.
   */
  private static String titleForTarget(BaseTarget target, Context ctx) {
    if (target != null) {
      return target.getTitle();
    } else {
      return ctx.getString(R.string.invite_someone_check_out_fenratix);
    }
  }

  private static String titleForItem(ApiTargetType.PostItem item, Context ctx) {
    if (item != null) {
      return item.getTitle();
    } else {
      return ctx.getString(R.string.invite_someone_check_out_fenratix);
    }
  }

  /**
   * Shares a feed item; a null item still yields a link with the generic title and fixed address
   * but no image, screen_id, type, id or feature. initialIntents appear at the front of the
   * chooser, and source is stored both in the link and in the broadcast.
   */
  public static void shareItem(final ApiTargetType.PostItem item, final Context context,
      final Intent[] initialIntents, String source) {
    BranchUniversalObject linkOptions = new BranchUniversalObject();
    LinkProperties metaData = new LinkProperties();
    // Title and description carry the same text, and both desktop URL keys get the same web URL.
    metaData.addControlParameter("$og_title", titleForItem(item, context));
    metaData.addControlParameter("$og_desktop_url", urlForItem(item));
    metaData.addControlParameter("$desktop_url", urlForItem(item));
    metaData.addControlParameter("$generation_source", source);
    metaData.addControlParameter("$og_description", titleForItem(item, context));
    if (item != null) {
      linkOptions.setTitle(item.getTitle());
      linkOptions.setContentImageUrl(
          ImageUrlSizer.applySizeToUrl(item.getImageUrl(), ImageUrlSizer.CASE_THUMB));
      metaData.addControlParameter("screen_id", ShareReceiver.screenIdForItem(item));
      metaData.addControlParameter("type", item.getType().toString());
      metaData.addControlParameter("id", item.getId());
      metaData.setFeature("share");
    }
    // The callback runs once the short link is made; the chooser and receiver are set up inside
    // it, so nothing opens until the URL is known.
    linkOptions.generateShortUrl(context, metaData, (url, error) -> {
      String message = context.getString(R.string.invite_someone_i_think_you_might_be_interested_in);
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.putExtra(Intent.EXTRA_SUBJECT,
          context.getString(R.string.invite_someone_check_out_fenratix));
      // Message and link are joined with one space, giving the invite sentence followed by the
      // short URL.
      shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", message, url));
      shareIntent.setType("text/plain");
      shareIntent.putExtra("return-data", true);

      int api = Build.VERSION.SDK_INT;
      if (shareAction == null) {
        shareAction = context.getPackageName() + "/" + ShareReceiver.class.getName() + "_ACTION";
      }
      // Unregistering the previous receiver before creating a new one leaves only the latest share
      // listening; it uses the application context because registration does too.
      if (sharedReceiver != null) {
        context.getApplicationContext().unregisterReceiver(sharedReceiver);
      }
      sharedReceiver = new ShareReceiver();
      // On API 26 and up the flags overload is used with RECEIVER_NOT_EXPORTED, so the receiver
      // takes no broadcasts from other apps.
      if (api >= Build.VERSION_CODES.O) {
        context.getApplicationContext().registerReceiver(sharedReceiver,
            new IntentFilter(shareAction),
            Context.RECEIVER_NOT_EXPORTED);
      } else {
        context.getApplicationContext().registerReceiver(sharedReceiver,
            new IntentFilter(shareAction));
      }
      Intent broadcastIntent = new Intent(shareAction);
      // Restricting the broadcast to this package matches the not-exported receiver.
      broadcastIntent.setPackage(context.getPackageName());
      broadcastIntent.putExtra("shareSource", source);
      // ONE_SHOT lets the chooser fire it once, CANCEL_CURRENT drops any earlier pending intent
      // with request code 0 and this action, and from API 31 it must be mutable so the chooser can
      // add EXTRA_CHOSEN_COMPONENT.
      int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
          | (api >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
      PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
          broadcastIntent, flags);
      // Passing the intent sender makes the system broadcast the user's pick to the receiver
      // registered above.
      Intent chooserIntent = Intent.createChooser(shareIntent,
          context.getString(R.string.invite_someone_invite_via),
          pi.getIntentSender());
      // Null adds no extra targets; otherwise the array is copied through a list into a Parcelable
      // array, the type EXTRA_INITIAL_INTENTS takes.
      if (initialIntents != null) {
        ArrayList<Intent> intents = new ArrayList<>();
        Collections.addAll(intents, initialIntents);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] {}));
      }
      context.startActivity(chooserIntent);
    });
  }

  /**
   * Same flow as shareItem for a BaseTarget, with the image URL sized by the target itself; a null
   * target gives the generic invite link.
   */
  public static void shareTarget(BaseTarget target, final Context ctx,
      final Intent[] initialIntents, String source) {

    BranchUniversalObject linkOptions = new BranchUniversalObject();
    LinkProperties metaData = new LinkProperties();
    metaData.addControlParameter("$og_title", titleForTarget(target, ctx));
    metaData.addControlParameter("$og_desktop_url", urlForTarget(target));
    metaData.addControlParameter("$desktop_url", urlForTarget(target));
    metaData.addControlParameter("$generation_source", source);
    metaData.addControlParameter("$og_description", titleForTarget(target, ctx));
    if (target != null) {
      linkOptions.setTitle(target.getTitle());
      linkOptions.setContentImageUrl(
          target.getSizedImageUrl(ImageUrlSizer.CASE_THUMB));
      metaData.addControlParameter("screen_id", ShareReceiver.screenIdForTarget(target));
      metaData.addControlParameter("type", target.getType().toString());
      metaData.addControlParameter("id", target.getId());
      metaData.setFeature("share");
    }
    linkOptions.generateShortUrl(ctx, metaData, (url, error) -> {
      String message = ctx.getString(R.string.invite_someone_i_think_you_might_be_interested_in);
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.putExtra(Intent.EXTRA_SUBJECT,
          ctx.getString(R.string.invite_someone_check_out_fenratix));
      shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", message, url));
      shareIntent.setType("text/plain");
      shareIntent.putExtra("return-data", true);

      int api = Build.VERSION.SDK_INT;
      if (shareAction == null) {
        shareAction = ctx.getPackageName() + "/" + ShareReceiver.class.getName() + "_ACTION";
      }
      if (sharedReceiver != null) {
        ctx.getApplicationContext().unregisterReceiver(sharedReceiver);
      }
      sharedReceiver = new ShareReceiver();
      // Handing the target to the receiver is what lets onReceive report a share of this target
      // instead of an invite.
      sharedReceiver.target = target;
      if (api >= Build.VERSION_CODES.O) {
        ctx.getApplicationContext().registerReceiver(sharedReceiver,
            new IntentFilter(shareAction),
            Context.RECEIVER_NOT_EXPORTED);
      } else {
        ctx.getApplicationContext().registerReceiver(sharedReceiver,
            new IntentFilter(shareAction));
      }
      Intent broadcastIntent = new Intent(shareAction);
      broadcastIntent.setPackage(ctx.getPackageName());
      broadcastIntent.putExtra("shareSource", source);
      int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
          | (api >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
      PendingIntent pi = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0,
          broadcastIntent, flags);
      Intent chooserIntent = Intent.createChooser(shareIntent,
          ctx.getString(R.string.invite_someone_invite_via), pi.getIntentSender());
      if (initialIntents != null) {
        ArrayList<Intent> intents = new ArrayList<>();
        Collections.addAll(intents, initialIntents);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
      }
      ctx.startActivity(chooserIntent);
    });
  }


  /**
   * With a target, reports its type, title and id with the chosen app and properties; without one,
   * reports an invite with only the app name, so properties are not sent.
   */
  private static void trackShare(Application ctx, BaseTarget target, String destination,
      Map<String, Object> properties) {
    if (target != null) {
      AnalyticsTracker
          .trackShare(ctx, destination, target.getType().toString(), target.getTitle(), target.getId(),
              properties);
    } else {
      AnalyticsTracker.trackInvite(ctx, destination, null);
    }
  }

  /**
   * Runs when the chooser broadcasts the user's pick; target is whatever the share method set on
   * this receiver.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    ComponentName componentName =
        intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
    // Without a chosen component nothing is tracked.
    if (componentName != null) {
      String packageName = componentName.getPackageName();
      String source = intent.getStringExtra("shareSource");
      String appTrackingName = packageName;
      try {
        // A short class name containing .clipboard is tracked as pasteboard; any other pick is
        // named by the app label the package manager returns.
        if (componentName.getShortClassName().contains(".clipboard")) {
          appTrackingName = "pasteboard";
        } else {
          PackageManager pm = context.getApplicationContext().getPackageManager();
          ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
          appTrackingName = (String) pm.getApplicationLabel(ai);
        }
      } catch (Exception ex) {
        // fall back to the package name
      } finally {
        // Tracking sits in finally so it runs whether or not the label lookup worked; source is
        // the extra put on the broadcast intent, null if absent.
        Map<String, Object> properties = new HashMap<>();
        properties.put("generation_source", source);
        trackShare((Application) context.getApplicationContext(), target,
            appTrackingName, properties);
      }
    }
  }
}
