/*
 * Builds and draws a read-only list of one hockey team's player statistics, split into two tabs:
 * scoring and goalie. updateAvailableItems reads a single cached item whose parsed content is a
 * HockeyTeam. It sorts each player's StatGroups into one of two buckets by key, orders them with
 * StatsComparator, and puts two header rows before each run of equal keys. It then fills mItems
 * with a date-selector row followed by the selected bucket. getView turns StatGroups into stat
 * rows and header ListActionItems into header layouts, and passes every other row to the
 * superclass.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.hockey.HockeyContentParser;
import com.handmark.mpp.data.sports.hockey.HockeyPlayer;
import com.handmark.mpp.data.sports.hockey.HockeyTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HockeyStatsPlayerAdapter extends SportsAdapter {
	private static final String TAG = "HockeyStatsPlayerAdapter";
	
	/**
	 * Each time an adapter is built, a HockeyContentParser is registered with the shared factory
	 * under the "sports-icehockey-stats-player" key.
	 */
	public HockeyStatsPlayerAdapter(String bookmarkId, BaseAdapter parent,
            int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId, 0);
		
		ContentParserFactory.getInstance().registerParser("sports-icehockey-stats-player", new HockeyContentParser());
	}
	
	// StatGroup headers
	private static final String ACTION_SCORING_TOTALS_HDR = "ActionScoringTotalsHeader";
	private static final String ACTION_SCORING_POWER_PLAYS_HDR = "ActionScoringPowerPlaysHeader";
	private static final String ACTION_SCORING_GOALS_HDR = "ActionScoringGoalsHeader";
	private static final String ACTION_SCORING_GAME_PLAY_HDR = "ActionScoringGamePlayHeader";
	private static final String ACTION_SCORING_PENALTIES_HDR = "ActionScoringPenaltiesHeader";
	/**
	 * The goalie header ids work like the scoring ones above. Each value is the Id of a
	 * ListActionItem that updateAvailableItems inserts, and getView matches that Id to choose a
	 * header layout.
	 */
	private static final String ACTION_GOALIE_TOTALS_HDR = "ActionGoalieTotalsHeader";
	private static final String ACTION_GOALIE_RECORD_HDR = "ActionGoalieRecordHeader";
	private static final String ACTION_GOALIE_SCORING_HDR = "ActionGoalieScoringHeader";
	private static final String ACTION_GOALIE_SAVES_HDR = "ActionGoalieSavesHeader";
   
	/**
	 * Every row reports the same view type, so a recycled convertView may come from any kind of
	 * row. That is why getView and getStatGroupLayoutView check the root id of convertView before
	 * reusing it.
	 */
	@Override
	public int getItemViewType(int position) {		
		return 24;
	}
	
	/**
	 * No row in this list can be selected or clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Rebuilds the buckets and the visible items from scratch on every call, and keeps the tab
	 * that was selected before when it still exists.
	 */
	@Override
    public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
        BaseItem story = null;
       
        // mDatePosition is reset to -1 below, so the selected tab is saved here first and restored
        // after the buckets are rebuilt.
        int saveDatePosition = mDatePosition;
       
        if (mBuckets != null) {
            mBuckets.clear();
        }
        mBuckets = new ArrayList<DateBucket>();
       
        mDatePosition = -1;
        mFirstContentItemIndex = 0;
        mContentItemCount = 0;
               
        mDateSelector = 0;
        
        mItems.clear();
        
        Context context = Configuration.getApplicationContext();
        // The order of the buckets fixes their indexes. The switch below writes scoring groups to
        // index 0 and goalie groups to index 1.
        mBuckets.add(new DateBucket(context.getString(R.string.tabScoring), "scoring"));
        mBuckets.add(new DateBucket(context.getString(R.string.tabGoalie), "goalie"));
        
        Diagnostics.d(TAG, "update Available items:" + mBookmarkId);
        
        // collect all of the stats into their buckets
        if (mItemsCache != null) {
            ArrayList<BaseItem> items = mItemsCache.getItems();
            // Team data is read only when the cache holds exactly one item. With zero or several
            // items, story stays null and both buckets stay empty.
            if (items.size() == 1) {
                story = items.get(0);
            }
			
            if (story != null && story.getParsedContent() instanceof HockeyTeam) {
            	HockeyTeam team = (HockeyTeam)story.getParsedContent();
            
            	final int count = team.getPlayersCount();
			
            	for(int i = 0 ; i < count; i++) {
            		// Players are walked by their position in the team. A null player is skipped,
            		// and each of its stat groups goes into a bucket on its own, so one player can
            		// appear in several sections.
            		HockeyPlayer player = (HockeyPlayer) team.getPlayerByPosition(i);                 
					if (player != null) {
						int groupcount = player.getStatGroupCount();
						for(int s = 0; s < groupcount; s++) {
							Player.StatGroup group = player.getStatGroup(s);
							
							// Keys 1 to 5 go to the scoring tab and keys 6 to 9 go to the goalie
							// tab.
							switch(group.key) {
							case 1 : // total scoring
							case 2 : // ppl
							case 3 : // goals
							case 4 : // game play
							case 5 : // penalties
								mBuckets.get(0).Items.add(group);
								break;
							case 6 : // goalie totals
							case 7 : // goalie record
							case 8 : // goalie scoring
							case 9 : // goalie saves	
								mBuckets.get(1).Items.add(group);
								break;
							// A group with any other key goes into no bucket and is never
							// displayed.
							default : 
								break;
							
							}
						}
					}					
            	}
            }
        } 
        
        // now run through and add headers for each section, and sort by activity
        for (DateBucket bucket : mBuckets) {
   		   // Holds the key of the last section that got headers. -1 matches no key, so the first
   		   // group always gets headers.
   		   int curStatGroup = -1;
   		   
   		   // Sorting must happen before the headers are inserted. StatsComparator casts both
   		   // arguments to StatGroup and would fail on a ListActionItem. Sorting also puts equal
   		   // keys next to each other, so each key gets one set of headers.
   		   Collections.sort(bucket.Items, new StatsComparator());
   		   
   		   for(int i = 0; i < bucket.Items.size(); i++) {      
               Object item = bucket.Items.get(i);
               
               if (item instanceof Player.StatGroup) {
                  Player.StatGroup statgroup = (Player.StatGroup)item;
                  // Headers are added only where the key changes. For example, a bucket of [g1a,
                  // g1b, g2] becomes [groupHdr, hdr1, g1a, g1b, groupHdr, hdr2, g2].
                  if (statgroup.key != curStatGroup) {
                	  String strHeader = "";
                	  String strGroupHeader = "";
                	  
                	  switch(statgroup.key) {
            		  case 1:
            			  strHeader = ACTION_SCORING_TOTALS_HDR;
            			  strGroupHeader = context.getString(R.string.headerTotals);
            			  break;
            		  case 2:
           				  strHeader = ACTION_SCORING_POWER_PLAYS_HDR;
           				  strGroupHeader = context.getString(R.string.headerPowerPlays);
           				  break;
            		  case 3:
             			  strHeader = ACTION_SCORING_GOALS_HDR;
             			  strGroupHeader = context.getString(R.string.headerGoals);
             			  break;
            		  case 4:
              			  strHeader = ACTION_SCORING_GAME_PLAY_HDR;
              			  strGroupHeader = context.getString(R.string.headerGamePlay);
              			  break;
            		  case 5:
               			  strHeader = ACTION_SCORING_PENALTIES_HDR;
               			  strGroupHeader = context.getString(R.string.headerPenalties);
               			  break;
            		  case 6:
            			  strHeader = ACTION_GOALIE_TOTALS_HDR;
            			  strGroupHeader = context.getString(R.string.headerTotals);
            			  break;
            		  case 7:
           				  strHeader = ACTION_GOALIE_RECORD_HDR;
           				  strGroupHeader = context.getString(R.string.headerRecord);
           				  break;
            		  case 8:
           				  strHeader = ACTION_GOALIE_SCORING_HDR;
           				  strGroupHeader = context.getString(R.string.headerScoring);
           				  break;
            		  case 9:
           				  strHeader = ACTION_GOALIE_SAVES_HDR;
           				  strGroupHeader = context.getString(R.string.headerSaves);
           				  break;
            		  default: 
                	  }
                	  if (strGroupHeader.length() > 0) {
                	      // Each add inserts at i and then moves i forward, so the current
                	      // StatGroup moves to the right but i still points at it. After both
                	      // inserts and the loop's own i++, the loop continues past this group and
                	      // does not visit it again.
                	      bucket.Items.add(i++, new ListActionItem("", "ActionGroupHeader", strGroupHeader, -1));
                	  }
                	  if (strHeader.length() > 0) {
                	      bucket.Items.add(i++, new ListActionItem("", strHeader, "", -1));
                	  }
                	  
                	  curStatGroup = statgroup.key;
                  }
               }
   		   }
        }
        
        // The saved tab is restored only while it is inside the new bucket list. There are two
        // buckets, so only 0 or 1 can be restored.
        if (saveDatePosition != -1 && saveDatePosition < mBuckets.size()) {
            mDatePosition = saveDatePosition;
        }
        // With no tab chosen before, the scoring bucket (index 0) is shown.
        if (mDatePosition == -1) {
            mDatePosition = 0;
        } 
                 
        // Add DateSelector item
        mItems.add(new ListActionItem(mBookmarkId, "ActionDateSelector", "", -1));
        
        // Only the selected bucket is shown. Switching tabs means changing mDatePosition and
        // calling this method again.
        mItems.addAll(mBuckets.get(mDatePosition).Items);
               
        Diagnostics.d(TAG, "update Available items:" + mItems.size());        
        // mContentItemCount includes the date-selector row.
        mContentItemCount = mItems.size();
        // A size of 1 means only the date selector is present, so neither tab has any stats.
        if (mItems.size() == 1) {
           onEmptyBookmarkItem();        
        }
    }

   /**
    * Draws one of three row kinds. A StatGroup gets a per-key stat layout. A header ListActionItem
    * gets a header layout. Any row still without a view, such as the group header or the date
    * selector, is drawn by the superclass.
    */
   @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       Context context  = parent.getContext();
       View newView = null;
           
       // Retrieve the item
       Object item = getItem(position);
       
       if (item == null) {
          Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
       } 
      
       // The row layout is chosen by the group's key. The player name goes into player_name, and
       // up to six stat values go into columns stat_col2 to stat_col7.
       if ( item instanceof Player.StatGroup) {
    	   Player.StatGroup statgroup =  (Player.StatGroup)item;
    	   newView = getStatGroupLayoutView(statgroup, convertView, parent);
    	   
    	   TextView tView = (TextView)newView.findViewById(R.id.player_name);
    	   tView.setText(statgroup.getPlayerName());
    	   
    	   // need to set the layout information
    	   for(int i = 0; i < 6; i++) {
    		   String value = "";
    		   
    		   // When a group has fewer than six stats, the extra columns are set to an empty
    		   // string. This clears any text left over from a recycled view.
    		   if (i < statgroup.stats.size())
    			   value = statgroup.stats.get(i).value;
    		   
    		   int id = 0;
    		   switch(i) {
    		   case 0: id = R.id.stat_col2; break;
    		   case 1: id = R.id.stat_col3; break;
    		   case 2: id = R.id.stat_col4; break;
    		   case 3: id = R.id.stat_col5; break;
    		   case 4: id = R.id.stat_col6; break;
    		   case 5: id = R.id.stat_col7; break;
    		   default: break;
    		   }
    		   
    		   // A layout may define fewer than six columns. The null check skips any column that
    		   // layout lacks.
    		   tView = (TextView)newView.findViewById(id);
    		   if (tView != null) {
    			   tView.setText(value);
    		   }
    	   }
       } else if (item instanceof ListActionItem) {
          ListActionItem aItem = (ListActionItem) item;  
          
          boolean bNewView = false;
          
          // convertView is reused only if its root id matches this header's layout. Otherwise the
          // header layout is inflated again.
          if (aItem.Id.equals(ACTION_SCORING_TOTALS_HDR)) {
             if (convertView != null && convertView.getId() == R.id.scoring_totals_stats_layout) {
                 newView = convertView;
             } else {
                 LayoutInflater li = LayoutInflater.from(context);
                 newView = li.inflate(R.layout.hockey_ps_scoring_totals_header, null);
                 bNewView = true;
             }
          } else if (aItem.Id.equals(ACTION_SCORING_POWER_PLAYS_HDR)) {
              if (convertView != null && convertView.getId() == R.id.scoring_power_plays_stats_layout) {
                  newView = convertView;
              } else {
                  LayoutInflater li = LayoutInflater.from(context);
                  newView = li.inflate(R.layout.hockey_ps_scoring_power_plays_header, null);
                  bNewView = true;
              }
          } else if (aItem.Id.equals(ACTION_SCORING_GOALS_HDR)) {
        	  if (convertView != null && convertView.getId() == R.id.scoring_goals_stats_layout) {
        		  newView = convertView;
        	  } else {
        		  LayoutInflater li = LayoutInflater.from(context);
        		  newView = li.inflate(R.layout.hockey_ps_scoring_goals_header, null);
        		  bNewView = true;
        	  }
          } else if (aItem.Id.equals(ACTION_SCORING_GAME_PLAY_HDR)) {
        	  if (convertView != null && convertView.getId() == R.id.scoring_game_play_stats_layout) {
        		  newView = convertView;
        	  } else {
        		  LayoutInflater li = LayoutInflater.from(context);
        		  newView = li.inflate(R.layout.hockey_ps_scoring_game_play_header, null);
        		  bNewView = true;
        	  }
          } else if (aItem.Id.equals(ACTION_SCORING_PENALTIES_HDR)) {
        	  if (convertView != null && convertView.getId() == R.id.scoring_penalties_stats_layout) {
        		  newView = convertView;
        	  } else {
        		  LayoutInflater li = LayoutInflater.from(context);
        		  newView = li.inflate(R.layout.hockey_ps_scoring_penalties_header, null);
        		  bNewView = true;
        	  }
          } else if (aItem.Id.equals(ACTION_GOALIE_TOTALS_HDR)) {
              if (convertView != null && convertView.getId() == R.id.goalie_totals_stats_layout) {
                  newView = convertView;
              } else {
                  LayoutInflater li = LayoutInflater.from(context);
                  newView = li.inflate(R.layout.hockey_ps_goalie_totals_header, null);
                  bNewView = true;
              }
           } else if (aItem.Id.equals(ACTION_GOALIE_RECORD_HDR)) {
               if (convertView != null && convertView.getId() == R.id.goalie_record_stats_layout) {
                   newView = convertView;
               } else {
                   LayoutInflater li = LayoutInflater.from(context);
                   newView = li.inflate(R.layout.hockey_ps_goalie_record_header, null);
                   bNewView = true;
               }
            } else if (aItem.Id.equals(ACTION_GOALIE_SCORING_HDR)) {
                if (convertView != null && convertView.getId() == R.id.goalie_scoring_stats_layout) {
                    newView = convertView;
                } else {
                    LayoutInflater li = LayoutInflater.from(context);
                    newView = li.inflate(R.layout.hockey_ps_goalie_scoring_header, null);
                    bNewView = true;
                }
            } else if (aItem.Id.equals(ACTION_GOALIE_SAVES_HDR)) {
                if (convertView != null && convertView.getId() == R.id.goalie_saves_stats_layout) {
                    newView = convertView;
                } else {
                    LayoutInflater li = LayoutInflater.from(context);
                    newView = li.inflate(R.layout.hockey_ps_goalie_saves_header, null);
                    bNewView = true;
                }
            } 
          // Only newly inflated header views get the translucent section background (alpha 80 out
          // of 255). A reused view already has it from when it was first inflated.
          if (bNewView) {
              ColorDrawable bkDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_sport_section_background));
              bkDrawable.setAlpha(80);
              newView.setBackgroundDrawable(bkDrawable);
          }
       } 
       
       // Rows that matched none of the cases above fall through to the superclass view.
       if (newView == null) {
          newView = super.getView(position, convertView, parent);
       }
       return newView;
    }
    
   /**
    * Maps a group key to its row layout and to the root id that layout is expected to carry.
    * Returns convertView when the ids match, and otherwise inflates the layout.
    */
   View getStatGroupLayoutView(Player.StatGroup statgroup, View convertView, ViewGroup parent) {
       View newView = null;
       int layoutid = 0;
       int viewid = 0;
       
	   switch(statgroup.key) {
	   case 1 : // total scoring
		   layoutid = R.layout.hockey_ps_scoring_totals_item;
		   viewid = R.id.player_stats_layout_scoring_totals;
		   break;
	   case 2 : // ppl
		   layoutid = R.layout.hockey_ps_scoring_power_plays_item;
		   viewid = R.id.player_stats_layout_scoring_power_plays;
		   break;
	   case 3 : // goals
		   layoutid = R.layout.hockey_ps_scoring_goals_item;
		   viewid = R.id.player_stats_layout_scoring_goals;
		   break;
	   case 4 : // game play
		   layoutid = R.layout.hockey_ps_scoring_game_play_item;
		   viewid = R.id.player_stats_layout_scoring_game_play;
		   break;
	   case 5 : // penalties
		   layoutid = R.layout.hockey_ps_scoring_penalties_item;
		   viewid = R.id.player_stats_layout_scoring_penalties;
		   break;
	   case 6 : // goalie totals
		   layoutid = R.layout.hockey_ps_goalie_totals_item;
		   viewid = R.id.player_stats_layout_goalie_totals;
		   break;
	   case 7 : // goalie record
		   layoutid = R.layout.hockey_ps_goalie_record_item;
		   viewid = R.id.player_stats_layout_goalie_record;
		   break;
	   case 8 : // goalie scoring
		   layoutid = R.layout.hockey_ps_goalie_scoring_item;
		   viewid = R.id.player_stats_layout_goalie_scoring;
		   break;
	   case 9 : // goalie saves	
		   layoutid = R.layout.hockey_ps_goalie_saves_item;
		   viewid = R.id.player_stats_layout_goalie_saves;
		   break;
	   default : 
	   
		   break;
	   }
       
       // Re-use an existing view, if one was supplied
       if (convertView != null && convertView.getId() == viewid) {
           newView = convertView;
       } else {
         // For a key outside 1 to 9, layoutid stays 0, so nothing is inflated and null is returned
         // unless convertView matched.
         if (layoutid != 0) {
        	 newView = LayoutInflater.from(parent.getContext()).inflate(layoutid, null);
         }
       } 
       return newView;
   }
   
   /**
    * Orders StatGroups by ascending key. Within one key, groups are ordered by that key's lead
    * stat, largest value first.
    */
   class StatsComparator implements Comparator<Object> {
	   public int compare(Object obj1, Object obj2) {
		   Player.StatGroup stat1 = (Player.StatGroup)obj1;
		   Player.StatGroup stat2 = (Player.StatGroup)obj2;
		   
			// The key comparison comes first, so sections appear in key order: scoring totals
			// first, goalie saves last.
			if (stat1.key < stat2.key) {
				return -1;
			}
			else if (stat1.key > stat2.key) {
				return 1;
			}
			else {
				// equal, sort by the group's lead stat
				String strtot1, strtot2; strtot1 = strtot2 = "";
				
				// Totals compare the stat at index 5 and goals compare index 3. Every other key
				// compares index 0. This assumes each group has at least that many stats.
				if (stat1.key == 1) {    // totals
					strtot1 = stat1.stats.get(5).value;
					strtot2 = stat2.stats.get(5).value;
				} 
				else if (stat1.key == 2) {	// power plays                    
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 3) {
					strtot1 = stat1.stats.get(3).value;
					strtot2 = stat2.stats.get(3).value;
				}
				else if (stat1.key == 4) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 5) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 6) {// goalie totals
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 7) {// goalie record
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 8) {// goalie scoring
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 9) {// goalie saves	
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
			
				// and let's try to deal with strings as numbers					
				try {
				   // When both lead values parse as numbers, the larger value sorts first. For
				   // example, "12" comes before "9". Equal numbers, or a value that does not
				   // parse, fall through to the key-specific string rules below.
				   double tot1 = Double.parseDouble(strtot1);
				   double tot2 = Double.parseDouble(strtot2);
				
				   if (tot1 < tot2) {
					   return 1;
				   } else if (tot1 > tot2) {
					   return -1;
				   } 
				   // fall through to alpha
				} catch (Exception e) {
					
				}
				
				// 1-totals
				// 2-power plays
				// 3-goals
				// 4-game play
				// 5-penalties
				if (stat1.key == 1) {  
					// totals
					return (-strtot1.compareTo(strtot2));
				} else if (stat1.key == 4) {
					// game play:  sort by total time
					int sec1 = timeToSeconds(strtot1);
					int sec2 = timeToSeconds(strtot2);
					// Game-play time is ordered by seconds, longest first. A value like "18:30"
					// fails parseDouble above and reaches this point: 18*60 + 30 = 1110 seconds,
					// which sorts ahead of "15:05" = 905 seconds.
					if (sec1 < sec2) {
						return 1;
					} else if (sec1 > sec2) {
						return -1;
					} else {
						return 0;
					}
				} else {
					// For the remaining keys, ties and non-numeric values are ordered by the
					// group's alpha-sort string in ascending order.
					return (stat1.getAlphaSort().compareTo(stat2.getAlphaSort()));
				}
		   }
	   }
	 
	   /**
	    * Turns a "minutes:seconds" string into a number of seconds. A null value, or one without a
	    * colon, counts as 0.
	    */
	   private int timeToSeconds(String value) {
		   int seconds = 0;
		   if (value != null) {
			   if (value.contains(":")) {
				   String[] time = value.split(":");
				   // Only the first two fields are read. For "18:30:05", the third field is
				   // ignored and the result is 18*60 + 30 = 1110.
				   seconds = Integer.parseInt(time[0]) * 60;
				   seconds += Integer.parseInt(time[1]);
			   }
		   }		   
		   return seconds;
	   }
   }
   
}
