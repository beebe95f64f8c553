/*
 * Narrows a recommendation list in place to entries whose BMI code fits the class of the entered
 * BMI value. A null or empty value leaves the list unchanged, and entries with no BMI code are
 * always kept.
 */
package gov.fenvara.epss.util;

import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomListBean;

import java.util.List;

public class MockUpUtil {

	public static void filterBMI(SearchCriteriaBean criteria,
			List<SpecRecomListBean> speList)
	{
		if(criteria.getBmiValue() != null && criteria.getBmiValue().length()>0)
		{
			// A value that is not numeric throws NumberFormatException, which is not caught here.
			float bmiValue = Float.parseFloat(criteria.getBmiValue());
			// Walking from the end means a removal never shifts an entry that has not been visited
			// yet.
			for(int i=speList.size()-1; i >=0; i--)
			{
				SpecRecomListBean recomBean = speList.get(i);
				if(recomBean.getBMI() != null)
				{
					// Each band keeps its own code and a neighbor; for example 27.0 falls under
					// 30, so UW and OB entries go while N and O entries stay.
					if(bmiValue < 18.5)
					{
						if(recomBean.getBMI().equals("N") || recomBean.getBMI().equals("O") ||
								recomBean.getBMI().equals("OB"))
						{
							speList.remove(recomBean);
						}
					}
					else if(bmiValue < 25)
					{
						if(recomBean.getBMI().equals("UW") || recomBean.getBMI().equals("O") ||
								recomBean.getBMI().equals("OB"))
						{
							speList.remove(recomBean);
						}
					}
					else if(bmiValue < 30)
					{
						if(recomBean.getBMI().equals("UW") || recomBean.getBMI().equals("OB"))
						{
							speList.remove(recomBean);
						}
					}
					else
					{
						if(recomBean.getBMI().equals("UW"))
						{
							speList.remove(recomBean);
						}
					}
				}
			}
		}
	}

	
}
