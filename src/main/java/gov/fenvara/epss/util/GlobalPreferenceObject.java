/*
 * Holds one process-wide cache of the recommendation data that XMLDataParser reads from a data
 * location. The private constructor, reached through getInstance, parses the time stamp,
 * categories, tools, topics, target populations, recommendation-tool links, recommendations and
 * risks up front, and looks up three risk indexes into static fields. Each list getter parses
 * again from the saved xmlFileLocation only while its field is still null, and hands back an empty
 * list instead of null. The two keyword lists are built on first request from the topic and
 * recommendation getters, so they inherit that fallback.
 */
package gov.fenvara.epss.util;

import android.text.Html;
import android.util.Log;

import gov.fenvara.epss.recomdb.XMLDataParser;
import gov.fenvara.epss.recomdb.bean.CategoryBean;
import gov.fenvara.epss.recomdb.bean.KeywordSearchBean;
import gov.fenvara.epss.recomdb.bean.RiskBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomTargetPopBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomToolBean;
import gov.fenvara.epss.recomdb.bean.ToolsBean;
import gov.fenvara.epss.recomdb.bean.TopicBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GlobalPreferenceObject {
	private static final String TAG = "GlobalPreferenceObject";
	private List<KeywordSearchBean> keywordList;

    /**
     * These static risk indexes hold -1 until the constructor looks each one up by risk name
     * through XMLDataParser.getRiskNameIndex.
     */
    public static int riskPregnantIndex = -1;

    public static int riskTobaccoUserIndex = -1;
    public static int riskSexuallyActiveIndex = -1;

	private List<SpecRecomTargetPopBean> specRecomTargetPopList;
	private List<KeywordSearchBean> recomKeywordList;
	private List<SpecRecomBean> specRecomList;
    private List<TopicBean> topicsList;
    private List<ToolsBean> toolsList;
    private List<SpecRecomToolBean> specRecomToolsList;
    private List<CategoryBean> categoriesList;
    private List<RiskBean> risksList;
    /**
     * Static path the lazy getters parse from; it is set only at the end of a constructor run that
     * did not throw.
     */
    private static String xmlFileLocation;
    private static GlobalPreferenceObject gPrefObject;
    private boolean isFirstLaunch = false;
    private String exportDate;
    /**
     * Stays the empty string until the constructor stores the parsed time stamp.
     */
    public static String timeStamp = "";

	public List<SpecRecomBean> getSpecRecomList()
    {
		// A null parse result is not cached, so every later call tries the parse again until one
		// returns a list.
		if (specRecomList == null) {
			specRecomList = XMLDataParser.specRecomJsonParse(xmlFileLocation);
		}

        if (specRecomList == null) {
            return Collections.emptyList();
        } else {
            return specRecomList ;
        }

	}

    public List<TopicBean> getTopicsList()
    {
        if (topicsList == null) {
            topicsList = XMLDataParser.topicJsonParse(xmlFileLocation);
        }

        if (topicsList == null) {
            return Collections.emptyList();
        } else {
            return topicsList ;
        }

    }

    public List<ToolsBean> getToolsList()
    {

        if (toolsList == null) {
            toolsList = XMLDataParser.toolsJsonParse(xmlFileLocation);
        }

        if (toolsList == null) {
            return Collections.emptyList();
        } else {
            return toolsList ;
        }

    }

    public List<SpecRecomToolBean> getSpecRecomToolsList()
    {

        if (specRecomToolsList == null) {
            specRecomToolsList = XMLDataParser.specRecomToolsJsonParse(xmlFileLocation);
        }

        if (specRecomToolsList == null) {
            return Collections.emptyList();
        } else {
            return specRecomToolsList ;
        }

    }

    public List<CategoryBean> getCategoriesList()
    {

        if (categoriesList == null) {
            categoriesList = XMLDataParser.categoriesJsonParse(xmlFileLocation);
        }

        if (categoriesList == null) {
            return Collections.emptyList();
        } else {
            return categoriesList ;
        }

    }

    public List<RiskBean> getRisksList()
    {

        if (risksList == null) {
            risksList = XMLDataParser.risksJsonParse(xmlFileLocation);
        }

        if (risksList == null) {
            return Collections.emptyList();
        } else {
            return risksList ;
        }

    }




    /**
     * Only the first call's path is used; later calls return the existing instance whatever path
     * they pass.
     */
    public static GlobalPreferenceObject getInstance(String xmlLoc) {

        if (gPrefObject == null) {
            gPrefObject = new GlobalPreferenceObject(xmlLoc);
        }

        return gPrefObject;
    }


    private GlobalPreferenceObject(String xmlLoc)
    {

       File targetDir=new File(xmlLoc);
           targetDir.list();

        try {

           Log.d("Files", "Parser Json file ");
            timeStamp=XMLDataParser.timeStampJsonParse(xmlLoc);
            categoriesList=XMLDataParser.categoriesJsonParse(xmlLoc);
            toolsList=XMLDataParser.toolsJsonParse(xmlLoc);
            topicsList=XMLDataParser.topicJsonParse(xmlLoc);
            specRecomTargetPopList=XMLDataParser.specRecomTargetPopJsonParse(xmlLoc);
            specRecomToolsList=XMLDataParser.specRecomToolsJsonParse(xmlLoc);
            specRecomList=XMLDataParser.specRecomJsonParse(xmlLoc);
            risksList=XMLDataParser.risksJsonParse(xmlLoc);

            riskPregnantIndex=XMLDataParser.getRiskNameIndex("Pregnant");
            riskTobaccoUserIndex=XMLDataParser.getRiskNameIndex("Tobacco user");
            riskSexuallyActiveIndex=XMLDataParser.getRiskNameIndex("Sexually Active");

            Log.d("Files", "End of Parser Json file ");

        // Reached only when every parse and index lookup above completed without throwing; if one
        // throws, the catch returns with the fields parsed so far kept and xmlFileLocation
        // unchanged.
        xmlFileLocation = xmlLoc;


        }catch (Exception e) {
            return;
        }


    }

	public static GlobalPreferenceObject getGPrefObject() {
		return gPrefObject;
	}

	public static void setGPrefObject(GlobalPreferenceObject gPrefObject) {
		GlobalPreferenceObject.gPrefObject = gPrefObject;
	}

    public List<KeywordSearchBean> getKeywordList() {
		if (keywordList == null) {
            keywordList = createTopicKeywordList();
		}


        if (keywordList == null) {
            return Collections.emptyList();
        } else {
            return keywordList ;
        }
	}

    public List<SpecRecomTargetPopBean> getSpecRecomTargetPopList() {
        if (specRecomTargetPopList == null) {
            specRecomTargetPopList = XMLDataParser.specRecomTargetPopJsonParse(xmlFileLocation);

        }


        if (specRecomTargetPopList == null) {
            return Collections.emptyList();
        } else {
            return specRecomTargetPopList ;
        }

    }

	/**
	 * Never returns null, because createRecomKeywordList assigns a new ArrayList before filling
	 * it.
	 */
	public List<KeywordSearchBean> getRecomKeywordList() {
		if(recomKeywordList == null)
		{
			createRecomKeywordList();
		}
		return recomKeywordList;
	}

	/**
	 * Builds one search entry per recommendation, carrying its id and grade code and its short
	 * title turned from HTML into plain text, with newlines removed, trimmed and followed by one
	 * space, so "Flu shot" becomes "Flu shot ".
	 */
	private void createRecomKeywordList() {
		recomKeywordList = new ArrayList<KeywordSearchBean>();

	    List<SpecRecomBean> recomList = getSpecRecomList();
		for(SpecRecomBean recomBean : recomList)
		{
			KeywordSearchBean keywordBean = new KeywordSearchBean();
            keywordBean.setRecomId(recomBean.getSpecRecomId());
            keywordBean.setGrade(recomBean.getGradeCode());
			StringBuffer keywordBuff = new StringBuffer();
			String shortTitle = Html.fromHtml(recomBean.getShortTitle()).toString();
			shortTitle = shortTitle.replaceAll("\n", "");

			shortTitle = shortTitle.trim() + " ";
			keywordBuff.append(shortTitle);
			
            keywordBean.setContent(keywordBuff.toString());

            // The phrase has no regex metacharacters, so replaceAll removes each literal
            // occurrence; content "No information available " becomes " ".
            keywordBean.setContent(keywordBean.getContent().replaceAll("No information available", ""));

            recomKeywordList.add(keywordBean);
		}

	}


    /**
     * Builds one search entry per topic, holding the topic id and the topic's keywords followed by
     * one space, with the same placeholder phrase stripped.
     */
    private ArrayList<KeywordSearchBean> createTopicKeywordList() {
        ArrayList<KeywordSearchBean> keywordList = new ArrayList<KeywordSearchBean>();

        List<TopicBean> topicList = getTopicsList();

        for(TopicBean topicBean : topicList)
        {
            KeywordSearchBean keywordBean = new KeywordSearchBean();
            keywordBean.setTopicId(topicBean.getTopicId());

            StringBuffer keywordBuff = new StringBuffer();

            keywordBuff.append(topicBean.getKeywords()+" ");

            keywordBean.setContent(keywordBuff.toString());
            keywordBean.setContent(keywordBean.getContent().replaceAll("No information available", ""));

            keywordList.add(keywordBean);

        }
        return keywordList;
    }

}
