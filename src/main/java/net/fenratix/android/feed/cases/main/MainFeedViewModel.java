package net.fenratix.android.feed.cases.main;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import ba.c_2;
import ba.e0_2;
import ba.f0_2;
import ba.g0_2;
import ba.k0_2;

import net.fenratix.android.feed.models.ApiTargetType;

import vg.f_2;

public final class MainFeedViewModel extends ViewModel {

  private final f_2<g0_2<ApiTargetType>> feedPages;

  public MainFeedViewModel() {
    // Every page source the pager creates starts from an empty string; the page size is 20.
    e0_2<?, ApiTargetType> pager = new e0_2<>(
        new f0_2(20, 5, false, 0, 0, 0, 56, null),
        null,
        () -> createEmptySource(),
        2,
        null
    );

    // Collects the pager's flow in the ViewModel scope, so the shared pages live until the
    // ViewModel is cleared.
    f_2<g0_2<ApiTargetType>> sharedPages =
        c_2.a(pager.a(), ViewModelKt.getViewModelScope(this));

    this.feedPages = sharedPages;
  }

  private static k0_2 createEmptySource() {
    return new MainFeedPagingSource("");
  }
}
