/*
 * Searches and looks up guidance content (entries, their rules, topics, tools and name lists),
 * fetching each list from ContentRepository.getInstance for the app's files directory on every
 * call. Filter methods scan a list linearly and match case-folded substrings against HTML-stripped
 * titles or pipe-separated keyword and category strings. They wrap hits as RecommendationSummary,
 * TopicSummary or Tool objects and mostly sort them. Lookup helpers such as getRule, getPage,
 * getEntryPageId and getResult join the lists by entry id or topic id and are reused inside
 * searches, so one search rescans the same lists many times. matchesProfile tests a patient
 * profile against a rule for the three criteria searches.
 */
package app.email;

import android.util.Log;

import app.config.AppConstants;
import app.guidance.Grade;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;
import app.guidance.ServiceCategory;
import app.guidance.TopicSummary;

import app.model.Category;
import app.model.Entry;
import app.model.GroupLink;
import app.model.InfoItem;
import app.model.Recommendation;
import app.model.Tool;
import app.model.Topic;

import gov.fenvara.epss.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class SearchUtil {

	/**
	 * Returns summaries of the entries whose grade fits the requested grade and whose rule title
	 * or topic keywords contain the term, ignoring case. All accepts every entry, AB accepts A or
	 * B, and each single grade accepts only entries carrying that grade name. An empty term
	 * matches every entry because indexOf("") is 0. The list is sorted by the summaries' natural
	 * order.
	 */
	public static List filterEntriesByCategory(Grade grade, String term) {
		List result = new ArrayList();
		
	       // Entries come from getEntries as InfoItem records, while titles come from each entry's
	       // rule via getRule and keywords from its topic via getPage, so each item costs several
	       // full list scans.
	       ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
	        
	        List entries = repository.getEntries();
	        
	        if (entries == null)
	        	return result;
	        
	        for (Iterator iterator = entries.iterator (); iterator.hasNext (); ) {
	            InfoItem info = (InfoItem) iterator.next ();
	            
				// Every case runs the same two tests, title first and then keywords; only the
				// grade gate in front of them differs.
				switch (grade) {
				
				case All:
					int pageId = getEntryPageId(info.getEntryId());
					String title = getRule(info.getEntryId ()).getTitle ();
					// Tags are stripped before matching so markup never splits or fakes a hit; for
					// "<b>Lung</b> Cancer" the text tested is "Lung Cancer".
					String plaintext = title.replaceAll("\\<[^>]*>", "");
					if (plaintext.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
						RecommendationSummary res = getResult(info.getEntryId ());
						result.add(res);
						// This break leaves the switch, not the loop, so the keyword test is
						// skipped and the item is added only once.
						break;
					}
					Topic page = getPage(pageId);
					String keywords = page.getKeywords();
					// An empty keyword string and the literal text "null" both mean the topic has
					// no keywords.
					if (keywords.length() > 0) {
						if (!keywords.toLowerCase().equals("null")) {
							// Keywords are stored pipe-separated; "screening|adults" gives two
							// terms, and a term matches when it contains the search term, so
							// "adult" hits "adults".
							String[] array = keywords.split("\\|");
							for (String k : array) {
								if (k.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
									RecommendationSummary res = getResult(info.getEntryId ());
									result.add(res);
									// Stops at the first matching keyword so one entry is never
									// added twice.
									break;
								}
							}
						}
					}
					break;
					
				case AB:
					// Grades are compared with the enum constant names, so the InfoItem grade must
					// be exactly "A" or "B" here; no case folding is applied.
					if (info.getGrade().equals(Grade.A.name())) {
						int id = getEntryPageId(info.getEntryId());
						String t = getRule(info.getEntryId ()).getTitle ();
						String p = t.replaceAll("\\<[^>]*>", "");
						
						if (p.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
							RecommendationSummary res = getResult(info.getEntryId ());
							result.add(res);
							break;
						}
						Topic pg = getPage(id);
						String kwords = pg.getKeywords();
						if (kwords.length() > 0) {
							if (!kwords.toLowerCase().equals("null")) {
								String[] data = kwords.split("\\|");
								for (String q : data) {
									if (q.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
										RecommendationSummary res = getResult(info.getEntryId ());
										result.add(res);
										break;
									}
								}
							}
						}
					} else if (info.getGrade().equals(Grade.B.name())) {
						int ids = getEntryPageId(info.getEntryId());
						String titles = getRule(info.getEntryId ()).getTitle ();
						String plaintexts = titles.replaceAll("\\<[^>]*>", "");
						
						if (plaintexts.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
							RecommendationSummary res = getResult(info.getEntryId ());
							result.add(res);
							break;
						}
						Topic pages = getPage(ids);
						String keyword = pages.getKeywords();
						if (keyword.length() > 0) {
							if (!keyword.toLowerCase().equals("null")) {
								String[] strings = keyword.split("\\|");
								for (String p : strings) {
									if (p.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
										RecommendationSummary res = getResult(info.getEntryId ());
										result.add(res);
										break;
									}
								}
							}
						}
					}
					break;
					
				case A:
					if (info.getGrade().equals(Grade.A.name())) {
						int topicId = getEntryPageId(info.getEntryId());
						String ruleTitle = getRule(info.getEntryId ()).getTitle ();
						String plainTitle = ruleTitle.replaceAll("\\<[^>]*>", "");
						if (plainTitle.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
							RecommendationSummary res = getResult(info.getEntryId ());
							result.add(res);
							break;
						}
						Topic topic = getPage(topicId);
						String kwords = topic.getKeywords();
						if (kwords.length() > 0) {
							if (!kwords.toLowerCase().equals("null")) {
								String[] ss = kwords.split("\\|");
								for (String s : ss) {
									if (s.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
										RecommendationSummary res = getResult(info.getEntryId ());
										result.add(res);
										break;
									}
								}
							}
						}
					}
					break;
					
				case B:
					if (info.getGrade().equals(Grade.B.name())) {
						int topicId = getEntryPageId(info.getEntryId());
						String ruleTitle = getRule(info.getEntryId ()).getTitle ();
						String plainTitle = ruleTitle.replaceAll("\\<[^>]*>", "");
						
						if (plainTitle.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
							RecommendationSummary res = getResult(info.getEntryId ());
							result.add(res);
							break;
						}
						Topic topic = getPage(topicId);
						String kwords = topic.getKeywords();
						if (kwords.length() > 0) {
							if (!kwords.toLowerCase().equals("null")) {
								String[] ss = kwords.split("\\|");
								for (String s : ss) {
									if (s.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
										RecommendationSummary res = getResult(info.getEntryId ());
										result.add(res);
										break;
									}
								}
							}
						}
					}
					
					break;
					
				case C:	
					if (info.getGrade().equals(Grade.C.name())) {
						int topicId = getEntryPageId(info.getEntryId());
						String ruleTitle = getRule(info.getEntryId ()).getTitle ();
						String plainTitle = ruleTitle.replaceAll("\\<[^>]*>", "");
						
						if (plainTitle.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
							RecommendationSummary res = getResult(info.getEntryId ());
							result.add(res);
							break;
						}
						Topic topic = getPage(topicId);
						String kwords = topic.getKeywords();
						if (kwords.length() > 0) {
							if (!kwords.toLowerCase().equals("null")) {
								String[] ss = kwords.split("\\|");
								for (String s : ss) {
									if (s.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
										RecommendationSummary res = getResult(info.getEntryId ());
										result.add(res);
										break;
									}
								}
							}
						}
					}
					break;
					
				case D:
					if (info.getGrade().equals(Grade.D.name())) {
						int topicId = getEntryPageId(info.getEntryId());
						String ruleTitle = getRule(info.getEntryId ()).getTitle ();
						String plainTitle = ruleTitle.replaceAll("\\<[^>]*>", "");
						
						if (plainTitle.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
							RecommendationSummary res = getResult(info.getEntryId ());
							result.add(res);
							break;
						}
						Topic topic = getPage(topicId);
						String kwords = topic.getKeywords();
						if (kwords.length() > 0) {
							if (!kwords.toLowerCase().equals("null")) {
								String[] ss = kwords.split("\\|");
								for (String s : ss) {
									if (s.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
										RecommendationSummary res = getResult(info.getEntryId ());
										result.add(res);
										break;
									}
								}
							}
						}
					}									
					break;
					
				case I:
					if (info.getGrade().equals(Grade.I.name())) {
						int topicId = getEntryPageId(info.getEntryId());
						String ruleTitle = getRule(info.getEntryId ()).getTitle ();
						String plainTitle = ruleTitle.replaceAll("\\<[^>]*>", "");
						if (plainTitle.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
							RecommendationSummary res = getResult(info.getEntryId ());
							result.add(res);
							break;
						}
						Topic topic = getPage(topicId);
						String kwords = topic.getKeywords();
						if (kwords.length() > 0) {
							if (!kwords.toLowerCase().equals("null")) {
								String[] ss = kwords.split("\\|");
								for (String s : ss) {
									if (s.toLowerCase(Locale.US).indexOf(term.toLowerCase(Locale.US)) >= 0) {
										RecommendationSummary res = getResult(info.getEntryId ());
										result.add(res);
										break;
									}
								}
							}
						}
					}
					break;
				}	            	
	        }
	        
	        Collections.sort(result);
	        
            return result;
	}
	
	/**
	 * Linear scan of the specific recommendations; the first entry with this id wins, and null
	 * means no entry has it.
	 */
	public static Entry findEntry(int entryId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Entry> entries = repository.getSpecificRecommendations();
		for (Entry entry : entries) {
			if (entry.getEntryId() == entryId) 
				return entry;
		}
		return null;
	}
	
	/**
	 * Returns every entry whose normalized title equals name exactly, case included. Normalizing
	 * removes HTML tags, then spaces, commas, colons and dashes, so "Colon Cancer: Screening"
	 * becomes "ColonCancerScreening"; callers must pass name already in that form.
	 */
	public static List findEntriesByName(String name) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Entry> entries = repository.getSpecificRecommendations();
		List temp = new ArrayList();
		for (Entry entry : entries) {
			String p = entry.getTitle();
			// This pattern removes opening, closing and self-closing tags with optional
			// attributes, such as "<a href='x'>" and "</a>".
			p = p.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
			// strip spaces
			p = p.replace(" ", "");
			// strip commas
			p = p.replace(",", "");
			// strip colons
			p = p.replace(":", "");
			// strip dashes
			p = p.replace("-", "");			
			if (p.equals(name)) 
				temp.add(entry);
		}
		
		return temp;
	}

	/**
	 * buildGroups receives the page id, which it compares with each link's topic id.
	 */
	public static RecommendationDetail getEntryDetail(int entryId) {
		// Builds the detail for the first entry with this id from the entry, its topic, the tools
		// linked to that topic and its rule; null when no entry matches.
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Entry> entries = repository.getSpecificRecommendations();
		for (Entry entry : entries) {
			if (entryId == entry.getEntryId()) 
				return new RecommendationDetail (entry, getPage(entry.getTopicId()),  buildGroups(entry.getTopicId()), getRule(entry.getEntryId ()));
		}
		return null;
	}

	/**
	 * Returns summaries of entries whose rule passes matchesProfile for the criteria, kept when
	 * grade is "All" or equals the entry's grade ignoring case, then sorted. A null or empty entry
	 * list gives an empty result.
	 */
	public static List searchEntries(SearchCriteria search, String grade) {

        ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<Entry> entries = repository.getSpecificRecommendations();
        List result = new ArrayList();
        if (entries == null || entries.size() == 0)
            return result;

        for (Entry e : entries) {
        	// The rule is looked up per entry because matchesProfile reads the age, sex, BMI and
        	// risk data from the rule, not from the entry.
        	Recommendation r = getRule(e.getEntryId());
        	if (matchesProfile(search, e, r)) {
				if (grade.equalsIgnoreCase(Grade.All.name())) {
					RecommendationSummary item = new RecommendationSummary(e, r);
					result.add(item);
				} else if (grade.equalsIgnoreCase(e.getGrade())) {
					RecommendationSummary item = new RecommendationSummary(e, r);
					result.add(item);
				}
        	}
        }
        Collections.sort(result);
		
        return result;
	}

	/**
	 * Like searchEntries, but a non-empty filterName also requires the entry's own tag-stripped
	 * title, or one of its topic's pipe-separated keywords, to contain filterName ignoring case.
	 * The title tested here is the entry title, whereas filterEntriesByCategory tests the rule
	 * title.
	 */
	public static List searchEntriesFiltered(SearchCriteria search, String grade, String filterName) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<Entry> entries = repository.getSpecificRecommendations();
        List result = new ArrayList();
        
        for (Entry e : entries) {
        	Recommendation r = getRule(e.getEntryId());
        	if (matchesProfile(search, e, r)) {
	        	if (filterName.length() > 0) {
	    	        Topic page = getPage(e.getTopicId ());
	    	        boolean found = false;
	    	        String temp = e.getTitle();
	    	        temp = temp.replaceAll("\\<[^>]*>", "");
	    	        if (temp.toLowerCase(Locale.US).contains(filterName.toLowerCase(Locale.US))) {
	        	        found = true;
	    	        }
	    	        temp = page.getKeywords();
	    	        // Keywords are checked only when the title has not already matched.
	    	        if (temp.length() > 0 && !found) {
	    	        	if (!temp.toLowerCase().equals("null")) {
	    	        		String[] terms = temp.split("\\|");
	    	        		for (String term : terms) {
	    	        			if (term.toLowerCase(Locale.US).indexOf(filterName.toLowerCase(Locale.US)) >= 0) {
	    	        				found = true;
	    	        				break;
	    	        			}
	    	        		}
	    	        	}
	    	        }
	    	        // continue skips the grade test, so an entry that fails the text filter is
	    	        // dropped whatever its grade.
	    	        if (!found) {
	    	        	continue;
	    	        }
	    	        RecommendationSummary item = new RecommendationSummary(e, r);
					if (grade.equalsIgnoreCase(Grade.All.name())) {
						result.add(item);
					} else if (grade.equalsIgnoreCase(e.getGrade())) {
						result.add(item);
					}
	        	}
	        	else {
					if (grade.equalsIgnoreCase(Grade.All.name())) {
						RecommendationSummary item = new RecommendationSummary(e, r);
						result.add(item);
					} else if (grade.equalsIgnoreCase(e.getGrade())) {
						RecommendationSummary item = new RecommendationSummary(e, r);
						result.add(item);
					}	        		
	        	}
	        }
        }
        Collections.sort(result);
        return result;
	}

	/**
	 * Builds one Tool per link carrying this id, taking its name, keywords and URL from the group
	 * record. A link description that is null, empty or "null" falls back to the group's own
	 * description.
	 */
	private static List buildGroups(int topicId) {
		// Scans every topic-tool link; a tool linked twice to the same topic appears twice in the
		// result.
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<GroupLink> entries = repository.getTopicTools();		
		
        List result = new ArrayList();
        
        for (GroupLink g :  entries) { 
        	if (topicId == g.getTopicId()) {
        		Tool gr = new Tool();
        		gr.setId(g.getToolId());
        		gr.setText(g.getDescription());
        		// getGroupName and findGroup each rescan the whole tool list for the same tool id.
        		gr.setTitle(getGroupName(g.getToolId()));
        		Tool g2 = findGroup(g.getToolId());
        		gr.setKeywords(g2.getKeywords());
        		gr.setUrl(g2.getUrl());
        		if (gr.getText() == null || gr.getText().length() == 0 || gr.getText().equalsIgnoreCase("null"))
        			gr.setText(getGroupDescription(g.getToolId()));
        		result.add(gr);
        	}
        }
        
        return result;
	}

	/**
	 * Returns all tools for "view all" in any letter case. Otherwise a tool is kept when any topic
	 * linked to it has a pipe-separated category containing filter ignoring case, for example
	 * categories "Cancer|Adults" with filter "adult". Tools keep getAllGroups' sorted order.
	 */
	public static List filterGroups(String filter) {
		List<Tool> groups = getAllGroups();
		if (groups == null)
			groups = new ArrayList();
		
		List result = new ArrayList();
		
		if (filter.toLowerCase().equals("view all")) {
			for (Tool g : groups) {
				result.add(g);
			}
		}
		else {		
			for (Tool g : groups) {
				boolean match = false;
				// One tool can link to several topics; match stays true once set, so later topics
				// cannot undo it.
				List<Integer> ids = getToolTopicIds(g.getId());
				for (int i : ids) {
					Topic page = getPage(i);
					// Links pointing at a topic id that is not in the topic list are skipped.
					if (page == null)
						continue;
	                String temp = page.getCategories();
	                if (temp.length() > 0) {
	                    if (!temp.toLowerCase().equals("null")) {
	                        String[] terms = temp.split("\\|");
	                        for (String term : terms) {
	                            if (term.toLowerCase(Locale.US).indexOf(filter.toLowerCase(Locale.US)) >= 0) {
	                                match = true;
	                                break;
	                            }
	                        }
	                    }
	                }	
				}
				if (match == true) 
					result.add(g);
			}
		}
		return result;
	}
		
	/**
	 * Narrows filterGroups(filter) to tools whose description, keywords or title contains text
	 * ignoring case; an empty text keeps every tool filterGroups returned.
	 */
	public static List filterGroupsByText(String filter, String text) {
		List result = new ArrayList();
		
		List<Tool> groups = filterGroups(filter);
		if (text.length() > 0) {
			for (Tool g : groups) {
				String t = g.getText();
				if (t.toLowerCase().indexOf(text.toLowerCase()) >= 0) {
					result.add(g);
					// continue makes each tool added at most once even when several of its fields
					// match.
					continue;
				}
				t = g.getKeywords();
				if (t.toLowerCase().indexOf(text.toLowerCase()) >= 0) {
					result.add(g);
					continue;
				}
				t = g.getTitle();
				if (t.toLowerCase().indexOf(text.toLowerCase()) >= 0) {
					result.add(g);
				}
			}
		}
		else {
			for (Tool g : groups) 
				result.add(g);
		}
		
		return result;
	}

	/**
	 * Same text test as filterGroupsByText, but over every tool with no category filter; an empty
	 * s returns all tools in sorted order.
	 */
	public static List searchGroups(String s) {
		List<Tool> groups = getAllGroups();
		if (groups == null)
			groups = new ArrayList();
		
		List result = new ArrayList();
		
		if (s.length() > 0) {
			for (Tool g : groups) {
				String t = g.getText();
				if (t.toLowerCase().indexOf(s.toLowerCase()) >= 0) {
					result.add(g);
					continue;
				}
				t = g.getKeywords();
				if (t.toLowerCase().indexOf(s.toLowerCase()) >= 0) {
					result.add(g);
					continue;
				}
				t = g.getTitle();
				if (t.toLowerCase().indexOf(s.toLowerCase()) >= 0) {
					result.add(g);
				}
			}
		}
		else {
			for (Tool g : groups) 
				result.add(g);
		}
		
		return result;
	}

	/**
	 * Returns the value-list names containing filter ignoring case, in repository order; an empty
	 * filter returns them all. Lowercasing here uses the default locale, not Locale.US.
	 */
	public static List filterNames(String filter) {
		List result = new ArrayList();
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<String> names = repository.getValueList();
		for (String name : names) {
			if (name.toLowerCase().contains(filter.toLowerCase()))
				result.add(name);
		}
		
		return result;
	}

	
	/**
	 * Returns an empty list when there are no groups. Otherwise the list from getTools is sorted
	 * in place and returned.
	 */
	public static List getAllGroups() { 
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Tool> groups = repository.getTools();
		if (groups == null || groups.size() == 0)
			return new ArrayList();
		Collections.sort(groups);
		return groups;
	}
	
	/**
	 * Wraps each topic whose type name passes containsIgnoreCase against findwhat in a
	 * TopicSummary and sorts the results.
	 */
	public static List searchPages(String findwhat) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();
		
		List result = new ArrayList();
		
		for (Topic page : pages) {
			if (containsIgnoreCase (page.getTopicTypeName(), findwhat)) {
				TopicSummary item = new TopicSummary(page);
				result.add(item);
			}
		}
		
		Collections.sort(result);
		return result;
	}
	
	/**
	 * Also sets the topic's highlight from the first entry on that page, so callers see the
	 * returned Topic changed. Returns null when no topic has pageId.
	 */
	public static Topic getPage(int pageId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();
		
		for (Topic page : pages) {
			if (pageId == page.getTopicId()) {
				// The highlight is the type of the first entry, in repository order, whose topic
				// id is this page.
				Entry first = findEntryByPage(page.getTopicId());
				if (first != null)
					page.setHighlight(first.getType());
				if (pageId == page.getTopicId() && first != null) 
					page.setHighlight(first.getType());
				return page;
			}
		}
		return null;
	}

	public static List searchNames(String filter) {
		List result = new ArrayList();
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<String> names = repository.getTagList();
		for (String name : names) {
			if (name.toLowerCase().contains(filter.toLowerCase()))
				result.add(name);
		}
		
		return result;
	}

	/**
	 * Returns a sorted detail for each entry on the topic, or an empty list when the topic id is
	 * unknown.
	 */
	public static List getEntryDetails(int pageId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Entry> entries = repository.getSpecificRecommendations();
		
		List result = new ArrayList();
		
		// The topic is fetched here only as an existence check; each detail fetches it again.
		Topic page = getPage(pageId);
		if (page == null)
			return result;
		
		for (Entry entry : entries) {
			if (entry.getTopicId() == pageId) 
				result.add(new RecommendationDetail (entry, getPage(entry.getTopicId()),  buildGroups(entry.getTopicId()),  getRule(entry.getEntryId ())));
		}
		Collections.sort(result);
		return result;
	}

	
	/**
	 * Returns one TopicSummary per topic, sorted; empty when there are none.
	 */
	public static List getAllPages() {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();
		
		List result = new ArrayList();
		if (pages == null || pages.size() == 0)
			return result;
		
		for (Topic page : pages) 
			result.add(new TopicSummary(page));

		Collections.sort(result);  
		return result;
	}
	
	/**
	 * Insertion sort of RecommendationSummary items by short title with tags removed and
	 * whitespace trimmed, using case-sensitive String.compareTo, so "Zinc" sorts before "apple".
	 * Each item goes before the first placed item whose title is strictly greater, so equal titles
	 * keep input order. Example: titles B, A, C give [B], then [A, B], then [A, B, C]. Cost grows
	 * with the square of the list size.
	 */
	public static List sortByTitle(List results) {
		List sort = new ArrayList();
		boolean first = true;
		String t1 = "";
		String t2 = "";
		for (Iterator iterator = results.iterator (); iterator.hasNext (); ) {
			RecommendationSummary entry = (RecommendationSummary) iterator.next ();
			t1 = entry.getShortTitle();
			// The first item needs no comparison; its title is stripped later, when it serves as
			// t2.
			if (first) {
				sort.add(entry);
				first = false;	
				continue;
			}
			else {
				t1 = entry.getShortTitle();
				t1 = t1.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
				// insert before the first entry whose title sorts after this one, else append
				int i = 0;
				boolean placed = false;
				for (Iterator iterator1 = sort.iterator (); iterator1.hasNext (); ) {
					RecommendationSummary result = (RecommendationSummary) iterator1.next ();
					t2 = result.getShortTitle();
					t2 = t2.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
					if (t2.trim().compareTo((t1.trim())) > 0) {
						placed = true;
						break;
					}
					i++;
				}
				if (placed)
					sort.add(i, entry);
				else 
					sort.add(entry);
			}
		}
		return sort;
	}

	/**
	 * Returns a new list holding data followed by each item of entries, inserted before the first
	 * element with a strictly greater stripped, trimmed short title. The result is in title order
	 * only when data already is; neither input list is modified.
	 */
	public static List mergeSorted(List data, List entries) {
		List final_result = new ArrayList();
		final_result.addAll(data);
		
		String t1 = "";
		String t2 = "";
		for (Iterator iterator2 = entries.iterator (); iterator2.hasNext (); ) {
			RecommendationSummary entry = (RecommendationSummary) iterator2.next ();
			t1 = entry.getShortTitle() ;
			t1 = t1.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
			// insert before the first entry whose title sorts after this one, else append
			int i = 0;
			boolean placed = false;
			for (Iterator iterator1 = final_result.iterator (); iterator1.hasNext (); ) {
				RecommendationSummary result = (RecommendationSummary) iterator1.next ();
				t2 = result.getShortTitle();
				t2 = t2.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
				if (t2.trim().compareTo((t1.trim())) > 0) {
					placed = true;
					break;
				}
				i++;
			}
			if (placed)
				final_result.add(i, entry);
			else 
				final_result.add(entry);
		}
		return final_result;
	}
	
	
	private static boolean containsIgnoreCase (String hay, String needle) {
		hay = hay.toLowerCase();
		return hay.indexOf (needle) >= 0;
	}
	
	/**
	 * Returns the category names, copied into new String objects and sorted.
	 */
	public static List getTermNames() {
		List result = new ArrayList();
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Category> categories = repository.getCategories();
		
		for (Category category : categories) {
			String s = new String(category.getName());
			result.add(s);
		}
		Collections.sort(result);
		return result;
	}
	
	
	/**
	 * Returns the topic's discussion HTML, a red "No information available." message when it is
	 * empty, or null when no topic has this id.
	 */
	public static String getPageBody(int pageId) {		
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();		
		for (Topic page : pages) {
			if (pageId == page.getTopicId()) {
				if (page.getDiscussion().length() == 0) {
					return "<FONT COLOR='RED'>No information available.</FONT>";
				}
				// A leading "<h2>Discussion</h2>" heading, 19 characters in any letter case, is
				// removed only when text follows it.
				if (page.getDiscussion().length() > 19 ) {
					if (page.getDiscussion().substring(0,19).equalsIgnoreCase("<h2>Discussion</h2>"))
						return page.getDiscussion().substring(19);
				}
				return page.getDiscussion();
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as getPageBody, for the topic's other text and without heading removal.
	 */
	public static String getPageSummary(int pageId) {		
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();	
		for (Topic page : pages) {
			if (pageId == page.getTopicId()) {
				if (page.getOther().length() == 0) {
					return "<FONT COLOR='RED'>No information available.</FONT>";
				}
				return page.getOther();
			}
		}
		return null;
	}
	
	
	
	/**
	 * Like searchEntries with the saved search's criteria, but first drops any entry whose
	 * normalized title equals one of the saved tags. Normalization matches findEntriesByName, so a
	 * tag "ColonCancerScreening" excludes the title "Colon Cancer: Screening".
	 */
	public static List searchWithCriteria(SavedSearch search, String grade) {
        ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<Entry> entries = repository.getSpecificRecommendations();
        
        List result = new ArrayList();
        boolean exclude = false;
        
        for (Entry e : entries) {
            Recommendation r = getRule(e.getEntryId());
            // Reset for each entry so one exclusion does not carry over to the next entry.
            exclude = false;
            if (search.getTags() != null && search.getTags().size() > 0) {
	        	String t = e.getTitle();
	    		t = t.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
	    		// strip spaces
	    		t = t.replace(" ", "");
	    		// strip commas
	    		t = t.replace(",", "");
	    		// strip colons
	    		t = t.replace(":", "");
	    		// strip dashes
	    		t = t.replace("-", "");
	
	    		for (Iterator iterator = search.getTags ().iterator (); iterator.hasNext (); ) {
	    			String name = (String) iterator.next ();
	    			if (t.equals(name)) 
	    				exclude = true;
	    		}
            }
    		
    		if (exclude == false && matchesProfile(search.getCriteria(), e, r)) {
				if (grade.equalsIgnoreCase(Grade.All.name())) {
					RecommendationSummary item = new RecommendationSummary(e, r);
					result.add(item);
				} else if (grade.equalsIgnoreCase(e.getGrade())) {
					RecommendationSummary item = new RecommendationSummary(e, r);
					result.add(item);
				}
        	}
        } 
        Collections.sort(result);
		
        return result;
	}


	/**
	 * First entry, in repository order, whose topic id equals pageId; null when none.
	 */
	private static Entry findEntryByPage(int pageId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Entry> entries = repository.getSpecificRecommendations();
		for (Entry entry : entries) {
			if (pageId == entry.getTopicId()) 
				return entry;
		}
		return null;		
	}

	/**
	 * Wraps findEntriesByName; any exception is logged and yields an empty list instead of
	 * propagating.
	 */
	public static List searchByName(String name) {
		List entries = null;
		try {
			entries = SearchUtil.findEntriesByName(name);
		} catch (Exception e) {
			Log.e("SearchUtil", e.getMessage());
		}
		List result = new ArrayList();
		
		if (entries != null && entries.size() > 0) {
			for (Iterator iterator = entries.iterator (); iterator.hasNext (); ) {
				Entry data = (Entry) iterator.next ();
				RecommendationSummary d = new RecommendationSummary(data, getRule(data.getEntryId ()));
				result.add(d);
			}
		}
		
		return result;
	}
	
	/**
	 * Summary for the entry with this id, paired with its rule; null when the entry is missing or
	 * the lookup throws.
	 */
	public static RecommendationSummary getResult(int entryId) {
		Entry entry = null;
		try {
			entry = SearchUtil.findEntry(entryId);
		} catch (Exception e) {
			Log.e("SearchUtil", e.getMessage());
		}
		if (entry != null) {
			return new RecommendationSummary(entry, getRule(entryId));
		}
		
		return null;
	}
	
	/**
	 * Rules come from the target population list; the first record with this entry id wins, null
	 * when none.
	 */
	public static Recommendation getRule(int entryId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Recommendation> entries = repository.getTargetPopulations();
		
		for (Recommendation record : entries) {
			if (entryId == record.getEntryId()) 
				return record;
		}
		return null;
	}
	

	/**
	 * Finds the first rule whose title equals text after both are normalized as in
	 * findEntriesByName, so tags, spaces, commas, colons and dashes are ignored but letter case is
	 * not.
	 */
	public static Recommendation findRuleByText(String text) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Recommendation> entries = repository.getTargetPopulations();
		
		String t1 = text;
		t1 = t1.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
		// strip spaces
		t1 = t1.replace(" ", "");
		// strip commas
		t1 = t1.replace(",", "");
		// strip colons
		t1 = t1.replace(":", "");
		// strip dashes
		t1 = t1.replace("-", "");
		
		for (Recommendation rule : entries) {
			String t2 = rule.getTitle();
			t2 = t2.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
			// strip spaces
			t2 = t2.replace(" ", "");
			// strip commas
			t2 = t2.replace(",", "");
			// strip colons
			t2 = t2.replace(":", "");
			// strip dashes
			t2 = t2.replace("-", "");
			if (t1.equals(t2)) 
				return rule;
		}
		
		return null;
	}
	
	/**
	 * Title of the first tool with this id, or null when none; getGroupDescription returns "" in
	 * that case instead.
	 */
	public static String getGroupName(int groupId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Tool> groups = repository.getTools();
		for (Tool g : groups) {
			if (groupId == g.getId()) 
				return g.getTitle();
		}
		return null;
	}

	public static String getGroupDescription(int groupId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Tool> groups = repository.getTools();
		if (groups == null)
			return "";
		for (Tool g : groups) {
			if (groupId == g.getId()) 
				return g.getText();
		}
		return "";
	}

	/**
	 * Full tool record by id, or null when none.
	 */
	private static Tool findGroup(int groupId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Tool> groups = repository.getTools();
		for (Tool g : groups) {
			if (groupId == g.getId()) 
				return g;
		}
		return null;
	}

	/**
	 * Sorted copy of the value list; the repository list keeps its own order.
	 */
	public static List getNames() {
		List result = new ArrayList();
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<String> names = repository.getValueList();
		for (String s : names) {
			result.add(s);
		}
		Collections.sort(result);
		return result;		
	}
	
	/**
	 * Topics are checked in order, alias first and then name, so the first topic matching either
	 * one wins. Both comparisons are exact and case-sensitive.
	 */
	public static Topic findPage(String pageName, String subtitle) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();

		for (Topic page : pages) {
			if (subtitle.equals(page.getUspstfAlias())) 
				return page;
			if (pageName.equals(page.getTopicName()))
				return page;
		}
		return null;
	}

    
    
    /**
     * Returns the topic id of the entry with this id, or -1 when the entry list is null or has no
     * such entry; callers such as isEntryTopicNewerThanDataDate test -1 as not found.
     */
    public static int getEntryPageId(int entryId) {
    	ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
    	List<Entry> entries = repository.getSpecificRecommendations();
    	if (entries == null)
    		return -1;
    	for (Entry entry : entries) {
    		if (entryId == entry.getEntryId())
    			return entry.getTopicId();
    	}
    	return -1;
    }
    /**
     * Topic ids linked to this tool, in link-table order; a repeated link gives a repeated id.
     */
    private static List getToolTopicIds(int toolId) {
    	ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<GroupLink> entries = repository.getTopicTools();
        
        List result = new ArrayList();
        for (GroupLink entry : entries) {
        	if (toolId == entry.getToolId()) {
        		result.add(entry.getTopicId());
        	}
        }
        return result;
    }
	/**
	 * The loop does not stop at a match, so when several topics share the id the last one is used;
	 * null when none. Only id, name and type name are copied.
	 */
	public static TopicSummary getPageResult(int pageId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();
		TopicSummary result = null;
		for (Topic page : pages) {
			if (pageId == page.getTopicId()) {
				result = new TopicSummary();
				result.setTopicId(page.getTopicId());
				result.setTopicName(page.getTopicName());
				result.setTopicTypeName(page.getTopicTypeName());
			}
		}
		return result;
	}
	/**
	 * Name of the first topic with this id, or "" when there is none or the topic list is null or
	 * empty.
	 */
	public static String getPageName(int topicId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();
		if (pages == null || pages.size() == 0)
			return "";
		for (Topic page : pages) {
			if (page.getTopicId() == topicId) 
				return page.getTopicName();
		}
		return "";
	}
	public static String findTopic(int topicId) {
		return getPageName(topicId);
	}
	/**
	 * The page id (alias) of the topic with this name, or "" when none matches.
	 */
	public static String pageIdForTopic(String topicName) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();
		for (Topic page : pages) {
			if (page.getTopicName().equals(topicName))
				return page.getUspstfAlias();
		}
		return "";
	}
	/**
	 * Alias of the first topic with this id, or "" when none matches.
	 */
	public static String getPageSubtitle(int topicId) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Topic> pages = repository.getTopics();
		List result = new ArrayList();
		for (Topic page : pages) {
			if (page.getTopicId() == topicId) 
				return page.getUspstfAlias();
		}
		return "";
	}

	/**
	 * Returns every entry whose tag-stripped, trimmed title equals text stripped and trimmed the
	 * same way; letter case and inner spacing must match exactly.
	 */
	public static List findEntriesExact(String text) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<Entry> entries = repository.getSpecificRecommendations();
		
		List result = new ArrayList();
		String stripped = text.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
		for (Iterator iterator = entries.iterator (); iterator.hasNext (); ) {
                Entry entry = (Entry) iterator.next ();
                String p = entry.getTitle();
              	p = p.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
        		if (p.trim().compareTo((stripped.trim()))==0) 
                    result.add(entry);
		}
		return result;
	}

	/**
	 * False when the entry has no known topic; otherwise defers to the topic's publication date
	 * check.
	 */
	public static Boolean isEntryTopicNewerThanDataDate(int entryId) {
		int pageId = getEntryPageId(entryId);
		if (pageId == -1)
			return false;
		return isTopicNewerThanDataDate(pageId);
	}

	public static Boolean isTopicNewerThanDataDate(int topicId) {

		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<Topic> pages = repository.getTopics();
        
        // False when the topic is missing or its publication date is empty.
        for (Topic page : pages) {
        	if (topicId == page.getTopicId()) {	
        		if (page.getPubDate().length() > 0) {
        			// This is a string comparison, so it orders dates only if getPubDate() and
        			// AppConstants.dataDate share one fixed-width, most-significant-first format.
        			// An equal date is not newer.
        			if (page.getPubDate().compareTo(AppConstants.dataDate) > 0) {
        				return true;
        			}
        			else
        				return false;
        		}
        		else return false;
        	}        		
        }
        
        return false;
	}
	
    /**
     * Returns false as soon as one test excludes the rule, so the checks run in order: age, sex
     * and pregnancy, BMI, then risk answers. A blank profile field skips its test, except age,
     * which must always parse as an integer.
     */
    private static boolean matchesProfile(SearchCriteria criteria, Entry e, Recommendation r) {
    	
    	boolean match = false;
    	// Integer.parseInt throws NumberFormatException for a blank or non-numeric age; a negative
    	// age skips the age test entirely.
    	int age = Integer.parseInt(criteria.getAge());

    	if (age >= 0) {
	        // The same age value is tried against the year range, then the lower and upper limits, and a
	        // range with a negative bound is ignored. Example: age 30 with years 18..75 matches.
	        // When both ranges are unset, every rule is dropped for a non-negative age.
	        if (r.getMinAge () >= 0 && r.getMaxAge () >= 0) {
	        	if (age >= r.getMinAge ()  && age <= r.getMaxAge ())
	        		match = true;
	        }
	        if (match == false && r.getLowerLimit() >= 0 && r.getUpperLimit() >= 0) {
	        	if (age >= r.getLowerLimit() && age <= r.getUpperLimit())
	        		match = true;
	        }
	        if (match == false)
	        	return false;
    	}
    	
    	String sex = criteria.getSex();
    	// The patient's sex, "Male" or "Female", is compared with the rule's sex. A blank
    	// rule sex applies to both.
    	if (sex != null && sex.length() > 0 && r.getSex().length() > 0) {
	        if (sex.trim().equalsIgnoreCase("Male") && r.getSex().trim().equalsIgnoreCase("Female")) 
	        	return false;
	        if (sex.trim().equalsIgnoreCase("Female")) {
	        	if (r.getSex().trim().equalsIgnoreCase("Male"))
	        		return false;
	        	// A female who answered "NO" to pregnancy drops rules whose risk name contains
	        	// "Pregnant" or "pregnant".
	        	if (criteria.getPregnant() != null && criteria.getPregnant().length() > 0) {
	        		if (criteria.getPregnant().equalsIgnoreCase("NO")) {
	        			int i = r.getRiskName().indexOf("Pregnant");
	        			if (r.getRiskName().indexOf("Pregnant") >= 0 || r.getRiskName().indexOf("pregnant") >= 0)
	            			return false;
	        		}
	        	}
	        }
    	}

    	String bmi = criteria.getBmi();
    	// The BMI bands are below 18.5, 18.5 to under 25, 25 to under 30, and 30 or more; each
    	// band drops rules tagged with the listed category codes. Example: BMI "27" falls in the
    	// third band and drops rules coded UW or OB, keeping O, N and any other code.
    	// Float.parseFloat throws NumberFormatException on non-numeric text.
    	if (bmi != null && bmi.length() > 0) {
        	Float value = Float.parseFloat(bmi);
        	
        	if (value < (float)18.5) {
        		String note = r.getBmiCategory();
	        	if (note.equals("N") || note.equals("O") || note.equals("OB")) 
	        		return false;
        	}
        	else if (value < 25) {
        		String note = r.getBmiCategory();
	        	if (note.equals("UW") || note.equals("O") || note.equals("OB")) 
	        		return false;
        	}
        	else if (value < 30) {
        		String note = r.getBmiCategory();
	        	if (note.equals("UW") ||  note.equals("OB")) 
	        		return false;
        	}
        	else {
        		String note = r.getBmiCategory();
	        	if (note.equals("UW")) 
        			return false;
        	}
    	}
    		
   		// done counts the rule's risk factors that the profile explicitly answered no to; a rule
   		// with no risk ids always passes.
   		int done = 0;
   		
   		if (r.riskIds.size() == 0)
   			return true;
   		
   		for (int i=0; i < r.riskIds.size(); i++) {
            int id = r.riskIds.get(i);
            if (r.riskIds.get(i) == ContentRepository.pregnantId) {
            	// A non-null pregnancy code takes precedence: only "2" counts as no, and the
            	// pregnant answer is then not consulted.
            	if (criteria.getPregnancyCode () != null) {
                	if (criteria.getPregnancyCode ().equals("2")) {
                    	done++;
                	}
            	}
            	else if (criteria.getPregnant () != null) {
                	if (criteria.getPregnant ().equalsIgnoreCase("NO")) {
                    	done++;
                	}
            	}
            }
            else if (r.riskIds.get(i) == ContentRepository.tobaccoId) {
       	    	if (criteria.getTobacco () != null && criteria.getTobacco ().length() > 0) {
                    if (criteria.getTobacco ().equalsIgnoreCase("NO")) {
                    	done++;
                    }
           	    }
            }
            else if (r.riskIds.get(i) == ContentRepository.sexuallyActiveId) {
       	    	if (criteria.getSexuallyActive () != null && criteria.getSexuallyActive ().length() > 0) {
                    if (criteria.getSexuallyActive ().equalsIgnoreCase("NO")) {
                    	done++;
                    }
           	    }
            }
   		}
   		
   		// The rule is dropped only when every one of its risk ids was answered no. Example: risk
   		// ids [tobaccoId] with tobacco "NO" give done 1 of 1 and return false; an id other than
   		// the three handled never counts, so such a rule always passes this step.
   		if (done == r.riskIds.size())
   			return false;
   		else 
   			return true;
    }

	/**
	 * Returns TopicSummary items for the summary records' topics. An empty filter keeps every
	 * topic found; otherwise a topic is kept when its name or one of its pipe-separated keywords
	 * contains filter ignoring case, and its description is set to the topic's alias.
	 */
	public static List searchPageResults(String filter) {
        ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<InfoItem> items = repository.getSummaries();
        if (items == null || items.size() == 0)
        	return new ArrayList();
        
        List result = new ArrayList();
        
        if (filter.length() == 0) {
        	for (InfoItem item : items) {
        		TopicSummary t = getPageResult(item.getTopicId());
        		if (t != null)
        			result.add(t);
        	} 
        }
        else {
            for (InfoItem item : items) {
            	String n = getPageName(item.getTopicId());
				String s = getPageSubtitle(item.getTopicId());
				// match keeps the keyword scan from adding a topic that its name already added.
				boolean match = false;
                if (n.toLowerCase(Locale.US).indexOf(filter.toLowerCase(Locale.US)) >= 0) {
                	TopicSummary t = getPageResult(item.getTopicId());
                	if (t != null) {
                		t.setDescription(s);
                		result.add(t);
                		match = true;
                	}
                }
                if (!match) {
                	Topic page = getPage(item.getTopicId());
                	String p = page.getKeywords();
    		        if (p.length() > 0) {
    			    	if (!p.toLowerCase().equals("null")) {
    				        String[] array = p.split("\\|"); 
    			        	for (String m : array) {
    			        		if (m.toLowerCase(Locale.US).indexOf(filter.toLowerCase(Locale.US)) >= 0) {
    			        			TopicSummary t = getPageResult(item.getTopicId());
    			        			if (t != null) {
    			        				t.setDescription(s);
    				        			result.add(t);
    				        			break;
    			        			}
    			        		}
    			        	}
    			    	}
    		        }
                }
        	}
        }
        
		Collections.sort(result);
        
        return result;
	}

	/**
	 * First picks topic ids whose type name passes containsIgnoreCase against the category slug,
	 * then keeps the summary records for those topics, grouped in topic-list order. It applies the
	 * same name and keyword test as searchPageResults, and an empty filter keeps them all since
	 * indexOf("") is 0.
	 */
	public static List searchByQuery(String filter, ServiceCategory category) {
		ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
		List<InfoItem> items = repository.getSummaries();
		if (items == null || items.size() == 0)
			return new ArrayList();
		
		List<Topic> pages = repository.getTopics();
		List<Integer> ii = new ArrayList<Integer>();
		for (Topic page : pages) {
			if (containsIgnoreCase (page.getTopicTypeName(), category.getSlug())) {
				ii.add(page.getTopicId());
			}
		}
		
		List<InfoItem> info = new ArrayList<InfoItem>();
		
		for (Integer i : ii) {
			for (InfoItem r : items) {
				if (i.intValue() == r.getTopicId())
					info.add(r);
			}
		}

        List result = new ArrayList();

        for (InfoItem item : info) {
        	String n = getPageName(item.getTopicId());
			String s = getPageSubtitle(item.getTopicId());
			boolean match = false;
            if (n.toLowerCase(Locale.US).indexOf(filter.toLowerCase(Locale.US)) >= 0) {
            	TopicSummary t = getPageResult(item.getTopicId());
            	if (t != null) {
            		t.setDescription(s);
            		result.add(t);
            		match = true;
            	}
            }
            if (!match) {
            	Topic page = getPage(item.getTopicId());
            	String p = page.getKeywords();
		        if (p.length() > 0) {
			    	if (!p.toLowerCase().equals("null")) {
				        String[] array = p.split("\\|"); 
			        	for (String m : array) {
			        		if (m.toLowerCase(Locale.US).indexOf(filter.toLowerCase(Locale.US)) >= 0) {
			        			TopicSummary t = getPageResult(item.getTopicId());
			        			if (t != null) {
			        				t.setDescription(s);
				        			result.add(t);
				        			break;
			        			}
			        		}
			        	}
			    	}
		        }
            }
    	}

        Collections.sort(result);

        return result;
	}
	
	
	/**
	 * Same title-or-keyword test as the All case of filterEntriesByCategory, with no grade gate:
	 * each entry is added once, by title match first, otherwise by its first matching keyword.
	 */
	public static List searchPageNames(String filter) {
		List result = new ArrayList();
        ContentRepository repository = ContentRepository.getInstance (App.appContext.getFilesDir ().getAbsolutePath ());
        List<InfoItem> entries = repository.getEntries();
        
        if (entries == null)
        	return result;
              
        for (InfoItem entry : entries) {
            int pageId = getEntryPageId(entry.getEntryId());
            // The title comes from the entry's rule and is stripped with a simpler tag pattern
            // than the one findEntriesByName uses.
            String t = getRule(entry.getEntryId ()).getTitle();
            t = t.replaceAll("\\<[^>]*>","");
            if (t.toLowerCase(Locale.US).indexOf(filter.toLowerCase(Locale.US)) >= 0) {
            		RecommendationSummary res = getResult(entry.getEntryId());
            		result.add(res);
            }
            else {
            	Topic page = getPage(pageId);
            	String p = page.getKeywords();
    	        if (p.length() > 0) {
    		    	if (!p.toLowerCase().equals("null")) {
    			        String[] array = p.split("\\|"); 
    		        	for (String m : array) {
    		        		if (m.toLowerCase(Locale.US).indexOf(filter.toLowerCase(Locale.US)) >= 0) {
    		        			RecommendationSummary res = getResult(entry.getEntryId());
    		        			result.add(res);
    		        			break;
    		        		}
    		        	}
    		    	}
    	        }
            }
        }
        Collections.sort(result);
		
        return result;
	}
	
}
