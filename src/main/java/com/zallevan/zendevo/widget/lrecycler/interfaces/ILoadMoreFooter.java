/*
 * Contract for a load-more footer: no-more, loading, complete and reset states, plus its view.
 */
package com.zallevan.zendevo.widget.lrecycler.interfaces;

import android.view.View;

/**
 * Load More Footer Interface
 */
public interface ILoadMoreFooter {

    void onNoMore();

    void onLoading();

    void onComplete();

    void onReset();

    View getFootView();
}
