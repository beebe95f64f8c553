package gov.fenvara.epss.bean;

import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.SpecRecomBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomTargetPopBean;
import gov.fenvara.epss.recomdb.bean.ToolsBean;
import gov.fenvara.epss.recomdb.bean.TopicBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java bean class for detailed specific recommendation.
 *
 */

public class SpecRecomDetailBean implements Comparable<SpecRecomDetailBean>, Serializable{
	static final long serialVersionUID = 0x66L;
	
    
	private int topicId;
    private int specRecomId;
    private String specRecomShortTitle;
    private String grade;
    private String recom;
    private String freqOfService;
    private String riskFactor;
    private String clinicalConsidiration;
    private String rationale;
    private String displayRationale;
    private String topicRationale;
    private String topicName;
    private List<ToolsBean> tools;
    private String uspstfAlias;
    private String newGrade;
    private String year;
    private String pubDate;
    private boolean isnewtabs;
    private String pathwayToBenefit;

    
    public SpecRecomDetailBean(){      
    }
    
    /**
     * All four arguments and the topic's pubDate must be non-null.
     */
    public SpecRecomDetailBean(SpecRecomBean specRec, TopicBean topic, List<ToolsBean> tools, SpecRecomTargetPopBean targPop){
    	this.topicId = specRec.getTopicId();
    	this.specRecomId = specRec.getSpecRecomId();
    	this.specRecomShortTitle = specRec.getShortTitle();
    	this.grade = specRec.getGradeCode();
    	this.recom = specRec.getRecom();
    	this.freqOfService = specRec.getFreqOfServ();
    	this.riskFactor = targPop.getRiskFactorComments();
    	this.clinicalConsidiration = topic.getClinicalConsideration();
    	this.rationale = specRec.getRationale();
    	this.displayRationale = topic.getDisplayRationale();
    	//Rationale of the topic itself
    	this.topicRationale = topic.getRationale();
    	this.topicName = topic.getTopicName();
    	this.tools = tools;
    	this.uspstfAlias = topic.getUspstfAlias();
    	// Version 2 of the target population marks the grade as new ("Y"). Every other version
    	// gives "N".
    	if(targPop.getVersionId() == 2){
    		this.newGrade = "Y";
    	}else{
    		this.newGrade = "N";
    	}
    	this.year = topic.getYear();
    	this.pubDate = topic.getPubDate();
    	// An empty pubDate leaves isnewtabs at its default of false.
    	if(pubDate.length() > 0){
	    	// Compares the dates as strings, character by character, so both must share one format
	    	// for the order to match the calendar.
	    	if(pubDate.compareTo(ReleaseInfo.oldTabDate) > 0){
	  	    	this.isnewtabs = true;
	  	    }else{
	  	    	this.isnewtabs = false;
	  	    }
    	}
    	// If the topic has no pathway, the field stays null.
    	if(topic.getPathwayToBenefit() != null){
    		this.pathwayToBenefit = topic.getPathwayToBenefit();
    	}
    
    }

    
   
   /**
    * Orders by grade text, then by short title. Both must be non-null in both beans.
    */
   @Override
   public int compareTo(SpecRecomDetailBean srdb){
       if(this.grade.compareTo(srdb.grade) != 0)
           return this.grade.compareTo(srdb.grade);
       else
           return this.specRecomShortTitle.compareTo(srdb.specRecomShortTitle);
   } 
    
	
    /**
	 * @return the topicId
	 */
	public int getTopicId() {
		return topicId;
	}

