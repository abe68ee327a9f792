/*
 * Shows a short strip of operator avatars from a private copy of the given list: up to three
 * avatars, plus one extra count slot when there are more operators. For each position the adapter
 * decides whether the holder draws an avatar or the count label.
 */
package im.crisp.client.ui.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.Operator;

import java.util.ArrayList;
import java.util.List;

public final class OperatorAdapter extends RecyclerView.Adapter {

    private static final int MAX_VISIBLE_OPERATORS = 3;

    private final ArrayList<Operator> operators;

    public OperatorAdapter(List<Operator> operators) {
        this.operators = new ArrayList<>(operators);
    }

    @Override
    public int getItemCount() {
        final int operatorsCount = this.operators.size();
        // Example: five operators give four rows, three avatars and the count slot; two operators
        // give two rows and no count slot.
        if (operatorsCount > MAX_VISIBLE_OPERATORS) {
            // Consider additional slot
            // Maximum 3 avatars + 1
            return MAX_VISIBLE_OPERATORS + 1;
        }

        return operatorsCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OperatorViewHolder viewHolder = (OperatorViewHolder) holder;

        if (position < MAX_VISIBLE_OPERATORS) {
            Operator operator = this.operators.get(position);
            viewHolder.bindOperator(operator);
        } else { // Last item
            // The label carries the full operator count, not the number hidden, so five operators
            // show as 5+.
            int count = this.operators.size();
            viewHolder.bindMore(count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_operator, parent, false);
        return new OperatorViewHolder(v);
    }
}
