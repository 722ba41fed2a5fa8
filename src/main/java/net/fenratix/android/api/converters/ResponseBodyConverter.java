/*
 * Parses a response body with the given TypeAdapter, then acts on the resulting model before
 * returning it. Users it carries go into UserCache, activity replies update the feed counters and
 * promo, and a popover is shown when the model holds one. Wrappers are searched one level deep:
 * either the inner response of a ResponseReply or each item of a paginated result.
 */
package net.fenratix.android.api.converters;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import net.fenratix.android.UserCache;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.HasUsers;
import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.signup.PopoverInfo;
import net.fenratix.android.utils.App;

import okhttp3.ResponseBody;

import popover.PopoverHolder;

final public class ResponseBodyConverter<T> extends ClassRecordingConverter<ResponseBody, T> {
  private TypeAdapter<T> adapter;

  public ResponseBodyConverter(TypeAdapter<T> adapter) {
    this.adapter = adapter;
  }

  private void registerUsers(Object model) {
    // A model can be both HasUsers and BasicUser, so both checks run independently.
    if (model instanceof HasUsers) {
      HasUsers hasUsers = (HasUsers) model;
      if (hasUsers.getUsers() != null) {
        UserCache.cacheUsers(hasUsers.getUsers());
      }
    }
    if (model instanceof BasicUser) {
      UserCache.cacheUser((BasicUser) model);
    }
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    // string() reads the whole body into memory at once before parsing.
    T model = adapter.fromJson(value.string());
    recordClass(model.getClass());
    registerUsers(model);
    if (model instanceof ResponseReply) {
      registerUsers(((ResponseReply) model).getResponse());
    } else if (model instanceof ResultPaginatedReply) {
      ResultPaginatedReply paginatedReply = (ResultPaginatedReply) model;

      if (paginatedReply.getResults() != null) {
        for (Object result : paginatedReply.getResults()) {
          registerUsers(result);
        }
      }
    }

    // This is checked apart from the chain above, so a reply that is also a ResponseReply or
    // paginated still updates the counters and promo. Null values leave the current feed state
    // unchanged.
    if (model instanceof ActivityReply) {
      ActivityReply activityReply = (ActivityReply) model;
      FeedRepository.Counters counters = activityReply.getCounters();
      if (counters != null) {
          FeedRepository.setCounters(counters);
      }
      FeedRepository.Promo promo = activityReply.getPromo();
      if (promo != null) {
        FeedRepository.setPromo(promo);
      }
    }

    if (model instanceof PopoverHolder) {
      final PopoverInfo info = ((PopoverHolder) model).getPopover();
      if (info != null) {
        App.showPopover(info);
      }
    }

    return model;
  }
}