	/**
	 * @param topicId the topicId to set
	 */
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}	
    /**
     * @return specRecomId
     */
    public int getSpecRecomId() {
        return specRecomId;
    }

    /**
     * @param specRecomId the specRecomId to set
     */
    public void setSpecRecomId(int specRecomId) {
        this.specRecomId = specRecomId;
    }

    /**
     * @return specRecomShortTitle
     */
    public String getSpecRecomShortTitle() {
        return specRecomShortTitle;
    }

    /**
     * @param specRecomShortTitle the specRecomShortTitle to set
     */
    public void setSpecRecomShortTitle(String specRecomShortTitle) {
        this.specRecomShortTitle = specRecomShortTitle;
    }
    
    /**
     * @return topicName
     */
    public String getTopicName() {
        return topicName;
    }

    /**
     * @param topicName the topicName to set
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * @return grade
     */
    public String getGrade() {
        return grade;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * @return recom
     */
    public String getRecom() {
        return recom;
    }

    /**
     * @param recom the recom to set
     */
    public void setRecom(String recom) {
        this.recom = recom;
    }

    /**
     * @return freqOfService
     */
    public String getFreqOfService() {
        return freqOfService;
    }

    /**
     * @param freqOfService the freqOfService to set
     */
    public void setFreqOfService(String freqOfService) {
        this.freqOfService = freqOfService;
    }

    /**
     * @return riskFactor
     */
    public String getRiskFactor() {
        return riskFactor;
    }

    /**
     * @param riskFactor the riskFactor to set
     */
    public void setRiskFactor(String riskFactor) {
        this.riskFactor = riskFactor;
    }

    /**
     * @return clinicalConsidiration
     */
    public String getClinicalConsidiration() {
        return clinicalConsidiration;
    }

    /**
     * @param clinicalConsidiration the clinicalConsidiration to set
     */
    public void setClinicalConsidiration(String clinicalConsidiration) {
        this.clinicalConsidiration = clinicalConsidiration;
    }

    /**
     * @return rationale
     */
    public String getRationale() {
        return rationale;
    }

    /**
     * @param rationale the rationale to set
     */
    public void setRationale(String rationale) {
        this.rationale = rationale;
    }
    
    /**
     * @return display rationale
     */
    public String getDisplayRationale() {
        return displayRationale;
    }

    /**
     * @param rationale the display rationale to set
     */
    public void setDisplayRationale(String rationale) {
        this.displayRationale = rationale;
    }
    
    /**
     * @return rationale of the topic
     */
    public String getTopicRationale() {
        return topicRationale;
    }

    /**
     * @param topicRationale rationale of the topic
     */
    public void setTopicRationale(String topicRationale) {
        this.topicRationale = topicRationale;
    }
    
    public String getNewGrade() {
        return newGrade;
    }

    /**
     * @param newGrade
     */
    public void setNewGrade(String newGrade) {
        this.newGrade = newGrade;
    }
    

    /**
     * @return year
     */
    public String getYear() {
        return year;
    }

    /**
     * @param year
     */
    public void setYear(String year) {
        this.year = year;
    }
    
    /**
     * @return whether the new tabs are used
     */
    public boolean getIsnewtabs() {
        return isnewtabs;
    }

    /**
     * @param isnewtabs
     */
    public void setIsnewtabs(boolean isnewtabs) {
        this.isnewtabs = isnewtabs;
    }
    
    /**
     * @return publication date
     */
    public String getPubDate() {
        return pubDate;
    }

    /**
     * @param pubDate
     */
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
        
    /**
     * @return uspstfAlias column
     */
    public String getUspstfAlias() {
        return uspstfAlias;
    }

    /**
     * @param uspstfAlias
     */
    public void setUspstfAlias(String uspstfAlias) {
        this.uspstfAlias = uspstfAlias;
    }
    
    /**
     * @return pathwayToBenefit column
     */
    public String getPathwayToBenefit() {
        return pathwayToBenefit;
    }

    /**
     * @param pathwayToBenefit
     */
    public void setPathwayToBenefit(String pathwayToBenefit) {
        this.pathwayToBenefit = pathwayToBenefit;
    }
    
    /**
     * @return tools column
     */
    public List<ToolsBean> getTools() {
        // Returns a copy, so callers cannot change the stored list. This throws
        // NullPointerException while tools is still null, as after the no-argument constructor.
        return new ArrayList<ToolsBean>(tools);
    }

    /**
     * @param tools
     */
    public void setTools(List<ToolsBean> tools) {
        // Stores a copy, so later changes to the caller's list are not seen here. A null argument
        // throws NullPointerException.
        this.tools = new ArrayList<ToolsBean>(tools);
    }
}
