/*
 * Answers searches over recommendation, topic and tool data held by GlobalPreferenceObject, which
 * every method fetches from the singleton keyed by the app's files directory path. Recommendation
 * searches walk the SpecRecomBean list, pair each entry with its target-population bean found by
 * id, and filter it through one of two isTargetPops overloads (age, sex, pregnancy, BMI and risk
 * answers). They then filter by grade and, in some overloads, by keyword, and wrap matches in
 * SpecRecomListBean objects. Topic and tool searches match keywords case-insensitively against
 * names and pipe-separated keyword or category strings. Titles are compared after stripping
 * HTML-like tags with one shared regular expression, and some lookups also remove spaces, commas,
 * colons and hyphens. The class keeps no state of its own, but two lookups write back into beans
 * they find: the token cache and a topic's display rationale.
 */
package gov.fenvara.epss.util;

import android.util.Log;

import gov.fenvara.epss.App;
import gov.fenvara.epss.bean.BrowseByTopicTabName;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.bean.TopicListBean;
import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.CategoryBean;
import gov.fenvara.epss.recomdb.bean.KeywordSearchBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomTargetPopBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomToolBean;
import gov.fenvara.epss.recomdb.bean.ToolsBean;
import gov.fenvara.epss.recomdb.bean.TopicBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SearchUtil {
	/**
	 * Log tag for exceptions swallowed by the getSpecRecomListBean lookups.
	 */
	private static final String TAG = "SearchUtil";
	
	/**
	 * func: search the Recommendations Target populations by input parameters.
	 * @param input: age, integer			input age
	 * @param input: sex, enum type			either male or female
	 * @param input: pregnant, enum type	yes or no
	 * @return: a list of SpecRecomListBean object
	 */	
	public static List<SpecRecomListBean> searchSpecRecomTargetPops( 
			   int age, String sex, String pregnant, String grade) throws Exception {
		
		// Unlike the other overloads, grade is not compared with GradeEnum.All here, so only
		// entries whose grade code equals grade ignoring case are kept. The result keeps the
		// stored list order and is not sorted.
		List<SpecRecomBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		SpecRecomListBean spli = null;
		SpecRecomTargetPopBean sptpb = null;
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		
		for (SpecRecomBean pb : list0) {
			// Linear scan of the target-population list by id. Because it runs once per
			// recommendation, the loop costs the product of the two list sizes.
			sptpb = getSpecRecomTargetPopBean(pb.getSpecRecomId());
			
			if( isTargetPops(age, sex, pregnant, pb, sptpb) ) {
				if( grade.equalsIgnoreCase(pb.getGradeCode())) {
					spli = new SpecRecomListBean(pb, sptpb);
				    list.add(spli);
				}
			}
		}
		return list;
	}
	/**
	 * func: search the Recommendations Target populations by input parameters.
	 * @param input: age, sex, pregnant, tobacco user, sexually active, bmi
	 * @param input: grade, A,B,C,D,I,All
	 * @return: a list of SpecRecomListBean object
	 * @exception: none 
	 */	
	public static List<SpecRecomListBean> searchSpecRecomTargetPops(
																	SearchCriteriaBean sc,
																	String grade) {
		
		List<SpecRecomBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		SpecRecomTargetPopBean sptpb = null;
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		// A missing or empty store gives an empty result rather than an exception.
		if( list0==null || list0.size()==0) 
			return list;
		
		for (SpecRecomBean pb : list0) {
			sptpb = getSpecRecomTargetPopBean(pb.getSpecRecomId());
			
			if( isTargetPops(sc, pb, sptpb) ) {
				
				// The grade "All", matched ignoring case, keeps every grade. Any other value must
				// equal the entry's grade code ignoring case, so "b" keeps grade "B" entries.
				if( grade.equalsIgnoreCase(GradeEnum.All.name())) {					
					list.add( new SpecRecomListBean(pb, sptpb) );
				} else {
					if( grade.equalsIgnoreCase(pb.getGradeCode())) {					
						list.add( new SpecRecomListBean(pb, sptpb) );
					} 
				}
			}
		}
		
		// Orders results by SpecRecomListBean's own natural order.
		Collections.sort(list);
		
		return list;
	}


	/**
	 * func: search the Recommendations Target populations by input parameters.
	 * @param input: age, sex, pregnant, tobacco user, sexually active, bmi
	 * @param input: grade, A,B,C,D,I,All
	 * @return: a list of SpecRecomListBean object
	 * @exception: none 
	 */	
	public static List<SpecRecomListBean> searchSpecRecomTargetPops(
																	SearchCriteriaBean sc,
																	String grade,
																	String kwd ) {
		
		List<SpecRecomBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		SpecRecomTargetPopBean sptpb = null;
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		
		for (SpecRecomBean pb : list0) {
			sptpb = getSpecRecomTargetPopBean(pb.getSpecRecomId());
			
			if( isTargetPops(sc, pb, sptpb) ) {
				
				// An empty keyword makes this overload behave exactly like the two-argument
				// search.
				if( kwd.length()>0) {
					TopicBean tb = SearchUtil.searchTopicDetail(pb.getTopicId());
					String shorttitle = pb.getShortTitle();
					// Removes anything from a "<" to the next ">", a looser strip than the shared
					// tag pattern used elsewhere, so "<i>Aspirin</i> Use" becomes "Aspirin Use".
					shorttitle = shorttitle.replaceAll("\\<[^>]*>","");
					// Lowercasing with Locale.US keeps matching independent of the device locale,
					// where some locales map letters such as "I" differently.
					boolean bshort = shorttitle.toLowerCase(Locale.US).contains(kwd.toLowerCase(Locale.US)); 
					boolean bKwd = false;
					String str = tb.getKeywords();
					// The keyword field is pipe-separated, and the literal text "null" in any case
					// means no keywords. For example, "Diabetes|Blood sugar" searched with "sugar"
					// matches on its second part.
					if( str.length()>0 && !str.toLowerCase().equals("null")) {
						String [] parts = str.split("\\|");
						for(String s:parts)
							if( s.toLowerCase(Locale.US).indexOf( kwd.toLowerCase(Locale.US)) >=0 ) {
								bKwd = true;
								break;
							}
					}
					// An entry is kept if either the stripped short title or a topic keyword
					// contains the search text. Otherwise it is skipped before the grade test.
					if( bshort || bKwd ) {
					
					} else continue;
					
					SpecRecomListBean srlb = new SpecRecomListBean(pb, sptpb);
					
					if( grade.equalsIgnoreCase(GradeEnum.All.name())) {					
						list.add( srlb );
					} else {
						if( grade.equalsIgnoreCase(pb.getGradeCode())) {					
							list.add( srlb );
						}
					}
				} else {
					if( grade.equalsIgnoreCase(GradeEnum.All.name())) {					
						list.add( new SpecRecomListBean(pb, sptpb) );
					} else {
						if( grade.equalsIgnoreCase(pb.getGradeCode())) {					
							list.add( new SpecRecomListBean(pb, sptpb) );
						}						
					}				
				}
			}
		}
		
		Collections.sort(list);
		return list;
	}

	/**
	 * Merges list1 into a copy of list; neither input is changed. Each item is inserted before the
	 * first entry whose stripped, trimmed title compares greater. The result is ordered only if
	 * list is already ordered, and equal titles keep their arrival order.
	 */
	public static List<SpecRecomListBean> sortSpecRecomListBean( List<SpecRecomListBean> list,
																 List<SpecRecomListBean> list1 ) {
		
		List<SpecRecomListBean> list2 = new ArrayList<SpecRecomListBean>();
		
		list2.addAll(list);
		
		for( SpecRecomListBean l1:list1) {
			String shortTitle = l1.getShortTitle();
			// The pattern matches opening, closing and self-closing tags with optional attributes,
			// so "<b>Colon</b> Cancer" becomes "Colon Cancer" while text such as "a < b" is left
			// alone.
			shortTitle = l1.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
			// index of the first entry sorting after this title, or -1 to append
			int n = -1;
			int k = 0;
			for( SpecRecomListBean l2:list2) {
				String s2 = l2.getShortTitle();
				s2 = s2.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
				
				// String.compareTo is case-sensitive and compares by character code, so "Zinc"
				// sorts before "aspirin". Trace: with titles "Aspirin" and "Diabetes", the title
				// "Colon" passes "Aspirin" (k becomes 1), stops at "Diabetes" with n = 1, and
				// lands between them.
				if( s2.trim().compareTo( shortTitle.trim()) > 0 ) {
					n = k;
					break;
				} else k = k+1;
			}
			if( n == -1) 
				list2.add(l1);
			else 
				list2.add(n, l1);
			
		}
		
		
		return list2;
	}
	
	/**
	 * An insertion sort of one list by stripped, trimmed title into a new list. Every comparison
	 * re-runs the tag regex, so cost grows with the square of the size.
	 */
	public static List<SpecRecomListBean> sortSpecRecomListBean( List<SpecRecomListBean> list ) {
		
		List<SpecRecomListBean> list2 = new ArrayList<SpecRecomListBean>();
		
		boolean binit= false;
		for( SpecRecomListBean l1:list) {
			String shortTitle = l1.getShortTitle();
			shortTitle = l1.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
			
			// Seeds the output with the first element. An empty output would also lead to an
			// append through n == -1, so this only skips the inner loop once.
			if( !binit) {
				list2.add( l1);
				binit = true;
				continue;
			}
			// index of the first entry sorting after this title, or -1 to append
			int n = -1;
			int k = 0;
			for( SpecRecomListBean l2:list2) {
				String s2 = l2.getShortTitle();
				s2 = s2.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
				
				if( s2.trim().compareTo( shortTitle.trim()) > 0 ) {
					n = k;
					break;
				} else k = k+1;
			}
			if( n == -1) 
				list2.add(l1);
			else 
				list2.add(n, l1);
			
		}
		
		
		return list2;
	}
	
	/**
	 * Returns every recommendation whose tag-stripped, trimmed short title equals the given title
	 * after the same stripping. The comparison is case-sensitive and may yield several entries or
	 * none.
	 */
	public static List<SpecRecomBean> getbookmark(String shortTitle) {
		List<SpecRecomBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		
		List<SpecRecomBean> list = new ArrayList<SpecRecomBean>();
		
		String s = shortTitle.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
		for( SpecRecomBean li:list0) {
			String s2 = li.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
		    			
		    if( s2.trim().compareTo(  s.trim()) == 0) 
		    	list.add(li);
		}
		
		return list;
	}
	
	public static List<SpecRecomListBean> getSavedSearchRecommendations(SaveSearchBean sbb,
			                                                            String grade) {			
		List<SpecRecomBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		SpecRecomListBean spli = null;
		SpecRecomTargetPopBean sptpb = null;
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		
		for (SpecRecomBean pb : list0) {
			sptpb = getSpecRecomTargetPopBean(pb.getSpecRecomId());
			
			boolean b = true;
			// A null or empty token list excludes nothing.
			List<String> blist = sbb.getNonRelevantTokenList();
			
			if( blist == null || blist.size() == 0)
				b =  true;
			else {
				// The title is normalized by stripping tags and then removing spaces, commas,
				// colons and hyphens, so "Breast Cancer: Screening" becomes
				// "BreastCancerScreening". It is excluded when it equals any saved token exactly.
				String s = pb.getShortTitle();
				s = s.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
				s = s.replace(" ", "").replace(",", "").replace(":", "").replace("-", "");
				for( String tb:sbb.getNonRelevantTokenList()) {
					if( s.equals(tb))
						b = false;
				}
			}
			
			if( b == false)
				continue;
			
			// The population filter uses the criteria stored in the saved search, not the current
			// screen's criteria.
			if( isTargetPops(sbb.getSearchCriteria(), pb, sptpb) ) {
				if( grade.equalsIgnoreCase(GradeEnum.All.name())) {
					spli = new SpecRecomListBean(pb, sptpb);
				    list.add(spli);
				} else {
					if( grade.equalsIgnoreCase(pb.getGradeCode())) {
						spli = new SpecRecomListBean(pb, sptpb);
					    list.add(spli);
					}
				}
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Returns null when no recommendation has this id or when the lookup throws. The exception is
	 * only logged.
	 */
	public static SpecRecomListBean getSpecRecomListBean( int specRecomId ) {
		SpecRecomBean sb = null;
		SpecRecomListBean specRecomListBean = null;
		
		try {
			sb = searchSpecRecom(specRecomId);
			
		} catch(Exception e) { Log.e(TAG, e.getMessage()); }
		
		if( sb != null) {
			specRecomListBean = new SpecRecomListBean(sb, getSpecRecomTargetPopBean(specRecomId) );			
		}		
		return  specRecomListBean;
	}
	
	/**
	 * The caller must pass an already normalized title (tags, spaces, commas, colons and hyphens
	 * removed), because searchSpecRecom(String) compares normalized stored titles with this
	 * argument as given.
	 */
	public static List<SpecRecomListBean> getSpecRecomListBean( String shortTitle ) {
		List<SpecRecomBean> lsb = null;
		
		try {
			lsb = searchSpecRecom(shortTitle);
			
		} catch(Exception e) { Log.e(TAG, e.getMessage()); }
		
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		
		if( lsb != null && lsb.size()>0) {
			for (SpecRecomBean sb: lsb) {
	            list.add(new SpecRecomListBean(sb, getSpecRecomTargetPopBean(sb.getSpecRecomId())));
			}
		}
		return  list;
	}
	

	/**
	 * Returns true only when every filter passes in turn: age, sex with pregnancy, BMI, then risk
	 * factors. Any failing filter returns false at once.
	 */
	private static boolean isTargetPops( SearchCriteriaBean sc,
			                             SpecRecomBean sb,
			                             SpecRecomTargetPopBean sptpb) {
		// getAge must hold an integer string, or parseInt throws NumberFormatException. A negative
		// value such as "-1" switches the age test off.
		int age = Integer.parseInt( sc.getAge() );
		if( age >= 0) {
		   int minva=0, maxva=0, min = 0, max = 0;
		   minva = sptpb.getAhrqMin();
		   maxva = sptpb.getAhrqMax();
		   
		   boolean b = false;
		   
		   // Age must fall inclusively inside either the getAhrqMin/Max range or the
		   // getTaskforceMin/Max range, and a range with a negative bound counts as absent. Trace:
		   // ranges 40–75 and -1/-1 with age 30 fail both, so the entry is rejected.
		   if( minva >=0 && maxva >=0 && age >=minva && age <= maxva) 
			  b = true;
		   
		   if( b == false ) {
			   min = sptpb.getTaskforceMin();
		       max = sptpb.getTaskforceMax();
 		       if( min >=0 && max >=0 && age >=min && age <=max)
			       b = true;		  
		   }
		   if( b == false) 
			   return false;
		}
		
		String s = sc.getSex();
		if( s != null && s.length()>0) {
			// An empty gender name on the target population accepts both sexes. Only an explicitly
			// opposite gender rejects.
			String s2 = sptpb.getGenderName();
			if( s2.length()>0) {
				if ( s.trim().equalsIgnoreCase("Male") && s2.trim().equalsIgnoreCase("Female"))
					return false;
				if ( s.trim().equalsIgnoreCase("Female")) {
					if( s2.trim().equalsIgnoreCase("Male"))
						return false;
					
					if(  sc.getPregnant() != null && sc.getPregnant().length()>0) {
						// A female answering "NO" to pregnancy rejects entries whose risk factor
						// names contain "Pregnant" or "pregnant".
						if  ( sc.getPregnant().equalsIgnoreCase("NO") ) {
							String rf = sptpb.getRiskFactorName();
							rf.indexOf("Pregnant");
							if( sptpb.getRiskFactorName().indexOf("Pregnant")>=0 ||
									sptpb.getRiskFactorName().indexOf("pregnant")>=0 )
								return false;
						}
					}
					
				}
			}			
		}
		
		s = sc.getBmiValue();
		if( s!= null && s.length()>0) {
			// The BMI string must parse as a float. Codes are checked per band: below 18.5 rejects
			// N, O and OB; 18.5 to below 25 rejects UW, O and OB; 25 to below 30 rejects UW and
			// OB; 30 and up rejects only UW. For example, BMI 27 passes "O" and fails "OB".
			// Unlisted codes pass every band.
			Float sv = Float.parseFloat(s);
			if( sv < 18.5 ) {
				if( sptpb.getBMI().equals("N") || sptpb.getBMI().equals("O") || 
						sptpb.getBMI().equals("OB"))
					return false;				
			} else if( sv < 25 ) {
				if( sptpb.getBMI().equals("UW") || sptpb.getBMI().equals("O") || 
						sptpb.getBMI().equals("OB"))
					return false;				
			} else if( sv < 30 ) {
				if( sptpb.getBMI().equals("UW") || sptpb.getBMI().equals("OB"))
					return false;				
			} else {
				if( sptpb.getBMI().equals("UW")) return false;
				
			}
		}
		
		// An entry with no risk factors listed applies to everyone who passed the filters above.
		if( sptpb.risksList.size() == 0) return true;
		
		int i = 0;
		int iriskNum = 0;
		
		// count the risk factors the searched person is known not to have
		while( i < sptpb.risksList.size() ) {
			int j = sptpb.risksList.get(i).intValue();
			// A non-null pregnant index counts as "not pregnant" only when it is "2". The text
			// answer "NO" is consulted only when the index is null.
			if(  sptpb.risksList.get(i).intValue() == GlobalPreferenceObject.riskPregnantIndex ) {				
				boolean bPregnant = false;
				if( null != sc.getPregnantIndex()) {
					if ( sc.getPregnantIndex().equals("2") )
						bPregnant = true;
				} else if( sc.getPregnant() != null && sc.getPregnant().equalsIgnoreCase("NO") )
					bPregnant = true;
				if( bPregnant)
					iriskNum++;
			} else if (  sptpb.risksList.get(i).intValue() == GlobalPreferenceObject.riskTobaccoUserIndex ) {
				if( sc.getTobaccoUser() != null && sc.getTobaccoUser().length()>0) {
					if ( sc.getTobaccoUser().equalsIgnoreCase("NO") )
						iriskNum++;					
				}
			} else if ( sptpb.risksList.get(i).intValue() == GlobalPreferenceObject.riskSexuallyActiveIndex ) {
			    if( sc.getSexuallyActive()!=null && sc.getSexuallyActive().length() > 0 ) {
			    	if  ( sc.getSexuallyActive().equalsIgnoreCase("NO") )
			    	   iriskNum++;
			    }
			}
			i++;
		}
		// An entry is rejected only when every listed risk factor was answered "no". Trace: risks
		// [tobacco, sexually active] with tobacco "NO" and sexually active blank give 1 ≠ 2, so
		// the entry is kept. Both "NO" give 2 == 2, so it is rejected. A risk index other than the
		// three checked never counts, so such lists always pass.
		if( iriskNum != sptpb.risksList.size() )
			return true;
		
		return false;
	}
	
	/**
	 * First entry with a matching id wins; null if none.
	 */
	public static SpecRecomTargetPopBean getSpecRecomTargetPopBean( int specRecomId ) {
		List<SpecRecomTargetPopBean> l = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomTargetPopList();
		
		for( SpecRecomTargetPopBean sbpb:l) {
			if( specRecomId == sbpb.getSpecRecomId() )
				return sbpb;
		}
		
		return null;		
	}
	public static SpecRecomTargetPopBean getSpecRecomTargetPopBean( String shortTitle ) {
		List<SpecRecomTargetPopBean> l = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomTargetPopList();
		
		// Both sides are normalized the same way (tags stripped; spaces, commas, colons and
		// hyphens removed), so "Colon Cancer: Screening" matches "ColonCancer-Screening". The
		// first match wins, and null means none matched.
		shortTitle = shortTitle.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","").replace(" ", "").replace(",", "").replace(":", "").replace("-", "");		
		for( SpecRecomTargetPopBean sbpb:l) {
			String shorttitle1 = sbpb.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","").replace(" ", "").replace(",", "").replace(":", "").replace("-", "");		
        	if( shortTitle.equals(shorttitle1))         
				return sbpb;
		}
		
		return null;		
	}

	public static SpecRecomTargetPopBean getSpecRecomTargetPopBean_token( String token ) {
		List<SpecRecomTargetPopBean> l = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomTargetPopList();
		
		for( SpecRecomTargetPopBean sbpb:l) {
			String token1 = sbpb.getToken();
			// An empty token is built once and cached in the shared bean through setToken. It is
			// the grade code plus the title with tags stripped by both patterns and all whitespace
			// removed, so grade "B" with "<b>Colon</b> Screening" gives "BColonScreening". The
			// second pattern also removes any leftover angle-bracket text, even across lines.
			if( token1.length() == 0) {
				token1 = sbpb.getGradeCode() + sbpb.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
				token1 = token1.replaceAll("<(.|\n)*?>", "");
				token1 = token1.replaceAll("\\s+","");
				sbpb.setToken(token1);
			}
        	// Token comparison is exact and case-sensitive.
        	if( token.equals(token1))         
				return sbpb;
		}
		
		return null;		
	}
	
	/**
	 * Returns the first recommendation in list order for the topic, or null. Topics with several
	 * recommendations always resolve to that first one.
	 */
	private static SpecRecomBean getSpecRecomBeanByTopicId(int topicId ) {
		List<SpecRecomBean> l = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		
		for( SpecRecomBean sbpb:l) {
			if( topicId == sbpb.getTopicId() )
				return sbpb;
		}
		
		return null;					
	}

	
	/**
	 * Variant taking age, sex and a free-text pregnant string that is searched for the markers
	 * "Pregnant", "No Tobacco user" and "No Sexually Active". The age and sex tests work as in the
	 * criteria overload.
	 */
	private static boolean isTargetPops( int age, String sex, String pregnant,
			                             SpecRecomBean sb,
			                             SpecRecomTargetPopBean sptpb) {
		if( age >= 0 ) {
			int minva = sptpb.getAhrqMin();
		    int maxva = sptpb.getAhrqMax();
		    
		    boolean b = false;
		    if( minva>=0 && maxva >=0 &&
		    		        age >=minva && age <= maxva)
		       b = true;
		        
		    if( b==false ) {
		    	minva = sptpb.getTaskforceMin();
		        maxva = sptpb.getTaskforceMax();
		    	if( minva>=0 && maxva>=0 &&
		    			         age >= minva && age <=maxva)
		    		b = true;
		    }
		    
		    if( b == false)
		    	return false;
		}
		
		if( sex!= null && sex.length() > 0) {
			String s = sptpb.getGenderName();
		    if( s.length() > 0) {
		    	if( sex.trim().equalsIgnoreCase("Male") && s.trim().equalsIgnoreCase("Female"))
		    	   return false;	    
		    	
		    	if( sex.trim().equalsIgnoreCase("Female") ) {
		    		if( s.trim().equalsIgnoreCase("Male")) return false;
		    	
		    		if( pregnant == null || pregnant.length() == 0 || pregnant.indexOf("Pregnant")<0)
		    		   sptpb.getRiskFactorName().indexOf("Pregnant");
		    	}
		    }
		}
		
		// When the text contains "Pregnant", entries are rejected whose risk names include
		// "Tobacco user" or "Sexually Active" and whose matching "No …" marker is present. Without
		// "Pregnant", a given sex rejects any entry with a "Pregnant" risk factor. Example:
		// "Pregnant No Tobacco user" rejects an entry with risk "Tobacco user".
		if( pregnant != null && pregnant.length()>0) {
			if( pregnant.indexOf("Pregnant")>=0) {
				if( pregnant.indexOf("No Tobacco user")>=0 && sptpb.getRiskFactorName().indexOf("Tobacco user")>=0)
					return false;
				
				if( pregnant.indexOf("No Sexually Active")>=0 && sptpb.getRiskFactorName().indexOf("Sexually Active")>=0)
					return false;
				
			} else if( sex!= null && sex.length()>0) {
				if( sptpb.getRiskFactorName().indexOf("Pregnant")>=0 ) 
	    			return false;
		    
				if( sptpb.getRiskFactorName().indexOf("Pregnant")>=0 ) 
	    		  return true;
			}
		    
		    // These two marker checks run for any non-empty text, whether or not it contains
		    // "Pregnant".
		    if( pregnant.indexOf("No Tobacco user")>=0 && sptpb.getRiskFactorName().indexOf("Tobacco user")>=0) 
		    	return false;
		    
		    if( pregnant.indexOf("No Sexually Active")>=0 && sptpb.getRiskFactorName().indexOf("Sexually Active")>=0) 
		    	return false;					    
		}
		return true;
	}
	
	/**
	 * Wraps every stored recommendation with its target-population bean, with no filtering and no
	 * sorting.
	 */
	public static List<SpecRecomListBean> searchSpecRecom( ) throws Exception {
		List<SpecRecomBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		
		for (SpecRecomBean pb : list0) {
			
			list.add(new SpecRecomListBean(pb, getSpecRecomTargetPopBean(pb.getSpecRecomId())));			
		}
		return list;
		
	}

	/**
	 * func: search all topics.
	 * @param none
	 * @return: a sorted list of TopicListBean object
	 * @exception: none 
	 */	
	public static List<TopicListBean> searchTopics() {

		// A null or empty topic store yields an empty list. Otherwise every topic is wrapped and
		// sorted by TopicListBean's natural order.
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		List<TopicListBean> list = new ArrayList<TopicListBean>();
		if( list0 == null || list0.size()==0) 
			return list;
		
		for (TopicBean pb : list0) {
			list.add(new TopicListBean(pb));
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Returns "" rather than null for an unknown id, so callers can lowercase the result directly.
	 */
	public static String getTopicName(int topicId) {
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		if( list0 == null || list0.size()==0) 
			return "";
		
		for (TopicBean pb : list0) {
			if( pb.getTopicId() == topicId)
			   return pb.getTopicName();
		}
		return "";
		
	}
	
	public static String replaceHtmlTags(String str) {
		// Tags are removed before entities are decoded, so a decoded "<" or ">" is never taken for
		// part of a tag. Quoted attribute values may span lines here. Only these four entities are
		// decoded, and "&ge;" and "&le;" become the two-character ">=" and "<=".
		str = str.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\"(.|\\n)*?\"|'(.|\\n)*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");
		str = str.replaceAll("&lt;", "<");
		str = str.replaceAll("&gt;", ">");

		str = str.replaceAll("&ge;", ">=");
		str = str.replaceAll("&le;", "<=");		
		return str;
	}
	
	/**
	 * A topic matches when the keyword appears, ignoring case, in a field of any of its
	 * recommendations, in any tool linked to them, or in its own name, clinical consideration,
	 * rationale or short title. Text is lowercased first and then has tags stripped and entities
	 * decoded. Matching has no early exit, and the result keeps store order unsorted.
	 */
	public static List<TopicListBean> searchTopicsByKwd(String keyword) throws Exception {
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		List<TopicListBean> list = new ArrayList<TopicListBean>();
		
		for (TopicBean pb : list0) {
			boolean b = false;
			List<SpecRecomDetailBean> l1 = searchTopicSpecDetail( pb.getTopicId() );
			for( SpecRecomDetailBean recbean:l1) {
				if( replaceHtmlTags(recbean.getFreqOfService().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||
					replaceHtmlTags(recbean.getRiskFactor().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||
				    replaceHtmlTags(recbean.getRecom().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||
				    replaceHtmlTags(recbean.getRationale().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 )
				    b = true;
							
				// Tools are looked up by topic id for every recommendation, so a topic with
				// several recommendations rescans the same tools.
				List<ToolsBean> l2 = searchSpecRecomTools(recbean.getTopicId());
				for( ToolsBean tools:l2) {
					if( replaceHtmlTags(tools.getToolName().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||
						replaceHtmlTags(tools.getToolDescr().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||
						replaceHtmlTags(tools.getToolUrl().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 )
						b = true;
				}				
			}
			if( replaceHtmlTags(pb.getTopicName().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||
				replaceHtmlTags(pb.getClinicalConsideration().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||
				replaceHtmlTags(pb.getRationale().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 ||				
				replaceHtmlTags(pb.getShortTitle().toLowerCase(Locale.US)).indexOf(keyword.toLowerCase(Locale.US)) >=0 )
				b = true;
			
			if( b== true)
			   list.add(new TopicListBean(pb));			
		}
		return list;
	}
	
	public static String getTopicUspstfAlias(int topicId) {
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		List<TopicListBean> list = new ArrayList<TopicListBean>();
		for (TopicBean pb : list0) {
			if( pb.getTopicId() == topicId)
			   return pb.getUspstfAlias();
		}
		// Returns "" when no topic has this id.
		return "";
	}

	/**
	 * Each keyword-list entry adds at most one element, because of the continue after a title
	 * match and the break after a keyword match. A recommendation is matched first on its
	 * target-population short title with tags removed, then on its topic's pipe-separated
	 * keywords.
	 */
	public static List<SpecRecomListBean> searchRecomByKeyword(String keyword) {
		
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		
		List<KeywordSearchBean> klist =  GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getRecomKeywordList();				
		if( klist== null) return list;
		
		for( KeywordSearchBean tb:klist) {
		    int topicId = getTopicID(tb.getRecomId());
		    
		    String shortr = getSpecRecomTargetPopBean( tb.getRecomId()).getShortTitle().replaceAll("\\<[^>]*>","");
		    if( shortr.toLowerCase(Locale.US).indexOf( keyword.toLowerCase(Locale.US)) >=0) {
		    
		    	list.add( getSpecRecomListBean(tb.getRecomId()) );
		    	continue;
		    }
		    
		    TopicBean topic = searchTopicDetail(topicId);
		    String str = topic.getKeywords();
		    if( str.length()>0 && !str.toLowerCase().equals("null") ) {
		    	String [] parts = str.split("\\|");
		    	for( String s:parts) {
		    		if( s.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US)) >=0) {
		    			 list.add(getSpecRecomListBean(tb.getRecomId()));
		    			 break;
		    		}
		    	}
		    }
		}
		
		Collections.sort(list);
		return list;
	}
	
	public static List<SpecRecomListBean> searchRecomByKeyword(GradeEnum grade, String keyword) {
		List<SpecRecomListBean> list = new ArrayList<SpecRecomListBean>();
		
		List<KeywordSearchBean> klist =  GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getRecomKeywordList();				
		if( klist== null) return list;
		
		for( KeywordSearchBean tb:klist) {
			
			// Grade filter: All passes every entry, AB passes A or B, and single grades pass only
			// themselves. Any other enum constant reaches default and skips every entry. The
			// comparison with the enum name is case-sensitive, unlike the string grade filters
			// above.
			switch(grade) {
			case All:
				break;
			case A:
				if( !tb.getGrade().equals(GradeEnum.A.name()))
					continue;
				break;
			case B:
				if( !tb.getGrade().equals(GradeEnum.B.name()))
					continue;
				break;
			case C:
				if( !tb.getGrade().equals(GradeEnum.C.name()))
					continue;
				break;
			case D:	
				if( !tb.getGrade().equals(GradeEnum.D.name()))
					continue;
				break;
			case I:	
				if( !tb.getGrade().equals(GradeEnum.I.name()))
					continue;
				break;
			case AB:
				if( !tb.getGrade().equals(GradeEnum.A.name()) &&
				    !tb.getGrade().equals(GradeEnum.B.name())) 	
					continue;	
				break;
			default:
				continue;
			}
						    
		    int topicId = getTopicID(tb.getRecomId());
		    
		    String shortr = getSpecRecomTargetPopBean( tb.getRecomId()).getShortTitle().replaceAll("\\<[^>]*>","");
		    if( shortr.toLowerCase(Locale.US).indexOf( keyword.toLowerCase(Locale.US)) >=0) {
		    
		    	list.add( getSpecRecomListBean(tb.getRecomId()) );
		    	continue;
		    }
		    
		    TopicBean topic = searchTopicDetail(topicId);
		    String str = topic.getKeywords();
		    if( str.length()>0 && !str.toLowerCase().equals("null") ) {
		    	String [] parts = str.split("\\|");
		    	for( String s:parts) {
		    		if( s.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US)) >=0) {
		    			 list.add(getSpecRecomListBean(tb.getRecomId()));
		    			 break;
		    		}
		    	}
		    }
		}
		
		Collections.sort(list);
		return list;
	}

	public static List<ToolsBean> searchToolsByCategory(String category) {
		List<ToolsBean> list0 = searchToolsList();
		List<ToolsBean> list = new ArrayList<ToolsBean>();		
		if( list0 == null ) list0 = new ArrayList<ToolsBean>();
		
		// "view all", in any case, returns every tool sorted by searchToolsList.
		if( category.toLowerCase().equals("view all")) {
			for (ToolsBean pb : list0) {
			    list.add(pb);
			}
			return list;			
		}
		
		for (ToolsBean pb : list0) {
		    int toolId = pb.getToolId();
		    
		    // A tool is kept when any topic linked to it through the recommendation-tool table has
		    // a category containing the search text. The substring match means "cancer" also
		    // matches "Breast Cancer". Topic ids with no topic detail are skipped.
		    List<Integer> l = getTopicIdListFromSpecRecomTools( toolId );
		    
		    boolean bfound = false;
		    for( Integer i:l) {
		    
		       TopicBean pb2 = searchTopicDetail(i.intValue());
		       if( pb2==null) continue;
			
			  String str = pb2.getCategories();
			  if( str.length()>0 && !str.toLowerCase().equals("null")) {
			  	String [] parts = str.split("\\|");
			  	for( String s:parts) {
			  		if( s.toLowerCase(Locale.US).indexOf(category.toLowerCase(Locale.US)) >=0) {
			  			 bfound = true;
			  			 break;
			  		}
			  	}
		      }			
		    }
			if( bfound == true)
			   list.add(pb);
		}
		return list;
	}	

	public static List<ToolsBean> searchToolsByKeyword(String keyword) {
		
		List<ToolsBean> list0 = searchToolsList();
		List<ToolsBean> list = new ArrayList<ToolsBean>();
		if( list0 == null ) list0 = new ArrayList<ToolsBean>();
		
		// Keyword matching here uses the default locale's toLowerCase, unlike the Locale.US
		// matching elsewhere. Each tool is added at most once, on a name or keywords substring
		// match. An empty keyword returns every tool.
		if( keyword.length()>0) {
			for (ToolsBean pb : list0) {
			    if( pb.getToolName().toLowerCase().indexOf( keyword.toLowerCase()) >=0) {
				  list.add(pb);
				  continue;
			    }
			    if( pb.getKeywords().toLowerCase().indexOf( keyword.toLowerCase()) >=0) {
			    	  list.add(pb);
					  continue;
				    }			
		    }
		} else {
			for (ToolsBean pb : list0) {
				list.add(pb);
		    }			
		}
		return list;
	}	

	public static List<ToolsBean> searchToolsByCategoryAndKeyword(String category, String keyword) {
		
		List<ToolsBean> list = new ArrayList<ToolsBean>();
		
		// Filters by category first, then applies the same name-or-keywords match to that result.
		List<ToolsBean> list0 = searchToolsByCategory(category);
		
		if( keyword.length()>0) {
			for (ToolsBean pb : list0) {
				if( pb.getToolName().toLowerCase().indexOf( keyword.toLowerCase()) >=0) {
					  list.add(pb);
					  continue;
				    }
				    if( pb.getKeywords().toLowerCase().indexOf( keyword.toLowerCase()) >=0) {
				    	  list.add(pb);
						  continue;
					 }			
				
			}
		} else {
			for (ToolsBean pb : list0) {
				list.add(pb);
			}
		}
		return list;		
	}

	public static List<TopicListBean> quickSearchTopicsByKeyword(String keyword) {
		
		List<KeywordSearchBean> klist = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getKeywordList();
		List<TopicListBean> list = new ArrayList<TopicListBean>();
		if( klist== null || klist.size()==0) return list;
		
		// An empty keyword returns a bean for every topic in the keyword list, without its alias
		// set.
		if( keyword.length()==0) {
		
		    for( KeywordSearchBean tb:klist) {
			           TopicListBean tpb = SearchUtil.getTopicListBeanById(tb.getTopicId());
			           if( tpb != null)
				          list.add(tpb);
		    }
		    
		} else {
		    for( KeywordSearchBean tb:klist) {
		       String s1 = getTopicName(tb.getTopicId());
		       String s2 = getTopicUspstfAlias((tb.getTopicId()));
				    
		       // A name match is tried first, then the topic's pipe-separated keywords.
		       // getTopicListBeanById creates a fresh bean on each call, so setting the alias
		       // changes no shared data. If the name matches but no bean is found, the keyword
		       // check still runs.
		       if( s1.toLowerCase(Locale.US).indexOf( keyword.toLowerCase(Locale.US)) >=0 ) {
				    TopicListBean tpb = SearchUtil.getTopicListBeanById(tb.getTopicId());
				    if( tpb != null) {
				        tpb.setUspstfAlias(s2);
				        list.add(tpb);
				        continue;
				    }
				}
			   
			   TopicBean  tpb = SearchUtil.searchTopicDetail(tb.getTopicId());
			   String str = tpb.getKeywords();
			   if( str.length()>0 && !str.toLowerCase().equals("null")) {
			      	String [] parts = str.split("\\|");
  		      		for( String ss:parts) {
  		      			if( ss.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US)) >=0 ) {
					        TopicListBean tpb2 = SearchUtil.getTopicListBeanById(tb.getTopicId());
					        if( tpb2 != null) {
						       tpb2.setUspstfAlias(s2);
						       list.add(tpb2);
						       break;
  		      			    }
  		      			}
  		      		}
  		       }	
		    }	    
		}
		
		Collections.sort(list);
		
		return list;
	}

	//***********************************************************************
	// search topics published after 2021-08-04.
	// @return: a sorted list of TopicListBean
	//***********************************************************************	
	public static List<TopicListBean> quickSearchTopicsByPubDate() {
		
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		
		List<TopicListBean> list = new ArrayList<TopicListBean>();
		if( list0 == null || list0.size()==0) 
			return list;
		
		for (TopicBean pb : list0) {
			// Compares date strings lexicographically. This equals chronological order only when
			// both are zero-padded year-month-day strings.
			if( pb.getPubDate().compareTo("2021-08-04")> 0)
				list.add(new TopicListBean(pb));
		}
		Collections.sort(list);
		return list;		
	}

	public static List<TopicListBean> quickSearchTopicsByKeyword(String keyword, BrowseByTopicTabName tabName) {
		
		List<KeywordSearchBean> klist = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getKeywordList(); 
		if( klist== null || klist.size()==0) return new ArrayList<TopicListBean>();
		
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		List<Integer> plist = new ArrayList<Integer>();
		
		// takeTopicByType lowercases the topic type name but not the tab's type, so the tab's type
		// must already be lowercase to match.
		for (TopicBean pb : list0) {
			if(takeTopicByType(pb.getTopicTypeName(), tabName.topicType()))
				plist.add(new Integer(pb.getTopicId()));
		}
		
		List<KeywordSearchBean> klist1 = new ArrayList<KeywordSearchBean>(); 
		// Keyword entries are gathered in topic-list order, as the outer loop runs over topic ids.
		for( Integer id:plist) {
		    for( KeywordSearchBean tb:klist) if( id.intValue() == tb.getTopicId())
		    	klist1.add(tb);
		}
			    
		List<TopicListBean> list = new ArrayList<TopicListBean>();
		for( KeywordSearchBean tb:klist1) {
		    
		    	String s1 = getTopicName(tb.getTopicId());
				String s2 = getTopicUspstfAlias((tb.getTopicId()));
				    
				// There is no empty-keyword branch here, but indexOf("") is 0, so an empty keyword
				// matches every topic name in the tab.
				if( s1.toLowerCase(Locale.US).indexOf( keyword.toLowerCase(Locale.US)) >=0 ) {
				    TopicListBean tpb = SearchUtil.getTopicListBeanById(tb.getTopicId());
				    if( tpb != null) {
				        tpb.setUspstfAlias(s2);
				        list.add(tpb);
				        continue;
				    }
				}
				
				TopicBean  tpb = SearchUtil.searchTopicDetail(tb.getTopicId());
				   String str = tpb.getKeywords();
				   if( str.length()>0 && !str.toLowerCase().equals("null")) {
				      	String [] parts = str.split("\\|");
	  		      		for( String ss:parts) {
	  		      			if( ss.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US)) >=0 ) {
						        TopicListBean tpb2 = SearchUtil.getTopicListBeanById(tb.getTopicId());
						        if( tpb2 != null) {
							       tpb2.setUspstfAlias(s2);
							       list.add(tpb2);
							       break;
	  		      			    }
	  		      			}
	  		      		}
	  		     }	
		}
		
		Collections.sort(list);
		
		return list;
		
	}
	
	/**
	 * Returns the shared TopicBean itself after copying into it the display rationale of the
	 * topic's first recommendation. Returns null when no topic has this id.
	 */
	public static TopicBean searchTopicDetail( int topicId) {
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		
		for (TopicBean pb : list0) {
			if( topicId == pb.getTopicId()) {
				pb.setDisplayRationale(getSpecRecomBeanByTopicId(pb.getTopicId()).getDisplayRationale());
				if( topicId == pb.getTopicId()) {
					pb.setDisplayRationale(getSpecRecomBeanByTopicId(pb.getTopicId()).getDisplayRationale());
				}
				return pb;
			}
		}
		
		return null;
	}	

	public static TopicBean getTopicBean( String topicName, String uspstfAlias) {
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		
		// For each topic the alias is checked before the name, so the first topic in list order
		// matching either wins. Both comparisons are exact and case-sensitive.
		for (TopicBean pb : list0) {
			if( uspstfAlias.equals(pb.getUspstfAlias()) )
				return pb;
			if ( topicName.equals(pb.getTopicName()) )
				return pb;
		}
		
		return null;
	}
		
	public static Boolean isNewTabsByTopicID(int topicId) {
		 List<TopicBean> l = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		 
		 for( TopicBean tb:l) {
			 if( topicId != tb.getTopicId())
				 continue;
			 // A topic is new when its publication date string sorts after ReleaseInfo.oldTabDate.
			 // An empty date skips that entry, so the method then returns false unless a later
			 // entry has the same id.
			 if( tb.getPubDate().length() > 0 ) {
				 if( tb.getPubDate().compareTo(ReleaseInfo.oldTabDate) > 0 )
					 return true;
				 else return false;
			 }			 
		 }
		 return false;
	}
	
	public static Boolean isNewTabsBySpecRecomId( int specRecomId) {
		// getTopicID returns -1 for an unknown recommendation, which is reported as not new.
		int topicId = getTopicID(specRecomId);
		if( topicId == -1) 
			return false;
		
		return isNewTabsByTopicID(topicId);
	}
	
	public static TopicListBean getTopicListBeanById( int topicId) {
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		TopicListBean tb = null;
		
		// The loop does not break, so if ids repeat the last match wins. Only id, name and type
		// are copied, and callers set the alias themselves.
		for (TopicBean pb : list0) {
			if( topicId == pb.getTopicId()) {
				tb = new TopicListBean();
				tb.setTopicId(pb.getTopicId());
				tb.setTopicName(pb.getTopicName());
				tb.setTopicTypeName(pb.getTopicTypeName());
			}
		}
		
		return tb;
	}
	
	public static String getDiscussion( int topicId ) {
				
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		
		for (TopicBean pb : list0) {
			if( topicId == pb.getTopicId()) {
				// An empty discussion yields a red placeholder, and an unknown topic yields null.
				if( pb.getDiscussion().length() == 0)
					return "<FONT COLOR='RED'>No information available.</FONT>";
				
				// Drops a leading "<h2>Discussion</h2>" heading (19 characters, any case), so
				// "<h2>Discussion</h2><p>Text" returns "<p>Text". A value exactly equal to the
				// heading fails the strict length test and is returned whole.
				if( pb.getDiscussion().length()>19 && pb.getDiscussion().substring(0, 19).equalsIgnoreCase("<h2>Discussion</h2>") )
					return pb.getDiscussion().substring(19);
				else return pb.getDiscussion();
				
			}
		}
		
		return null;
	}
	
	public static String getOtherRecom( int topicId ) {
		
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		
		for (TopicBean pb : list0) {
			if( topicId == pb.getTopicId()) {
				// An empty value yields the same red placeholder as getDiscussion, and an unknown
				// topic yields null.
				if( pb.getOtherRecom().length() == 0)
					return "<FONT COLOR='RED'>No information available.</FONT>";
				
				return pb.getOtherRecom();
			}
		}
		
		return null;
	}
	
	public static SpecRecomDetailBean searchSpecRecomDetail( int specRecomId ) {
		List<SpecRecomBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		SpecRecomDetailBean detailbean = null;
		
		for ( SpecRecomBean srb:list) {
			if( specRecomId == srb.getSpecRecomId()) {
				// Combines the recommendation, its topic detail (which also refreshes the topic's
				// display rationale), the topic's tools and the target-population bean. Returns
				// null for an unknown id.
				detailbean = new SpecRecomDetailBean(srb, 
						                             searchTopicDetail( srb.getTopicId() ),
						                             searchSpecRecomTools(srb.getTopicId() ),
						                             getSpecRecomTargetPopBean( srb.getSpecRecomId()));
				break;
			}
		}
		
		return detailbean;
	}
	
	public static int getTopicID(int specRecomId) {
		List<SpecRecomBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		
		// -1 means either no store or no recommendation with this id.
		if( list== null) return -1;
		
		for (SpecRecomBean pb : list) {
			if(  specRecomId == pb.getSpecRecomId() ) {				
				return pb.getTopicId();
			}
		}
		return -1;
	}
	
	public static String getToolName( int toolId) {
				
		List<ToolsBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getToolsList();
		
		// Returns "" rather than null when the tool is unknown.
		if( list== null) return "";
		
		for( ToolsBean b:list) {
			if( toolId == b.getToolId() )
				return b.getToolName();
		}
		return "";
	}
	
	public static List<SpecRecomDetailBean> searchTopicSpecDetail( int topicId ) {
		List<SpecRecomBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		
		List<SpecRecomDetailBean> detaillist = new ArrayList<SpecRecomDetailBean>(); 		
		// An unknown topic gives an empty list. Otherwise each of its recommendations becomes a
		// detail bean, and the list is sorted by SpecRecomDetailBean's natural order.
		if( searchTopicDetail( topicId ) == null)
			return detaillist;
		
		for ( SpecRecomBean srb:list) {
			if( srb.getTopicId() == topicId) {
				SpecRecomDetailBean dp = new SpecRecomDetailBean(srb, 
	                                     searchTopicDetail( srb.getTopicId() ),
	                                     searchSpecRecomTools(srb.getTopicId() ),
	                                     getSpecRecomTargetPopBean( srb.getSpecRecomId()));
				
				detaillist.add(dp);
			}
		}
        Collections.sort( detaillist );
		return detaillist;
	}
	
	public static List<SpecRecomDetailBean> searchTopicSpecDetailByGrade( int topicId, String grade ) throws Exception {
		
		
		List<SpecRecomDetailBean> sorted_list = new ArrayList<SpecRecomDetailBean>();
		List<SpecRecomDetailBean> list = searchTopicSpecDetail( topicId );
		
		if( list!=null) {
			// Keeps details whose grade equals the argument ignoring case, then sorts them by
			// their natural order.
			for( SpecRecomDetailBean b:list) {			
				if( grade.equalsIgnoreCase( b.getGrade() )) 				
					sorted_list.add(b);			
			}
		}
		
		Collections.sort( sorted_list );
				
		return sorted_list;
	}
	
	@Deprecated
	private static List<SpecRecomDetailBean> sortTopicSpecDetail(List<SpecRecomDetailBean> blist) throws Exception {
		// Copies the list into an array, sorts it by grade with the array overload, and copies the
		// result back into a new list.
		SpecRecomDetailBean[] defaultLanguages = new SpecRecomDetailBean[blist.size()];
		
		List<SpecRecomDetailBean> blist2 = new ArrayList<SpecRecomDetailBean>();
		int i = 0;
		for( SpecRecomDetailBean b:blist) {
			defaultLanguages[i] = b;
			i++;
		}
		
		SpecRecomDetailBean[] blist1 = sortTopicSpecDetail(defaultLanguages);
		for( i = 0; i< blist1.length; i++)
			blist2.add(blist1[i]);
	    return blist2;				
	}
	
	private static SpecRecomDetailBean[] sortTopicSpecDetail(SpecRecomDetailBean[] blist) throws Exception {
		int i = 0;
		
		// For each position i, any later element with a smaller grade string is swapped into
		// position i. After pass i, that slot holds the smallest remaining grade, so "A" sorts
		// before "B", "C", "D" and "I". The cost grows with the square of the size, and equal
		// grades may change order.
		while ( i < blist.length) {
			SpecRecomDetailBean b1 = blist[i];
			
			int k = i+1;
			for( int j = k; j < blist.length;j++ ) {
				SpecRecomDetailBean b2 = blist[j];
				if( b1.getGrade().compareTo(b2.getGrade()) > 0) {
					SpecRecomDetailBean t = blist[i];
					blist[i] = blist[j];
					blist[j] = t;					
				}
			}		
			i++;
		}		
		return blist;
	}

	/**
	 * Returns the topic ids of every link row for this tool as Integer values, keeping duplicates.
	 */
	private static List getTopicIdListFromSpecRecomTools(int toolId) {
		List<SpecRecomToolBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomToolsList();
		
		List<Integer> idlist = new ArrayList<Integer>();
		for( SpecRecomToolBean b:list) {
			if( toolId == b.getToolId() )  {			
				idlist.add(new Integer( b.getTopicId()));
			}
		}
		return idlist;
	}
	
	/**
	 * Builds a new ToolsBean for each link row of the topic. Description and URL come from the
	 * tools list. The name comes from the link row, with a fallback to the tools list when it is
	 * null, empty or the text "null".
	 */
	private static List<ToolsBean> searchSpecRecomTools(int topicId) {
		List<SpecRecomToolBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomToolsList();
		
		List<ToolsBean> toolslist = new ArrayList<ToolsBean>();
		for( SpecRecomToolBean b:list) {
			if( topicId == b.getTopicId() )  {
			
				ToolsBean tb = new ToolsBean();
				tb.setToolId( b.getToolId() );
				tb.setToolName( b.getToolName() );
				tb.setToolDescr( getToolDescr(b.getToolId()));
				tb.setToolUrl( getToolsBean(b.getToolId()).getToolUrl());
						
				if( tb.getToolName() == null || tb.getToolName().length() == 0 || tb.getToolName().equalsIgnoreCase("null"))
					tb.setToolName( getToolName(b.getToolId()) );
				toolslist.add(tb);
			}			
		}
		return toolslist;
	}
	
	/**
	 * Returns null when no tool has this id.
	 */
	private static ToolsBean getToolsBean( int toolId) {
		List<ToolsBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getToolsList();
		
		for( ToolsBean b:list) {
			if( toolId == b.getToolId() )
				return b;
		}
		return null;
	}
	
	/**
	 * Returns null, not "", for an unknown tool, unlike getToolName.
	 */
	public static String getToolDescr( int toolId) {
		List<ToolsBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getToolsList();
		
		for( ToolsBean b:list) {
			if( toolId == b.getToolId() )
				return b.getToolDescr();
		}
		return null;
	}				

	/**
	 * Returns the first recommendation with this id, or null.
	 */
	public static SpecRecomBean searchSpecRecom(int specRecomId) throws Exception {
		List <SpecRecomBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		
		for( SpecRecomBean b:list) {
			if( b.getSpecRecomId() == specRecomId )
				return b;
		}
		return null;
	}

	public static List<SpecRecomBean> searchSpecRecom(String shortTitle) throws Exception {
		List<SpecRecomBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getSpecRecomList();
		
		List<SpecRecomBean> rlist = new ArrayList<SpecRecomBean>();
		for( SpecRecomBean st: list) {
			String t = st.getShortTitle();
			// Stored titles are normalized by stripping tags and removing spaces, commas, colons
			// and hyphens, so "Colon Cancer: Screening" becomes "ColonCancerScreening". The
			// argument is compared as given.
			t = t.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","").replace(" ", "").replace(",", "").replace(":", "").replace("-", "");
			if( t.equals( shortTitle) )
				rlist.add(st);
		}
		return rlist;
	}
	
	public static List<TopicListBean> searchTopicByType(String topicType) {
		List<TopicBean> list0 = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTopicsList();
		
		List<TopicListBean> list = new ArrayList<TopicListBean>();
		for (TopicBean pb : list0) {
			if(takeTopicByType(pb.getTopicTypeName(), topicType))
				list.add(new TopicListBean(pb));
		}
		Collections.sort(list);
		return list;
	}
	
	private static boolean takeTopicByType(String topicTypeName, String topicType) {
		// Only the topic type name is lowercased. For "Preventive Service", the argument
		// "preventive" matches but "Preventive" does not.
		if( topicTypeName.toLowerCase().indexOf(topicType)> -1)
			return true;
		return false;
	}
		
	public static List<ToolsBean> searchToolsList() {
		List<ToolsBean> list = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getToolsList();		
		if( list == null || list.size() == 0) return new ArrayList<ToolsBean>();
		
		// Sorts the returned list in place by ToolsBean's natural order before handing it back.
		Collections.sort(list);

		return list;
	}
	
	public static List<String> getCategoryList() {		
		List<CategoryBean> clist = GlobalPreferenceObject.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getCategoriesList();
		
		List<String> list = new ArrayList<String>();
		// Collects every category name and sorts it by String's case-sensitive natural order.
		for( CategoryBean cb:clist)
			list.add( new String(cb.getCategory()));  
		
		Collections.sort(list);
		return list;
	}	
}
