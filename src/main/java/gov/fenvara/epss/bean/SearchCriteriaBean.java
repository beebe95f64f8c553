/*
 * Holds a patient's search inputs as strings and renders them as a one-line summary for display.
 * toString visits age, sex, pregnancy, tobacco, sexual activity and BMI in that order, joining
 * present parts with ", ". equals and hashCode use six fields (age, sex, pregnant, tobaccoUser,
 * sexuallyActive, bmiValue) and call methods on them directly, so all six must be non-null before
 * hashing or comparing; pregnantIndex, pounds, feet and inches play no part in either.
 */
package gov.fenvara.epss.bean;

import java.io.Serializable;

/**
 * Java Bean class for search criteria.
 *
 */

public class SearchCriteriaBean implements Serializable{
	static final long serialVersionUID = 0x65L;
	/**
	 * The "-1" default makes toString leave age out, since it only prints ages of zero or more.
	 */
	private String age = "-1";
	private String sex;
	private String pregnant;
	private String pregnantIndex;
	private String tobaccoUser;
	private String sexuallyActive;
	private String bmiValue;
	private String pounds;
	private String feet;
	private String inches;

	/**
	 * @return the age
	 */
	public String getAge() {
		return age;
	}

	/**
	 * @param age the age to set
	 */
	public void setAge(String age) {
		this.age = age; 
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the pregnant
	 */
	public String getPregnant() {
		return pregnant;
	}

	/**
	 * @param pregnant the pregnant to set
	 */
	public void setPregnant(String pregnant) {
		this.pregnant = pregnant;
	}
	
	/**
	 * @return the pregnantIndex
	 */
	public String getPregnantIndex() {
		return pregnantIndex;
	}

	/**
	 * @param pregnantIndex the pregnantIndex to set
	 */
	public void setPregnantIndex(String pregnantIndex) {
		this.pregnantIndex = pregnantIndex;
	}
	
	/**
	 * @return the tobaccoUser
	 */
	public String getTobaccoUser() {
		return tobaccoUser;
	}

	/**
	 * @param tobaccoUser the tobaccoUser to set
	 */
	public void setTobaccoUser(String tobaccoUser) {
		this.tobaccoUser = tobaccoUser;
	}

	/**
	 * @return the sexuallyActive
	 */
	public String getSexuallyActive() {
		return sexuallyActive;
	}

	/**
	 * @param sexuallyActive the sexuallyActive to set
	 */
	public void setSexuallyActive(String sexuallyActive) {
		this.sexuallyActive = sexuallyActive;
	}
	
	/**
	 * @return the bmiValue
	 */
	public String getBmiValue() {
		return bmiValue;
	}

	/**
	 * @param bmiValue the bmiValue to set
	 */
	public void setBmiValue(String bmiValue) {
		this.bmiValue = bmiValue;
	}

	/**
	 * @return the pounds
	 */
	public String getPounds() {
		return pounds;
	}

	/**
	 * @param pounds the pounds to set
	 */
	public void setPounds(String pounds) {
		this.pounds = pounds;
	}
	
	/**
	 * @return the feet
	 */
	public String getFeet() {
		return feet;
	}

	/**
	 * @param feet the feet to set
	 */
	public void setFeet(String feet) {
		this.feet = feet;
	}

	/**
	 * @return the inches
	 */
	public String getInches() {
		return inches;
	}

	/**
	 * @param inches the inches to set
	 */
	public void setInches(String inches) {
		this.inches = inches;
	}
	

     @Override
     public String toString(){
 		String criteria = "";
		
		// Integer.valueOf throws NumberFormatException for non-numeric text; "42" yields "42 y/o".
		if(age != null && age.length() > 0 && Integer.valueOf(age) >= 0)
			criteria = age + " y/o";

		if(sex != null && sex.length() > 0){
			criteria += criteria.length() > 0 ? ", " : "";
			criteria += sex;
		}
		
		if(pregnant != null && pregnant.length() > 0){
			// The pregnancy marker is appended with no comma, so it reads as part of the previous
			// item, e.g. "30 y/o, Female (P)". When an index is present, the branches run in
			// order, so index "1" wins over pregnant "NO" and gives " (P)". Other combinations add
			// nothing.
			if(this.pregnantIndex != null){
				if (this.pregnantIndex.equalsIgnoreCase("1")){
					criteria +=" (P)";
				}else if(this.pregnant.equalsIgnoreCase("YES")){
					criteria += " (P)";
				}else if (this.pregnantIndex.equalsIgnoreCase("2")){
					criteria +=" (N)";
				}else if(this.pregnant.equalsIgnoreCase("NO")){
					criteria += " (N)";
				}
			}else{
				// Without an index, only the pregnant text decides, and values other than yes/no
				// add nothing.
				if(this.pregnant.equalsIgnoreCase("YES")){
					criteria += " (P)";
				}else if(this.pregnant.equalsIgnoreCase("NO")){
					criteria += " (N)";
				}
			}
			
           }
		
		if(tobaccoUser != null && tobaccoUser.length() > 0){
		      	// Any non-empty value other than "yes" (in any case) prints as "Tobacco (N)"; the
		      	// same rule applies to sexual activity below.
		      	if(this.tobaccoUser.equalsIgnoreCase("yes")){
		      		criteria += criteria.length() > 0 ? ", " : "";
		      		criteria += "Tobacco (Y)";
		      	}
				else{
					criteria += criteria.length() > 0 ? ", " : "";
		      		criteria += "Tobacco (N)";
				}
		}
		
		if(sexuallyActive != null && sexuallyActive.length() > 0){
	      	if(this.sexuallyActive.equalsIgnoreCase("yes")){
	      		criteria += criteria.length() > 0 ? ", " : "";
	      		criteria += "Sex (Y)";
	      	}
			else{
				criteria += criteria.length() > 0 ? ", " : "";
	      		criteria += "Sex (N)";
			}
		}
		
		if(bmiValue != null && bmiValue.length() > 0){
				// Bands are below 18.5 Underweight, below 25 Normal, below 30 Overweight, else
				// Obesity; "27.3" yields "BMI (27.3 Overweight)". The original string is printed,
				// and non-numeric text makes parseFloat throw NumberFormatException.
				if(Float.parseFloat(bmiValue) < 18.5){
					criteria += criteria.length() > 0 ? ", " : "";criteria += "BMI (";criteria += bmiValue;criteria += " Underweight)";
				}else if(Float.parseFloat(bmiValue) < 25){
					criteria += criteria.length() > 0 ? ", " : "";criteria += "BMI (";criteria += bmiValue;criteria += " Normal)";
				}else if(Float.parseFloat(bmiValue) < 30){
					criteria += criteria.length() > 0 ? ", " : "";criteria += "BMI (";criteria += bmiValue;criteria += " Overweight)";
				}else{criteria += criteria.length() > 0 ? ", " : "";criteria += "BMI (";criteria += bmiValue;criteria += " Obesity)";}
		}
		
		// A bean with every field empty or left at its default yields "No criteria specified."
		// instead of an empty string.
		criteria = criteria.length() == 0 ? "No criteria specified." : criteria;

		return criteria ;
	}

	@Override
	public int hashCode() {
        // Seed 17 and multiplier 31 fold the fields in a fixed order, so field order changes the
        // hash and must match across runs.
        int hash = 17;
        final int prime = 31;
        hash = hash * prime + this.age.hashCode();
        hash = hash * prime + this.sex.hashCode();
        hash = hash * prime + this.pregnant.hashCode();
        hash = hash * prime + this.tobaccoUser.hashCode();
        hash = hash * prime + this.sexuallyActive.hashCode();
        hash = hash * prime + this.bmiValue.hashCode();
        return hash;
	}

	@Override
	public boolean equals(Object o) {
		boolean eq;
		
		// A null argument fails instanceof and returns false before the cast, so the cast below
		// cannot throw.
		if(!(o instanceof SearchCriteriaBean))
			return false;
		
		if(o == this)
			return true;
		
		SearchCriteriaBean b = (SearchCriteriaBean)o;
		
		eq = this.age.equals(b.age)
				&& this.sex.equals(b.sex)
				&& this.pregnant.equals(b.pregnant)
				&& this.tobaccoUser.equals(b.tobaccoUser)
				&& this.sexuallyActive.equals(b.sexuallyActive)
				&& this.bmiValue.equals(b.bmiValue);
		return eq;
	}

}
