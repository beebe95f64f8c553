/*
 * Binds the list of saved searches and shows a single "No data" placeholder row when the list is
 * null or empty. getItemCount, getItemViewType and onCreateViewHolder all choose the row kind from
 * the state of the whole list, not from the position. Tapping a saved search replaces the search
 * results frame with a SaveSearchFragment for that bean and puts the transaction on the back
 * stack. remove deletes a search from both the list and the saved XML.
 */
package gov.fenvara.epss.savesearches;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.SavedSearchXmlUtil;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SavedSearchesAdapter extends RecyclerView.Adapter {

    private static final String TAG = "SavedSearchesAdapter";

    /**
     * TYPE_NO_SAVED_SEARCH marks the single placeholder row shown when there is nothing to list.
     */
    private static final int TYPE_SAVED_SEARCH = 0;
    private static final int TYPE_NO_SAVED_SEARCH = 1;

    /**
     * The caller's list is held by reference, so remove changes that same list; a null list is
     * handled as empty.
     */
    private List<SaveSearchBean> savedSearchesList;
    private Fragment fragment;

    public SavedSearchesAdapter(Fragment fragment, List<SaveSearchBean> passSavedSearchesList) {
        this.fragment = fragment;
        this.savedSearchesList = passSavedSearchesList;
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item, so the placeholder row is shown.
        if(savedSearchesList == null || savedSearchesList.size() == 0) {
            return 1;
        } else {
            return savedSearchesList.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // The viewType argument is not used; the holder type follows the list state, and since the
        // two conditions are complements a holder is always returned.
        if(savedSearchesList != null && savedSearchesList.size() > 0) {
            view = inflater.inflate(R.layout.list_item_saved_searches, viewGroup, false);
            holder = new SavedSearchViewHolder(view);
        }

        if(savedSearchesList == null ||savedSearchesList.size() == 0) {
            TextView noSavedSearchesTextView = createEmtpyTextView();
            holder = new SavedSearchEmptyViewHolder(noSavedSearchesTextView);
            Log.d(TAG, "onCreateViewHolder: ");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if(savedSearchesList != null && savedSearchesList.size() > 0) {
                final SaveSearchBean saveSearchBean = savedSearchesList.get(i);
                if(saveSearchBean != null) {
                    // Set up listeners when selecting an item in the Saved Searches list.
                    // Once the user selects an item from the Saved Searches list, display the selected Saved Search
                    // in a separate detailed Tabs view.

                    SavedSearchViewHolder holder;

                    if(viewHolder instanceof SavedSearchViewHolder) {
                        holder = (SavedSearchViewHolder) viewHolder;
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
                        View view = inflater.inflate(R.layout.list_item_saved_searches, (ViewGroup) fragment.getView(), false);
                        holder = new SavedSearchViewHolder(view);
                    }

                    // Set title for a saved search
                    holder.titleTextView.setText(saveSearchBean.getSaveSearchTitle());
                    // Set criteria for a saved search
                    holder.criteriaTextView.setText(saveSearchBean.getSearchCriteria().toString());
                    // Set notes for a saved search
                    holder.notesTextView.setText(saveSearchBean.getNotes());

                    // Replacing the listener makes a recycled row open the search it is now bound
                    // to, which is captured as the final saveSearchBean.
                    holder.layout.setOnClickListener(null);
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fragment manager comes from the adapter's fragment field; the
                            // local variable declared next shadows that field only for the lines
                            // after it.
                            FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment fragment = SaveSearchFragment.newInstance(saveSearchBean);
                            // replace together with addToBackStack lets Back return to this list.
                            fragmentTransaction.replace(R.id.framelayout_search_results, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
                }
            } else if(!(viewHolder instanceof SavedSearchEmptyViewHolder)) {
                SavedSearchEmptyViewHolder holder = new SavedSearchEmptyViewHolder(createEmtpyTextView());
                holder.emptyTextView.setText("No data in Saved Searches.");
                holder.emptyTextView.setTextColor(Color.BLACK);
                holder.emptyTextView.setTextSize(9);
            } else {
                SavedSearchEmptyViewHolder emptyViewHolder = (SavedSearchEmptyViewHolder)viewHolder;
                emptyViewHolder.emptyTextView.setText("No data in Saved Searches.");
                emptyViewHolder.emptyTextView.setTextColor(Color.BLACK);
                emptyViewHolder.emptyTextView.setTextSize(9);
            }
    }

    @Override
    public int getItemViewType(int position) {
        // The position is not used: either every row is a saved search or the only row is the
        // placeholder.
        boolean isPassedSearachBeanListNull = savedSearchesList == null;
        boolean isSavedSearachBeanListNullOrNoneInList = isPassedSearachBeanListNull || savedSearchesList.size() == 0;
        return isSavedSearachBeanListNullOrNoneInList ? TYPE_NO_SAVED_SEARCH : TYPE_SAVED_SEARCH;
    }

    /**
     * position must be a valid index into savedSearchesList. The row leaves memory before the XML
     * update, and the adapter is notified even if that update fails, since failures are only
     * logged.
     */
    public void remove(int position) {
        SaveSearchBean bean = savedSearchesList.get(position);
        savedSearchesList.remove(position);

        // Remove this bean and corresponding xml block in the xml file
        try {
            SavedSearchXmlUtil.removeSearch(fragment.getContext(), bean);
        } catch (XmlPullParserException e) {
            Log.d(TAG, "remvoe: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "remvoe: " + e.getMessage());
        }
        // When the last search is removed the count stays at 1 for the placeholder, so row 0 is
        // changed rather than removed and is bound again as the empty message.
        if(savedSearchesList.isEmpty()) {
            notifyItemChanged(position);
        } else {
            notifyItemRemoved(position);
        }
    }

    private static class SavedSearchViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private TextView titleTextView;
        private TextView criteriaTextView;
        private TextView notesTextView;

        public SavedSearchViewHolder(View itemView) {
            super(itemView);
            this.layout = itemView;
            this.titleTextView = (TextView) itemView.findViewById(R.id.textview_saved_search_title);
            this.criteriaTextView = (TextView) itemView.findViewById(R.id.textview_saved_search_criteria);
            this.notesTextView = (TextView) itemView.findViewById(R.id.textview_saved_search_notes);
        }
    }

    private static class SavedSearchEmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * itemView must be a TextView, because the constructor casts it.
         */
        private TextView emptyTextView;
        public SavedSearchEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.emptyTextView = (TextView) itemView;
        }
    }

    /**
     * Builds the placeholder view in code with large red text and a padding of 5 on every side,
     * passed through convertDpToPixel with the screen density; binding later sets the message,
     * black colour and size 9.
     */
    private TextView createEmtpyTextView() {
        TextView newTextView = new TextView(fragment.getContext());
        newTextView.setTextAppearance(android.R.style.TextAppearance_Large);
        newTextView.setTextColor(Color.RED);
        int topPadding = DisplayRecomDetailsUtil.convertDpToPixel(5, fragment.getResources().getDisplayMetrics().density);
        newTextView.setPadding(topPadding, topPadding, topPadding, topPadding);
        return newTextView;
    }

}
