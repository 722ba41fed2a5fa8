/*
 * Holds the main feed as a paged flow of ApiTargetType items. The Pager loads pages of 20,
 * prefetches when 5 items from the edge and shows no placeholders, building a new
 * MainFeedPagingSource whenever one is needed. cachedIn keeps the loaded pages for the view
 * model's lifetime.
 */
package net.fenratix.android.feed.cases.main;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import androidx.paging.CachedPagingDataKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import net.fenratix.android.feed.models.ApiTargetType;

import kotlinx.coroutines.flow.Flow;

public final class MainFeedViewModel extends ViewModel {

  private final Flow<PagingData<ApiTargetType>> feedPages;

  public MainFeedViewModel() {
    Pager<?, ApiTargetType> pager = new Pager<>(
        new PagingConfig(20, 5, false),
        null,
        () -> createEmptySource()
    );

    this.feedPages = CachedPagingDataKt.cachedIn(pager.getFlow(), ViewModelKt.getViewModelScope(this));
  }

  private static PagingSource createEmptySource() {
    return new MainFeedPagingSource("");
  }
}
