/*
 * Narrows a list of recommendation summaries in place to those whose BMI category code suits the
 * BMI in the search criteria. The BMI is parsed once, then each entry is checked against one of
 * four bands and removed when its code does not fit that band.
 */
package app.email;

import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;

import java.util.List;

public abstract class BmiFilter {

    /**
     * Does nothing for a null or empty BMI; text that is not a number makes parseFloat throw.
     * Entries with a null BMI category are always kept.
     */
    public static void filterByBmi(SearchCriteria searchCriteria, List recommendations) {
        if (searchCriteria.getBmi() != null && searchCriteria.getBmi().length() > 0) {
            float bmi = Float.parseFloat(searchCriteria.getBmi());

            // Walking from the end means a removal only shifts items that were already visited.
            for (int i = recommendations.size() - 1; i >= 0; i--) {
                RecommendationSummary recommendation = (RecommendationSummary) recommendations.get(i);

                if (recommendation.getBmiCategory() == null) {
                    continue;
                }

                // Below 18.5 only UW and unrecognised codes remain, so a BMI of 17.2 removes N, O
                // and OB.
                if (bmi < 18.5) {
                    if (recommendation.getBmiCategory().equals("N")
                            || recommendation.getBmiCategory().equals("O")
                            || recommendation.getBmiCategory().equals("OB")) {
                        recommendations.remove(recommendation);
                    }
                } else if (bmi < 25) {
                    if (recommendation.getBmiCategory().equals("UW")
                            || recommendation.getBmiCategory().equals("O")
                            || recommendation.getBmiCategory().equals("OB")) {
                        recommendations.remove(recommendation);
                    }
                } else if (bmi < 30) {
                    // From 25 up to below 30, N and O stay while UW and OB are removed.
                    if (recommendation.getBmiCategory().equals("UW")
                            || recommendation.getBmiCategory().equals("OB")) {
                        recommendations.remove(recommendation);
                    }
                } else if (recommendation.getBmiCategory().equals("UW")) {
                    // At 30 or more only UW is removed, so a BMI of 31.0 keeps N, O and OB.
                    recommendations.remove(recommendation);
                }
            }
        }
    }
}
