/*
 * Feeds a RecyclerView with helpdesk article search results. Each row is inflated from
 * row_helpdesk_article, wrapped in an ArticleViewHolder that shares the adapter's single click
 * listener, and bound to the result at its position. setArticles can swap the whole list.
 */
package im.crisp.client.ui.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.ui.article.ArticleViewHolder.OnArticleClickListener;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter {

    private List<ArticleSearchEvent.SearchResult> articles;

    private final OnArticleClickListener listener;

    public ArticleAdapter(List<ArticleSearchEvent.SearchResult> articles,
                          OnArticleClickListener listener) {
        this.articles = articles;
        this.listener = listener;
    }

    /**
     * Replaces the reference and redraws every row, with no per-item change notifications, so
     * individual rows are not animated.
     */
    public final void setArticles(List<ArticleSearchEvent.SearchResult> articles) {

        this.articles = articles;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ArticleSearchEvent.SearchResult article = this.articles.get(position);

        ((ArticleViewHolder) holder).bind(article);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_helpdesk_article, parent, false);
        // The same listener instance goes to every holder, so one callback receives clicks from
        // all rows.
        return new ArticleViewHolder(v, this.listener);
    }
}
