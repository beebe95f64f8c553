/*
 * Holds one autocomplete suggestion row: the row view and the text view that SuggestionAdapter
 * fills with a suggestion or the "No Suggestion." placeholder.
 */
package app.suggest;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.R;

/** Hold suggestion views */
public class SuggestionViewHolder extends RecyclerView.ViewHolder {

    public View view;
    public TextView text;

    public SuggestionViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        text = itemView.findViewById(R.id.search_suggestion_text);
    }

}
