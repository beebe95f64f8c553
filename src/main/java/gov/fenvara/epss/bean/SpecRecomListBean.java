package gov.fenvara.epss.bean;

import gov.fenvara.epss.recomdb.bean.SpecRecomBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomTargetPopBean;

import java.io.Serializable;

/**
 * Java Bean class for getting specific recommendations.
 *
 */

public class SpecRecomListBean implements Serializable,Comparable<SpecRecomListBean>
{
  static final long serialVersionUID = 0x67L;
  
  /** topic/tab id */
  private int topicId;
  
  /**  id of the specific recommendation */
  private int specRecomId;
  
  /** short title of the specific recommendation */
  private String shortTitle;
  
  /** grade of the specific recommendation */
  private String grade;
  
  /** has risk factors */
  private String displayRisk;
  
  /** for new grades */
  private String newgrade;
  
  /** has frequency of services */
  private String displayFreqServices;
  
  /** frequency of services */
  private String freqService;
  
  private String BMI;
    
  /** 
   * Simple constructor which initializes all the properties
   */
  public SpecRecomListBean()
  {
    // Empty strings rather than nulls keep compareTo from throwing on a bean built
    // this way.
    this.specRecomId = 0;
    this.topicId = 0;
    this.shortTitle = "";
    this.grade = "";
    this.displayRisk = "";
    this.newgrade = "";
    this.displayFreqServices = "";
    this.freqService = "";
    this.BMI = "None";
  }
  
  /**
   * Placeholder entry with a fixed "No Information available" title and
   * grade A.
   * 
   * @param text
   *            Not used
   */
  public SpecRecomListBean(String text)
  {
    // -1 cannot clash with a real id, and grade "A" puts the placeholder in the first group when
    // sorted by compareTo.
    this.specRecomId = -1;
    this.topicId = 0;
    this.shortTitle = "No Information available";
    this.grade = "A";
    this.displayRisk = "";
    this.newgrade = "";
    this.displayFreqServices = "";
    this.freqService = "";
    this.BMI = "None";
  }
  
  /**
   * This constructor should be used when a specRec is obtained through 
   * the patient search criteria.
   * 
   * @param specRec
   *            The recommendation found for the patient search
   */
  public SpecRecomListBean(SpecRecomBean specRec, SpecRecomTargetPopBean targetPopBean) {
	this.specRecomId = specRec.getSpecRecomId();
	this.shortTitle = specRec.getShortTitle();
	this.grade = specRec.getGradeCode();
	this.setGrade(specRec.getGradeCode());
	// The literal text "null" counts as empty, the same as a zero-length string.
	// getRiskFactorComments must not return null.
	if(targetPopBean.getRiskFactorComments().equals("null") || targetPopBean.getRiskFactorComments().length() == 0)
	{
		this.displayRisk = "N";
	}
	else
	{
		this.displayRisk = "Y";	
	}
	// Version 2 of the target population marks the grade as new, matching SpecRecomDetailBean.
	if(targetPopBean.getVersionId() == 2)
	{
		this.newgrade ="Y";
	}
	else
	{
		this.newgrade = "N";
	}
	// As with risk factors, the text "null" or an empty string means there is no frequency of
	// service to show.
	if(specRec.getFreqOfServ().equals("null") || specRec.getFreqOfServ().length() == 0)
	{
		this.displayFreqServices = "N";			
	}
	else
	{
		this.displayFreqServices = "Y";	
	}

	this.freqService = specRec.getFreqOfServ();
	this.BMI = targetPopBean.getBMI();
	this.topicId = specRec.getTopicId();	
 }

  	@Override
  	public String toString(){
  		return "SpecRecomListBean [specRecomId=" + specRecomId + ", shortTitle=" + shortTitle 
  				+ ", grade="+ grade + ", displayRisk=" + displayRisk + ", newgrade=" + newgrade + ", displayFreqServices=" + displayFreqServices + "]";
  	}
  	
    /**
     * Hashes the id alone, as equals compares it alone.
     */
    @Override
	public int hashCode() {
        int hash = 17;
        final int prime = 31;
        hash = hash * prime + this.specRecomId;
        return hash;
	}

	@Override
	public boolean equals(Object o) {
		boolean eq;
		
		if(!(o instanceof SpecRecomListBean))
			return false;
		
		if(this == o)
			return true;
		
		SpecRecomListBean s = (SpecRecomListBean)o;
		
		// Equality rests on specRecomId alone, so two beans with the same id are equal even when
		// titles or grades differ.
		eq = this.specRecomId == s.specRecomId; 
		
		return eq;
	}
  
	@Override
	public int compareTo(SpecRecomListBean srlb){
        
		// Grades are compared as plain strings, so "A" sorts before "B".
		if(this.grade.compareTo(srlb.grade) != 0)
			return this.grade.compareTo(srlb.grade);
		else{
		   // compare titles with HTML tags stripped
		   String a =this.shortTitle.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
		   String b = srlb.shortTitle.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
		   return a.compareTo(b);
		}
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
	 * @return the specRecomId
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
	 * @return the shortTitle
	 */
	public String getShortTitle() {
		return shortTitle;
	}
	/**
	 * @param shortTitle the shortTitle to set
	 */
	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
	/**
	 * @return the grade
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
	 * @return the displayRisk
	 */
	public String getDisplayRisk() {
		return displayRisk;
	}
	/**
	 * @param displayRisk the displayRisk to set
	 */
	public void setDisplayRisk(String displayRisk) {
		this.displayRisk = displayRisk;
	}
	/**
	 * @return the newgrade
	 */
	public String getNewgrade() {
		return newgrade;
	}
	/**
	 * @param newgrade the newgrade to set
	 */
	public void setNewgrade(String newgrade) {
		this.newgrade = newgrade;
	}
	/**
	 * @return the displayFreqServices
	 */
	public String getDisplayFreqServices() {
		return displayFreqServices;
	}
	/**
	 * @param displayFreqServices the displayFreqServices to set
	 */
	public void setDisplayFreqServices(String displayFreqServices) {
		this.displayFreqServices = displayFreqServices;
	}
	/**
	 * @return the freqService
	 */
	public String getFreqService() {
		return freqService;
	}
	/**
	 * @param freqService the freqService to set
	 */
	public void setFreqService(String freqService) {
		this.freqService = freqService;
	}
	
	/**
	 * @return the BMI
	 */
	public String getBMI() {
		return BMI;
	}
	/**
	 * @param BMI the BMI to set
	 */
	public void setBMI(String BMI) {
		this.BMI = BMI;
	}
	
}
