/*
 * Holds the patient attributes a search runs with, all as strings, and turns them into a one-line
 * summary. equals and hashCode use six of the ten fields, so two criteria that differ only in
 * pounds, feet, inches or pregnancy code count as the same. toString builds the summary field by
 * field in a fixed order, skips null or empty fields, and parses age and BMI as numbers.
 */
package app.guidance;

import java.io.Serializable;

public class SearchCriteria implements Serializable {

    /**
     * The "-1" default fails the ">= 0" check in toString, so a criteria object with no age set
     * shows no age.
     */
    private String age = "-1";
    private String sex;
    private String pregnant;
    private String tobacco;
    private String sexuallyActive;
    private String pounds;
    private String feet;
    private String inches;
    private String bmi;
    private String pregnancyCode;


    public String getAge() {
        return age;
    }

    public String getBmi() {
        return bmi;
    }

    public String getFeet() {
        return feet;
    }

    public String getInches() {
        return inches;
    }

    public String getPounds() {
        return pounds;
    }

    /**
     * Only age, sex, pregnant, tobacco, sexuallyActive and bmi count, here and in hashCode. All six must be
     * non-null. Pounds, feet, inches and pregnancyCode are ignored.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SearchCriteria)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        SearchCriteria other = (SearchCriteria) o;

        boolean result = false;
        if (age.equals(other.age) && sex.equals(other.sex) && pregnant.equals(other.pregnant) && tobacco.equals(other.tobacco) && sexuallyActive.equals(other.sexuallyActive) && bmi.equals(other.bmi)) {
            result = true;
        }
        return result;
    }

    public String getPregnant() {
        return pregnant;
    }

    /**
     * @return the pregnancyCode
     */
    public String getPregnancyCode() {
        return pregnancyCode;
    }

    /**
     * @return the sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * @return the sexuallyActive
     */
    public String getSexuallyActive() {
        return sexuallyActive;
    }

    /**
     * Mixes the same six fields that equals compares, so equal criteria hash alike. A null in any
     * of them throws NullPointerException.
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + age.hashCode();
        result = 31 * result + sex.hashCode();
        result = 31 * result + pregnant.hashCode();
        result = 31 * result + tobacco.hashCode();
        result = 31 * result + sexuallyActive.hashCode();
        result = 31 * result + bmi.hashCode();

        return result;
    }

    /**
     * @return the tobacco
     */

    public String getTobacco() {
        return tobacco;
    }

    /**
     * @param age the age to set
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public void setFeet(String feet) {
        this.feet = feet;
    }

    public void setInches(String inches) {
        this.inches = inches;
    }

    public void setPounds(String pounds) {
        this.pounds = pounds;
    }

    /**
     * @param pregnancyCode the pregnancyCode to set
     */
    public void setPregnancyCode(String pregnancyCode) {
        this.pregnancyCode = pregnancyCode;
    }

    public void setPregnant(String pregnant) {
        this.pregnant = pregnant;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * @param sexuallyActive the sexuallyActive to set
     */
    public void setSexuallyActive(String sexuallyActive) {
        this.sexuallyActive = sexuallyActive;
    }

    /**
     * @param tobacco the tobacco to set
     */
    public void setTobacco(String tobacco) {
        this.tobacco = tobacco;
    }

    public String toString() {

        String out = "";

        // Integer.valueOf throws NumberFormatException for a non-numeric age, so age must be
        // empty, null or digits. Age "45" gives "45 y/o".
        if (this.age != null && this.age.length() > 0 && Integer.valueOf(this.age) >= 0) {
            out = this.age + " y/o";
        }

        if (this.sex != null && this.sex.length() > 0) {
            // A separator ", " is added only when something is already written, so the first part
            // never starts with a comma.
            out = (out.length() > 0 ? out.concat(", ") : "") + this.sex;
        }

        // The pregnancy marker is appended with no comma, right after sex: "45 y/o, Female (P)".
        if (this.pregnant != null && this.pregnant.length() > 0) {
            if (this.pregnancyCode != null) {
                // Order matters: code "1" wins, then pregnant "YES" beats code "2". So code "2"
                // with pregnant "YES" still gives "(P)". A code that matches neither, with
                // pregnant neither YES nor NO, adds nothing.
                if (this.pregnancyCode.equalsIgnoreCase("1")) {
                    out = out + " (P)";
                } else if (this.pregnant.equalsIgnoreCase("YES")) {
                    out = out + " (P)";
                } else if (this.pregnancyCode.equalsIgnoreCase("2")) {
                    out += " (N)";
                } else if (this.pregnant.equalsIgnoreCase("NO")) {
                    out += " (N)";
                }
            } else {
                if (this.pregnant.equalsIgnoreCase("YES")) {
                    out = out + " (P)";
                } else if (this.pregnant.equalsIgnoreCase("NO")) {
                    out += " (N)";
                }
            }

        }

        if (this.tobacco != null && this.tobacco.length() > 0) {

            // Any non-empty value other than "yes" in any case, such as "no" or "maybe", gives
            // "Tobacco (N)".
            if (this.tobacco.equalsIgnoreCase("yes"))
                out = (out.length() > 0 ? out.concat(", ") : "") + "Tobacco (Y)";
            else {
                out = (out.length() > 0 ? out.concat(", ") : "") + "Tobacco (N)";

            }
        }

        if (this.sexuallyActive != null && this.sexuallyActive.length() > 0) {
            // Follows the tobacco rule: only "yes" gives "Sex (Y)", and any other non-empty value
            // gives "Sex (N)".
            if (this.sexuallyActive.equalsIgnoreCase("yes"))
                out = (out.length() > 0 ? out.concat(", ") : "") + "Sex (Y)";
            else {
                out = (out.length() > 0 ? out.concat(", ") : "") + "Sex (N)";

            }
        }

        if (this.bmi != null && this.bmi.length() > 0) {
            // The bands are below 18.5, below 25, below 30, and 30 or more. "27.3" gives "BMI
            // (27.3 Overweight)" and "30" gives Obesity. A non-numeric bmi throws
            // NumberFormatException.
            if (Float.parseFloat(this.bmi) < 18.5) {
                out = (out.length() > 0 ? out.concat(", ") : "") + "BMI (" + this.bmi + " Underweight)";
            } else if (Float.parseFloat(this.bmi) < 25) {
                out = (out.length() > 0 ? out.concat(", ") : "") + "BMI (" + this.bmi + " Normal)";
            } else if ((Float.parseFloat(this.bmi) < 30)) {
                out = (out.length() > 0 ? out.concat(", ") : "") + "BMI (" + this.bmi + " Overweight)";
            } else {
                out = (out.length() > 0 ? out.concat(", ") : "") + "BMI (" + this.bmi + " Obesity)";
            }
        }

        // Example: age "45", sex "Female", pregnant "NO", tobacco "yes", bmi "22" gives "45 y/o,
        // Female (N), Tobacco (Y), BMI (22 Normal)". Only when every field is skipped does the
        // placeholder text appear.
        if (out.length() == 0) {
            out = "No criteria specified.";
        }

        return out;
    }
}
