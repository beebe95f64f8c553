package app.email;

import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;

import java.util.List;

public abstract class BmiFilter {

    /**
     * Does nothing for a null or empty BMI; text that is not a number makes parseFloat throw.
     * Entries with a null display note are always kept.
     */
    public static void filterByBmi(SearchCriteria searchCriteria, List problems) {
        if (searchCriteria.getBmi() != null && searchCriteria.getBmi().length() > 0) {
            float bmi = Float.parseFloat(searchCriteria.getBmi());

            // Walks backwards so removals do not shift items that are still to be visited.
            for (int i = problems.size() - 1; i >= 0; i--) {
                RecommendationSummary recommendation = (RecommendationSummary) problems.get(i);

                if (recommendation.getDisplayNote() == null) {
                    continue;
                }

                if (bmi < 18.5) {
                    if (recommendation.getDisplayNote().equals("N")
                            || recommendation.getDisplayNote().equals("O")
                            || recommendation.getDisplayNote().equals("OB")) {
                        problems.remove(recommendation);
                    }
                } else if (bmi < 25) {
                    if (recommendation.getDisplayNote().equals("UW")
                            || recommendation.getDisplayNote().equals("O")
                            || recommendation.getDisplayNote().equals("OB")) {
                        problems.remove(recommendation);
                    }
                } else if (bmi < 30) {
                    if (recommendation.getDisplayNote().equals("UW")
                            || recommendation.getDisplayNote().equals("OB")) {
                        problems.remove(recommendation);
                    }
                } else if (recommendation.getDisplayNote().equals("UW")) {
                    problems.remove(recommendation);
                }
            }
        }
    }
}
