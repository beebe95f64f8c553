package gov.fenvara.epss.topics;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.RecomDetailsPracticeTabNameEnum;
import gov.fenvara.epss.bean.RecomDetailsTabNameEnum;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TopicRecomDetailsTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class TopicRecomDetailsTabFragment extends Fragment {
    private SpecRecomDetailBean mSpecRecomDetailBean;
    private boolean mIsBookmarked = false;
    private RecomDetailsTabNameEnum mTab;
    private ImageView bookmarkBtn;
    private static final String TAG = "TopicRecomDetailsTabFra";
    private WebView mRecomDetailsWebView;
    private String mKeyword;
    private RecomDetailsPracticeTabNameEnum mPracticeTab;

    /** Required empty public constructor */
    public TopicRecomDetailsTabFragment() {}

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param recomDetailBean Info of a specific recommendation.
     * @param tabNameEnum The name of the tab that will be displayed.
     *
     * @return A new instance of fragment {@link TopicRecomDetailsTabFragment}.
     */
    public static TopicRecomDetailsTabFragment newInstance(SpecRecomDetailBean recomDetailBean, RecomDetailsTabNameEnum tabNameEnum) {
        Bundle args = new Bundle();
        TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
        args.putSerializable(TopicRecomDetailsFragment.ARG_SPECRECOM, recomDetailBean);
        args.putSerializable(TopicRecomDetailsFragment.ARG_SELECTED_TAB, tabNameEnum);
        Log.d(TAG, "tabNameEnum: " + tabNameEnum);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param recomDetailBean Info of a specific recommendation.
     * @param tabNameEnum The name of the tab that will be displayed.
     * @param keyword Keyword passed on to the displayed details.
     *
     * @return A new instance of fragment {@link TopicRecomDetailsTabFragment}.
     */
    public static TopicRecomDetailsTabFragment newInstance(SpecRecomDetailBean recomDetailBean, RecomDetailsTabNameEnum tabNameEnum, String keyword) {
        Bundle args = new Bundle();
        TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
        args.putSerializable(TopicRecomDetailsFragment.ARG_SPECRECOM, recomDetailBean);
        args.putSerializable(TopicRecomDetailsFragment.ARG_SELECTED_TAB, tabNameEnum);
        // The key literal "ARG_KEYWORD" is the same one the parent fragment uses for its own
        // keyword.
        args.putString("ARG_KEYWORD", keyword);
        Log.d(TAG, "tabNameEnum: " + tabNameEnum);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * onCreate reads ARG_SELECTED_TAB back as this enum only when the bean's getIsnewtabs() is
     * true, so use these overloads only for such beans.
     */
    public static TopicRecomDetailsTabFragment newInstance(SpecRecomDetailBean recomDetailBean, RecomDetailsPracticeTabNameEnum tabNameEnum) {
        Bundle args = new Bundle();
        TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
        args.putSerializable(TopicRecomDetailsFragment.ARG_SPECRECOM, recomDetailBean);
        args.putSerializable(TopicRecomDetailsFragment.ARG_SELECTED_TAB, tabNameEnum);
        Log.d(TAG, "tabNameEnum: " + tabNameEnum);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param recomDetailBean Info of a specific recommendation.
     * @param tabNameEnum The name of the tab that will be displayed.
     * @param keyword Keyword passed on to the displayed details.
     *
     * @return A new instance of fragment {@link TopicRecomDetailsTabFragment}.
     */
    public static TopicRecomDetailsTabFragment newInstance(SpecRecomDetailBean recomDetailBean, RecomDetailsPracticeTabNameEnum tabNameEnum, String keyword) {
        Bundle args = new Bundle();
        TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
        args.putSerializable(TopicRecomDetailsFragment.ARG_SPECRECOM, recomDetailBean);
        args.putSerializable(TopicRecomDetailsFragment.ARG_SELECTED_TAB, tabNameEnum);
        args.putString("ARG_KEYWORD", keyword);
        Log.d(TAG, "tabNameEnum: " + tabNameEnum);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpecRecomDetailBean = (SpecRecomDetailBean) getArguments().getSerializable(TopicRecomDetailsFragment.ARG_SPECRECOM);
        // getIsnewtabs() decides which enum type ARG_SELECTED_TAB holds. Only one of mPracticeTab
        // and mTab is set; the other stays null.
        if(mSpecRecomDetailBean.getIsnewtabs())
        {
            mPracticeTab = (RecomDetailsPracticeTabNameEnum) getArguments().getSerializable(TopicRecomDetailsFragment.ARG_SELECTED_TAB);
            Log.d(TAG, "mTab: " + mTab);
        }
        else
        {
            mTab = (RecomDetailsTabNameEnum) getArguments().getSerializable(TopicRecomDetailsFragment.ARG_SELECTED_TAB);
            Log.d(TAG, "mTab: " + mTab);
        }

        if(getArguments().getString("ARG_KEYWORD")!= null) {
            mKeyword = getArguments().getString("ARG_KEYWORD");
        }else
            mKeyword = null;
        try {
            // Bookmark state is read once per fragment creation. On a read failure it stays false
            // and the error is only logged.
            mIsBookmarked = BookmarkUtil.isTopicBookmarked(getContext(), mSpecRecomDetailBean.getTopicName(), mSpecRecomDetailBean.getUspstfAlias());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreate(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreate(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreate(): " + e.getMessage(), e);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_topic_recom_details_tab, container, false);

        // The view is cast to ImageButton but stored as an ImageView, so only ImageView methods
        // are used on it.
        bookmarkBtn = (ImageButton) rootView.findViewById(R.id.bookmark_btn_topic);
        //this can change depending if the recom was bookmarked
        if (!mIsBookmarked) {
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark_off);
        } else {
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark_on);
        }
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkBean bean = new BookmarkBean();
                bean.setBookmarkTitle(mSpecRecomDetailBean.getTopicName());
                bean.setTopicId(mSpecRecomDetailBean.getTopicId());
                bean.setNewGradeDef(mSpecRecomDetailBean.getNewGrade());
                bean.setToken(mSpecRecomDetailBean.getUspstfAlias());
                try {
                    // The flag and icon flip before the bookmark is stored. If BookmarkUtil
                    // throws, they stay flipped and the error is only logged.
                    if (!mIsBookmarked) {
                        mIsBookmarked = true;
                        bookmarkBtn.setImageResource(R.drawable.ic_bookmark_on);
                        BookmarkUtil.bookmark(getContext(), bean);
                    } else {
                        mIsBookmarked = false;
                        bookmarkBtn.setImageResource(R.drawable.ic_bookmark_off);
                        BookmarkUtil.removeBookmark(getContext(), bean);
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "onClick(): " + e.getMessage(), e);
                } catch (XmlPullParserException e) {
                    Log.e(TAG, "onClick(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, "onClick(): " + e.getMessage(), e);
                }

                // Only the old tab layout (mTab set) asks the parent to refresh. The cast requires
                // the parent to be a TopicRecomDetailsFragment, and the refresh rebuilds every tab
                // so each one rereads the bookmark state.
                if (mTab != null) {
                    ((TopicRecomDetailsFragment)getParentFragment()).onRefreshData();
                }


            }
        });

        mRecomDetailsWebView = (WebView) rootView.findViewById(R.id.webview_topic_recom_details);
        Log.d(TAG, "onCreateView: mKeyword - "+mKeyword);
        String html = "";
        // this means the recomdetails data has been loading with sections on the new tab layout
        if(mSpecRecomDetailBean.getIsnewtabs()) {

            // An empty keyword is treated the same as null, so no keyword version is rendered.
            if (mKeyword!=null && mKeyword.length()>0) {
                // loadData treats its data as percent-encoded, and URLEncoder turns spaces into
                // '+'. Putting the spaces back keeps them from showing as literal plus signs: "a
                // b" becomes "a+b" and then "a b" again. A real '+' was already encoded as "%2B",
                // so it survives.
                html = URLEncoder.encode(DisplayRecomDetailsUtil.displayTopicRecomDetails(mSpecRecomDetailBean, mPracticeTab, mKeyword)).replaceAll("\\+", " ");
            }else {

                html = URLEncoder.encode(DisplayRecomDetailsUtil.displayTopicRecomDetails(mSpecRecomDetailBean, mPracticeTab)).replaceAll("\\+", " ");
            }

        }else{

            if (mKeyword!=null && mKeyword.length()>0) {
                html = URLEncoder.encode(DisplayRecomDetailsUtil.displayTopicRecomDetails(mSpecRecomDetailBean, mTab, mKeyword)).replaceAll("\\+", " ");
            }else {
                html = URLEncoder.encode(DisplayRecomDetailsUtil.displayTopicRecomDetails(mSpecRecomDetailBean, mTab)).replaceAll("\\+", " ");
            }
        }
        mRecomDetailsWebView.getSettings().setBuiltInZoomControls(true);

        // The data is percent-encoded ASCII at this point, and "UTF-8" tells the WebView how to
        // decode the escaped bytes.
        mRecomDetailsWebView.loadData(html, "text/html", "UTF-8");

        return  rootView;
    }


}
