/*
 * Shows the recommendations for one topic in mainlayout2 under its own toolbar. onCreate reads the
 * window title, defaulting to "Browse by Topic", the topic id and name, and an optional keyword
 * from the intent extras, then picks the newInstance overload of TopicRecomListFragment that
 * matches whether a keyword was given.
 */
package gov.fenvara.epss.topics;

import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.browse2.TopicRecomListFragment;

import gov.fenvara.epss.R;

public class TopicDetailActivity extends AppCompatActivity {
    private int topicId;
    private String topicName;
    private String keyword;
    private String windowTitle;


    /**
     * The toolbar's up arrow acts like the back button and reports the navigation as handled.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sub_main2);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar2);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle bundle = this.getIntent().getExtras();

        if(bundle.getString("ARG_WINDOW_TITLE") != null){
            this.windowTitle     =    bundle.getString("ARG_WINDOW_TITLE");
        }else{
            this.windowTitle     =    "Browse by Topic";
        }

        // Bundle.getInt returns 0 when ARG_TOPIC_ID is absent, so a missing id reaches the
        // fragment as 0.
        this.topicId         =    bundle.getInt("ARG_TOPIC_ID");
        this.topicName       =    bundle.getString("ARG_TOPIC_NAME");
        if (bundle.getString("ARG_KEYWORD") != null){
            this.keyword     =    bundle.getString("ARG_KEYWORD");
        }else{
            this.keyword     =     null;
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // Only null selects the overload without a keyword; an empty string still takes the
        // keyword overload.
        if(this.keyword==null){
            TopicRecomListFragment fragment = TopicRecomListFragment.newInstance(this.windowTitle, this.topicId, this.topicName);
            transaction.replace(R.id.mainlayout2, fragment );
        }else{
            TopicRecomListFragment fragment = TopicRecomListFragment.newInstance(this.windowTitle, this.topicId, this.topicName,
                    keyword);
            transaction.replace(R.id.mainlayout2, fragment );
        }

        // Only the first creation commits; on recreation the fragment already restored in
        // mainlayout2 is kept.
        if (savedInstanceState == null) transaction.commit();
    }
}
