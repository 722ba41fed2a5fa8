/*
 * Two calls that turn the implementing view's loading indicator on and off.
 */
package ui;

/**
 * A view that can show and hide its loading indicator.
 */
public interface LoadingView {
    void showLoading();

    void hideLoading();
}
