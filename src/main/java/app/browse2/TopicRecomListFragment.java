/*
 * Lists the recommendation entries of one topic and opens the chosen entry's detail screen.
 * onCreate reads the window title, topic id, topic name and optional keyword from the arguments.
 * onCreateView sets the action bar title, shows the topic name as formatted HTML, fetches the
 * entries with SearchUtil.getEntryDetails and feeds them to RecomListAdapter, which draws a grade
 * icon and a title with the keyword highlighted. A click replaces the content of mainlayout2 with
 * a detail fragment chosen by the entry's new-tabs flag and adds that change to the back stack, so
 * Back returns to this list.
 */
package app.browse2;

import app.email.Highlighter;
import app.email.SearchUtil;
import app.guidance.RecommendationDetail;
import gov.fenvara.epss.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class TopicRecomListFragment extends Fragment {

	private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
	private static final String ARG_TOPIC_ID = "ARG_TOPIC_ID";
	private static final String ARG_TOPIC_NAME = "ARG_TOPIC_NAME";
	private static final String ARG_KEYWORD = "ARG_KEYWORD";

	private TextView headerView;
	private ListView listView;
	private List specRecoms;
	/**
	 * The default title, kept when the arguments hold none.
	 */
	private String windowTitle = "Browse by Topic";
	private int topicId;
	private String topicName;
	private String keyword;
	
	/**
	 * No keyword is stored, so keyword stays null and titles are not highlighted.
	 */
	public static TopicRecomListFragment newInstance(String windowTitle, int id, String topicName) {
		Bundle args = new Bundle();
		args.putString(ARG_WINDOW_TITLE, windowTitle);
		args.putInt(ARG_TOPIC_ID, id);
		args.putString(ARG_TOPIC_NAME, topicName);
		TopicRecomListFragment fragment = new TopicRecomListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	public static TopicRecomListFragment newInstance(String windowTitle, int id, String topicName, String keyword) {
		Bundle args = new Bundle();
		args.putString(ARG_WINDOW_TITLE, windowTitle);
		args.putInt(ARG_TOPIC_ID, id);
		args.putString(ARG_TOPIC_NAME, topicName);
		args.putString(ARG_KEYWORD, keyword);
		TopicRecomListFragment fragment = new TopicRecomListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args.getString(ARG_WINDOW_TITLE)!= null){
			windowTitle = args.getString(ARG_WINDOW_TITLE);
		}
		
		topicId = args.getInt(ARG_TOPIC_ID);
		// The value was stored with putString; a String is Serializable, so getSerializable
		// returns it and the cast holds.
		topicName = (String) args.getSerializable(ARG_TOPIC_NAME);
		if (args.getString(ARG_KEYWORD) != null) {
			keyword = args.getString(ARG_KEYWORD);
		} else {			
			keyword = null;
		}
		((AppCompatActivity) getActivity()).getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.WhiteColor));
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(windowTitle);

		View parent = inflater.inflate(R.layout.fragment_topic_list, container, false);
		headerView = (TextView) parent.findViewById(R.id.header_text);
		// The topic name is parsed as HTML, so any markup in it is rendered rather than shown
		// literally.
		headerView.setText(Html.fromHtml(topicName), BufferType.SPANNABLE);

		// Fetched on every view creation. The same list backs the adapter and the click handler,
		// so a position means the same entry in both.
		specRecoms = SearchUtil.getEntryDetails(topicId);
		listView = (ListView) parent.findViewById(R.id.list_view);
		listView.setAdapter(new RecomListAdapter(getActivity(), android.R.layout.simple_list_item_2,
            specRecoms));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// Clicks do nothing when the topic id is -1.
					if(topicId == -1) return;
					RecommendationDetail specRecom = (RecommendationDetail) specRecoms.get(position);
					Log.d("TopicRecomListFragment", "positon: " + position + "; id: " + id);
					
					Fragment fragment = null;
					
					// Entries with new tabs open TopicRecomDetailsFragment2 and all others open
					// TopicRecomDetailsFragment. In both cases an empty keyword counts as none.
					if (specRecom.isNewTabs()){
						if (keyword == null || keyword.length() <= 0) {
							fragment = TopicRecomDetailsFragment2.newInstance(specRecom.getRecommendationId(), topicName);
						} else {
							fragment = TopicRecomDetailsFragment2.newInstanceWithKeyword(specRecom.getRecommendationId(), topicName, keyword);
						}
					} else {
						
						if (keyword == null || keyword.length() <= 0) {
							fragment = TopicRecomDetailsFragment.newInstance(specRecom.getRecommendationId(), topicName);
						} else {
							fragment = TopicRecomDetailsFragment.newInstance(specRecom.getRecommendationId(), topicName, keyword);
						}
						
					}
					
					// replace removes the current fragment from mainlayout2, and
					// addToBackStack(null) lets Back undo that. Coming back brings this list back
					// and runs onCreateView again.
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.mainlayout2, fragment);
					transaction.addToBackStack(null);

					// Commit the transaction
					transaction.commit();
				}
			});

		return parent;
	}
	
	
	/**
	 * The layout resource passed in goes to the superclass, but getView always inflates
	 * cutom_topic_recom_item.
	 */
	private class RecomListAdapter extends ArrayAdapter {

		private int layoutResource;
		private List items;
		private Context context;

		public RecomListAdapter(Context context, int layoutResource, List items) {
			super(context, layoutResource, items);
			this.context = context;
			this.layoutResource = layoutResource;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View topicRecomView = convertView;
			// Rows are reused through convertView, so a new view is inflated only when none is
			// offered.
			if (topicRecomView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				topicRecomView = inflater.inflate(R.layout.cutom_topic_recom_item, parent, false);
			}

			RecommendationDetail topicRecom = (RecommendationDetail) this.items
					.get(position);

			ImageView gradeImageView = (ImageView) topicRecomView.findViewById(R.id.grade_image);
			// Five grade letters map to icons; a grade matching none of them leaves the image view
			// unchanged.
			if(topicRecom.getGrade().equals("A")){
				gradeImageView.setImageResource(R.drawable.ic_grade_a);
			}
			
			if(topicRecom.getGrade().equals("B")){
				gradeImageView.setImageResource(R.drawable.ic_grade_b);
			}
			
			if(topicRecom.getGrade().equals("C")){
				gradeImageView.setImageResource(R.drawable.ic_grade_c);
			}
			
			if(topicRecom.getGrade().equals("D")){
				gradeImageView.setImageResource(R.drawable.ic_grade_d);
			}
			
			if(topicRecom.getGrade().equals("I")){
				gradeImageView.setImageResource(R.drawable.ic_grade_i);
			}
			TextView textView = (TextView) topicRecomView.findViewById(R.id.recom_name);
			// The size is in scaled pixels, the default unit of this setter.
			textView.setTextSize(17);
			String text = topicRecom.getTitle();			
			// Unlike navigation, an empty keyword still goes through highlightText here; only null
			// skips it.
			if (keyword != null) {
				text = Highlighter.highlightText(text, keyword);
			}
			// fromHtml renders markup from the title or from the highlighter.
			textView.setText(Html.fromHtml(text), BufferType.SPANNABLE);
			// The white background is set on every row, whether new or reused.
			topicRecomView.setBackgroundColor(Color.WHITE);

			return topicRecomView;
		}

	}


}
