/*
 * Shows one article search result as a single text row and, when a listener was given, reports
 * taps on that row with the bound result.
 */
package im.crisp.client.ui.article;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.model.base.event.ArticleSearchEvent;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    public interface OnArticleClickListener {

        void onClick(ArticleSearchEvent.SearchResult article);

    }

    private final AppCompatTextView titleView;

    private final OnArticleClickListener listener;

    /**
     * The inflated row's root view must itself be an AppCompatTextView, because the constructor
     * casts itemView to it directly.
     */
    ArticleViewHolder(View itemView,
                      OnArticleClickListener listener) {
        super(itemView);

        //
        // References
        //

        this.titleView = (AppCompatTextView) itemView;

        this.listener = listener;
    }

    private void onArticleClicked(ArticleSearchEvent.SearchResult article,
                                  View v) {

        this.listener.onClick(article);
    }

    final void bind(ArticleSearchEvent.SearchResult article) {

        this.titleView.setText(article.getTitle());

        // The lambda captures this bind's article, so rebinding a recycled holder replaces the
        // listener with one for the new result.
        if (this.listener != null)
            this.titleView.setOnClickListener((v) -> this.onArticleClicked(article, v));
    }
}
