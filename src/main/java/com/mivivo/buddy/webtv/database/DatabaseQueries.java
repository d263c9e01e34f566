/*
 * Builds SQL text for tables named after each object class's simple name, runs it through
 * Global.database.select with that class's field list, and turns every returned row map into a
 * fresh object through importData. The channel queries share one filter: rows whose pin_protected
 * equals CATCHUP_CHANNELS are dropped, adult rows are dropped unless the caller allows them, and a
 * category id narrows by genre_id, with FAVORITE_CATEGORY switching to favorite_channel = '1' and
 * ALL_CATEGORIES adding nothing. getNextChannel first calls getLastChannel and getFirstChannel to
 * find the ends of that filtered list, then builds its own neighbour query. The joined VOD queries
 * keep only rows whose category has password 'False' in any letter case, and the delete and update
 * methods write through the same shared database.
 */
package com.mivivo.buddy.webtv.database;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.MenuObject;
import com.mivivo.buddy.webtv.database.objects.ServerObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODHitObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.database.objects.VodRecommendedObject;
import com.mivivo.buddy.webtv.database.objects.VodRelatedObject;
import com.mivivo.buddy.webtv.database.objects.VodTopRatedObject;
import com.mivivo.buddy.webtv.global.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseQueries {

	/**
	 * Sentinel category id that adds no genre filter; only getNextNineChannels, getRankNumber,
	 * getFirstChannel, getLastChannel and getNextChannel test for it.
	 */
	private static final int ALL_CATEGORIES = 0;
	private static String CATCHUP_CHANNELS = "'2'"; //otv_catchup = 2
	/**
	 * Sentinel category id that replaces the genre_id filter with favorite_channel = '1' in every
	 * channel query that takes a category.
	 */
	private static int FAVORITE_CATEGORY = 666;
	private static String ADULT_CHANNELS_VIDEOTYPE = "'2'"; //otv_adult_video_type = 2

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; callers add the surrounding quotes themselves. String.valueOf turns a null
	 * argument into the text null instead of throwing.
	 */
	private static String sqlLiteral(String value){
		return String.valueOf(value).replace("'", "''");
	}

	public static ArrayList<MenuObject> getAllMenuObjects (){

		// There is no where or order clause, so every menu row comes back in the order the
		// database returns it.
		String query =  "select * from "+ MenuObject.class.getSimpleName();
		
		// The column list comes from a throwaway instance's fieldsToArrayList, and each row map is
		// then copied into a new object; every read method below follows this pattern.
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new MenuObject().fieldsToArrayList());
		ArrayList<MenuObject> menu_list = new ArrayList<MenuObject>();
		
		for (HashMap<String, String> channel_data:result){
			MenuObject channel_object = new MenuObject();
			channel_object.importData(channel_data);
			menu_list.add(channel_object);
		}
		
		return menu_list;

	}

	public static ArrayList<TVChannelObject> getAllObjectChannels (boolean showadultchannel){

		// pin_protected serves as a type marker here: catch-up rows are always left out, and the
		// adult constant is tested against the same column. Both constants already carry their
		// quotes, so they are appended without extra quoting.
		String query =  "select * from "+ TVChannelObject.class.getSimpleName()+ " where pin_protected <> " + CATCHUP_CHANNELS;
		if(!showadultchannel){
			query += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE ;
		}
		// Ascending channel_number puts the list in numbering order.
		query+=" order by channel_number asc";
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new TVChannelObject().fieldsToArrayList());
		ArrayList<TVChannelObject> channels_list = new ArrayList<TVChannelObject>();
		
		for (HashMap<String, String> channel_data:result){
			TVChannelObject channel_object = new TVChannelObject();
			channel_object.importData(channel_data);
			channels_list.add(channel_object);
		}
		
		return channels_list;

	}

	/**
	 * This overload has no ALL_CATEGORIES branch, so any id other than FAVORITE_CATEGORY becomes a
	 * genre_id filter; passing 0 returns only channels whose genre_id is 0.
	 */
	public static ArrayList<TVChannelObject> getAllObjectChannels (int category_id, boolean showadultchannel){

		String query =  "select * from "+ TVChannelObject.class.getSimpleName()+ " where pin_protected <> " + CATCHUP_CHANNELS;
		if(!showadultchannel){
			query += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE ;
		}
		if(category_id == FAVORITE_CATEGORY){
			query += " and favorite_channel = '1' " ;
		}else{
			query += " and genre_id = " + category_id ;
		}
		query+= " order by channel_number asc";
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new TVChannelObject().fieldsToArrayList());
		ArrayList<TVChannelObject> channels_list = new ArrayList<TVChannelObject>();
		
		for (HashMap<String, String> channel_data:result){
			TVChannelObject channel_object = new TVChannelObject();
			channel_object.importData(channel_data);
			channels_list.add(channel_object);
		}
		
		return channels_list;

	}

	/********************************************************************************************************************************
	 * Get TV channel by channel number
	 *********************************************************************************************************************************/
	public static TVChannelObject getChannelByNumber (int number ){

		TVChannelObject channel = new TVChannelObject();

		String query =  "select * from "+ TVChannelObject.class.getSimpleName()+ " where channel_number = '" + number + "'";

		// Takes the first matching row. When the result list is empty, get(0) throws
		// IndexOutOfBoundsException, and this method does not catch it.
		HashMap<String, String> channels = Global.database.select(query, new TVChannelObject().fieldsToArrayList()).get(0);

		channel.importData(channels);

		return channel;
	}


	/**
	 * Returns up to nine channel numbers from the filtered, ordered list, starting at position
	 * epg_table_index. For example, with 25 channels and index 10 it returns positions 10 to 18;
	 * with 14 channels it returns positions 10 to 13; with an index past the end it returns an
	 * empty list.
	 */
	public static ArrayList<Integer> getNextNineChannels(int epg_table_index, boolean adult, int category_id){
		ArrayList<Integer> query_result = new ArrayList<>();

		String query =  "select * from "+ TVChannelObject.class.getSimpleName() + " where pin_protected <> " + CATCHUP_CHANNELS;
		if (!adult){
			query += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE;
		}

		if(category_id == FAVORITE_CATEGORY){
			query += " and favorite_channel = '1' ";
		}

		if(category_id != ALL_CATEGORIES && category_id != FAVORITE_CATEGORY){
			query += " and genre_id = " + category_id;
		}

		query += " order by channel_number asc";

		ArrayList<HashMap<String, String>> channels_list =  Global.database.select(query, new TVChannelObject().fieldsToArrayList());

		// A single object is reused for every row because only its channel_number is copied out
		// after each import.
		HashMap<String, String> channel_data = new HashMap<>();
		TVChannelObject channel = new TVChannelObject();
		for (int index = 0; index < channels_list.size(); index++){
			if (index >= epg_table_index){
				channel_data = channels_list.get(index);
				channel.importData(channel_data);
				query_result.add(channel.channel_number);
			}

			// The test comes after the add, so the row at epg_table_index + 8 is still included,
			// and that caps the result at nine entries.
			if (index >= epg_table_index + 8){
				break;
			}
		}
		return query_result;
	}

	/********************************************************************************************************************************
	 * Get channel rank number starting from all channels, or only favorite channels, or chosen category
	 *********************************************************************************************************************************/
	public static int getRankNumber(int channel_number, int current_category_id, boolean adult){
		// Counts the channels that pass the same filters and have a lower number, which gives the
		// zero-based position of channel_number in the filtered list. For filtered channels 1, 3
		// and 7, the rank of 7 is 2. The channel itself need not exist, and objects are imported
		// only so the list size can be returned.
		String select = "select * from " + TVChannelObject.class.getSimpleName();
		// Uses a strict less-than with the number unquoted, so the channel itself is never
		// counted.
		String whereclause = " where channel_number < " + channel_number + " and pin_protected <> " + CATCHUP_CHANNELS;

		if (current_category_id != ALL_CATEGORIES && current_category_id != FAVORITE_CATEGORY){
			whereclause += " and genre_id = " + current_category_id;
		}

		if (current_category_id == FAVORITE_CATEGORY){
			whereclause += " and favorite_channel = '1' ";
		}

		if (! adult){
			whereclause += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE;
		}

		String query = select + whereclause;

		ArrayList<HashMap<String, String>> channels_list =  Global.database.select(query, new TVChannelObject().fieldsToArrayList());
		ArrayList<TVChannelObject> query_result = new ArrayList<TVChannelObject>();

		for (HashMap<String,String > channel_data:channels_list){
			TVChannelObject channel = new TVChannelObject();
			channel.importData(channel_data);
			query_result.add(channel);
		}

		return query_result.size();
	}

	/**
	 * Returns the lowest-numbered channel under the filters. limit 1 allows at most one row, and
	 * when none match, for example an empty favorites list, get(0) throws
	 * IndexOutOfBoundsException; getNextChannel relies on that exception.
	 */
	public static TVChannelObject getFirstChannel(boolean is_adult_content, int category_id){
		String query;
		String where_condition = " where pin_protected <> " + CATCHUP_CHANNELS;

		if (! is_adult_content){
			where_condition += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE;
		}
		if (category_id != ALL_CATEGORIES && category_id != FAVORITE_CATEGORY){
			where_condition += " and genre_id = " +category_id;
		}
		if(category_id == FAVORITE_CATEGORY){
			where_condition += " and favorite_channel = '1' ";
		}

		TVChannelObject channel = new TVChannelObject();
		query =  "select * from "+ TVChannelObject.class.getSimpleName() + where_condition +
				" order by channel_number asc limit 1";
		HashMap<String, String> channel_data = Global.database.select(query, new TVChannelObject().fieldsToArrayList()).get(0);

		channel.importData(channel_data);
		return channel;
	}

	/**
	 * Mirror of getFirstChannel that uses descending order to return the highest-numbered channel,
	 * and it throws the same way when nothing matches.
	 */
	public static TVChannelObject getLastChannel(boolean is_adult_content, int category_id){
		String query;
		String where_condition = " where pin_protected <> " + CATCHUP_CHANNELS;
		if (! is_adult_content){
			where_condition += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE;
		}
		if (category_id != ALL_CATEGORIES && category_id != FAVORITE_CATEGORY){
			where_condition += " and genre_id = " +category_id;
		}
		if(category_id == FAVORITE_CATEGORY){
			where_condition += " and favorite_channel = '1' ";
		}

		TVChannelObject channel = new TVChannelObject();
		query =  "select * from "+ TVChannelObject.class.getSimpleName() + where_condition +
				" order by channel_number desc limit 1";
		HashMap<String, String> channel_data = Global.database.select(query, new TVChannelObject().fieldsToArrayList()).get(0);
		channel.importData(channel_data);

		return channel;
	}

	public static ArrayList<TVChannelObject> getChannelsBypackageID(String package_id){
		ArrayList<TVChannelObject> query_result = new ArrayList<TVChannelObject>();
		// The package id is escaped with sqlLiteral. Catch-up rows are excluded, but no adult
		// filter is applied in this query.
		String query =  "select * from "+ TVChannelObject.class.getSimpleName()+ " where packageid = '" + sqlLiteral(package_id) + "' and pin_protected <> " + CATCHUP_CHANNELS + " ORDER BY channel_number asc";
		ArrayList<HashMap<String, String>> channels_list =  Global.database.select(query, new TVChannelObject().fieldsToArrayList());

		for (HashMap<String,String > channel_data:channels_list){
			TVChannelObject channel = new TVChannelObject();
			channel.importData(channel_data);
			query_result.add(channel);
		}
		return query_result;
	}

	public static ArrayList<TVChannelObject> getAllChannelsAndCatchup (boolean showadultchannel){

		// No catch-up filter is applied, so this starts with a bare select and the adult condition
		// below must open the where clause itself.
		String query =  "select * from "+ TVChannelObject.class.getSimpleName();

		if(!showadultchannel){
			query += " where pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE ;
		}
		// No order clause is used, so the rows come back in database order rather than by channel
		// number.
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new TVChannelObject().fieldsToArrayList());
		ArrayList<TVChannelObject> channels_list = new ArrayList<TVChannelObject>();
		
		for (HashMap<String, String> channel_data:result){
			TVChannelObject channel_object = new TVChannelObject();
			channel_object.importData(channel_data);
			channels_list.add(channel_object);
		}
		
		return channels_list;

	}
	
	public static ArrayList<TVChannelObject> getAllCatchupChannels (boolean showadultchannel){

		// Uses equality instead of <> so that only catch-up rows are selected; there is no order
		// clause.
		String query =  "select * from "+ TVChannelObject.class.getSimpleName() + " where pin_protected = " + CATCHUP_CHANNELS;
		if(!showadultchannel){
			query += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE ;
		}
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new TVChannelObject().fieldsToArrayList());
		ArrayList<TVChannelObject> channels_list = new ArrayList<TVChannelObject>();
		
		for (HashMap<String, String> channel_data:result){
			TVChannelObject channel_object = new TVChannelObject();
			channel_object.importData(channel_data);
			channels_list.add(channel_object);
		}
		
		return channels_list;

	}


	public static ArrayList<ChannelCategoryObject> getAllCategoriesObjects (){

		// Categories come back sorted by id.
		String query =  "select * from "+ ChannelCategoryObject.class.getSimpleName() + " order by id asc";
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new ChannelCategoryObject().fieldsToArrayList());
		ArrayList<ChannelCategoryObject> categories_list = new ArrayList<ChannelCategoryObject>();
		
		for (HashMap<String, String> category_data:result){
			ChannelCategoryObject channel_object = new ChannelCategoryObject();
			channel_object.importData(category_data);
			categories_list.add(channel_object);
		}
		
		return categories_list;
	}

	/**
	 * Returns the nearest filtered channel above (go_next) or below the current one, or null at
	 * either end. With filtered channels 2, 5 and 9: from 5 forward gives 9, from 9 forward gives
	 * null, and from 2 backward gives null. When only one channel matches, the last-channel branch
	 * wins, the backward query finds nothing, and get(0) throws, which is caught as null.
	 */
	public static TVChannelObject getNextChannel(int current_channel_number, int category_id, boolean go_next, boolean adult_content){
		TVChannelObject object;
		try{
			// Both ends are looked up before any neighbour query. On an empty filtered list,
			// getLastChannel already throws IndexOutOfBoundsException, and the catch below returns
			// null.
			int last_channel_number = DatabaseQueries.getLastChannel(adult_content, category_id).channel_number;
			int first_channel_number = DatabaseQueries.getFirstChannel(adult_content, category_id).channel_number;

			String select = "select * from " + TVChannelObject.class.getSimpleName();
			String whereclause = " where pin_protected <> " + CATCHUP_CHANNELS;
			String limit = " limit 1";

			//Filter by Category
			if (category_id != ALL_CATEGORIES && category_id != FAVORITE_CATEGORY){
				whereclause += " and genre_id = " + category_id;
			}

			if (category_id == FAVORITE_CATEGORY){
				whereclause += " and favorite_channel = '1' ";
			}

			//Filter by channels
			String orderby;
			// When the current channel is not in the filtered list, for example after a category
			// change, neither end matches and the general branch picks the nearest higher or lower
			// number.
			if(current_channel_number == last_channel_number){
				log.i("last channel", "" + last_channel_number);
				if (go_next){
					return null;
				}else{
					// From the last channel only a backward step is possible: the highest number
					// below the current one, found with descending order and limit 1.
					whereclause += " and channel_number < '" + current_channel_number + "'";
					orderby = " order by channel_number desc";
				}
			}else if(current_channel_number == first_channel_number){
				log.i("first channel", "" + first_channel_number);
				if (go_next){
					whereclause += " and channel_number > '" + current_channel_number + "'";
					orderby = " order by channel_number asc";
				}else{
					return null;
				}
			}else{
				if (go_next){
					whereclause += " and channel_number > '" + current_channel_number + "'";
					orderby = " order by channel_number asc";
				}else{
					whereclause += " and channel_number < '" + current_channel_number + "'";
					orderby = " order by channel_number desc";
				}
			}

			//Adult content
			if (! adult_content){
				// This is appended before orderby and limit are joined on, so the condition still
				// lands inside the where clause.
				whereclause += " and pin_protected <> " + ADULT_CHANNELS_VIDEOTYPE;
			}

			String query = select + whereclause + orderby + limit;

			object = new TVChannelObject();
			// A missing neighbour leaves an empty result, and get(0) throws here; the catch turns
			// that into a null return.
			HashMap<String, String> channel_data = Global.database.select(query, new TVChannelObject().fieldsToArrayList()).get(0);
			object.importData(channel_data);

		}catch (IndexOutOfBoundsException e){
			// When favorite list is empty
			object =null;
		}
		return object;
	}
	
	public static ArrayList<VODObject> getAllObjectVods (){

		// Returns every VOD row with no category join, so rows in password-protected categories
		// are included.
		String query =  "select * from "+ VODObject.class.getSimpleName();
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
		ArrayList<VODObject> vod_list = new ArrayList<VODObject>();
		
		for (HashMap<String, String> channel_data:result){
			VODObject vod_object = new VODObject();
			vod_object.importData(channel_data);
			vod_list.add(vod_object);
		}
		return vod_list;
	}
	
	
	/**
	 * Any exception, including the empty-result failure of get(0), is printed and turned into a
	 * null return, so callers must handle null for an unknown id.
	 */
	public static VODObject getVODById (String vod_id){

		VODObject vod = new VODObject();
		String query =  "select * from "+ VODObject.class.getSimpleName() + " where id = '" + sqlLiteral(vod_id) + "'";
		
		try{
		
			HashMap<String, String> vod_cat_data = Global.database.select(query, new VODObject().fieldsToArrayList()).get(0);
			vod.importData(vod_cat_data);
		
		}catch (Exception e) {
			e.printStackTrace();
			vod = null;
		}
		
		return vod;

	}
	
	public static ArrayList<VODObject> getVODBySearch ( String search_string ){

		ArrayList<VODObject> list;
		
		try{

			// The select list names only VODObject columns, so the joined category's own id does
			// not come back next to the VOD id.
			String query =  "select VODObject.id, VODObject.subtitles, VODObject.icon, VODObject.categoryid, VODObject.dataadded, "
					+ "VODObject.title, VODObject.description, VODObject.pin_protected, VODObject.largeimage, VODObject.rate, "
					+ "VODObject.url, VODObject.encryption, VODObject.year, VODObject.token, VODObject.TokenUrl from "
					+ VODObject.class.getSimpleName() +" join " + VODCategoryObject.class.getSimpleName()
					+ " on "+ VODObject.class.getSimpleName() + ".categoryid = " + VODCategoryObject.class.getSimpleName() + ".id "
					+ " where " + VODCategoryObject.class.getSimpleName()+ ".password = 'False' collate nocase " ;

			// The parenthesis opened here is closed after the optional title and description
			// terms.
			query += "" + " and ( ";

			if (search_string.length() != 0){
				// Single and double quotes are removed from the search text rather than escaped,
				// so a search for Bob's matches titles containing Bobs. The text is matched as a
				// substring through the surrounding % wildcards.
				query += 	" VODObject.title like '%" + search_string.replace("'", "").replace("\"", "") + "%' ";//ADITIONAL '.replace("'", "") is toavoid error "no such column"
				query += 	"  or VODObject.description like '%" + search_string.replace("'", "").replace("\"", "") + "%' ";//ADITIONAL '.replace("'", "") is toavoid error "no such column"
			}
			log.i("@@query8 "+query.toString());
			query += " ) ";
			ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
			list = new ArrayList<VODObject>();
			
			for (HashMap<String, String> vod_data:result){
				VODObject vod_object = new VODObject();
				vod_object.importData(vod_data);
				list.add(vod_object);
			}
		}catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}

	public static ArrayList<VODObject> getVODOrderedBy(String order_by){

		ArrayList<VODObject> vod_list;
		try{
			// order_by is appended raw after the VODObject table prefix, so it must name a
			// VODObject column; for example, year gives order by VODObject.year.
			String query =  "select VODObject.id, VODObject.subtitles, VODObject.icon, VODObject.categoryid, VODObject.dataadded, "
					+ "VODObject.title, VODObject.description, VODObject.pin_protected, VODObject.largeimage, VODObject.encryption, "
					+ "VODObject.rate, VODObject.url, VODObject.year, VODObject.token, VODObject.TokenUrl from "
					+ VODObject.class.getSimpleName() +" join " + VODCategoryObject.class.getSimpleName()
					+ " on "+ VODObject.class.getSimpleName() + ".categoryid = " + VODCategoryObject.class.getSimpleName() + ".id "
					+ " where " + VODCategoryObject.class.getSimpleName()+ ".password = 'False' collate nocase "
					+ " order by " + VODObject.class.getSimpleName() + "." +order_by;

			if(query != null){
				log.i("@@squirl");
			}else{
				log.i("@@trainers");
			}
			
			ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
			vod_list = new ArrayList<VODObject>();
			
			// An empty result returns null here, while the category overload returns an empty
			// list. Only ArrayIndexOutOfBoundsException is caught, so other exceptions reach the
			// caller.
			if(result.size() != 0){
				for (HashMap<String, String> vod_data:result){
					VODObject vod_object = new VODObject();
					vod_object.importData(vod_data);
					vod_list.add(vod_object);
				}
			}else{
				vod_list = null;
			}
		}catch (ArrayIndexOutOfBoundsException e) {
			vod_list = null;
		}
		return vod_list;
	}

	/**
	 * Same as the one-argument overload, with a category filter whose id is escaped with
	 * sqlLiteral. Any exception is printed and returns null, and an empty result returns an empty
	 * list.
	 */
	public static ArrayList<VODObject> getVODOrderedBy(String order_by,String category_id){

		ArrayList<VODObject> list;
		try{

			String query =  "select VODObject.id, VODObject.subtitles, VODObject.icon, VODObject.categoryid, VODObject.dataadded, "
					+ "VODObject.title, VODObject.description, VODObject.pin_protected, VODObject.largeimage, VODObject.encryption, "
					+ "VODObject.rate, VODObject.url, VODObject.year, VODObject.token, VODObject.TokenUrl from "
					+ VODObject.class.getSimpleName() +" join " + VODCategoryObject.class.getSimpleName()
					+ " on "+ VODObject.class.getSimpleName() + ".categoryid = " + VODCategoryObject.class.getSimpleName() + ".id "
					+ " where " + VODCategoryObject.class.getSimpleName()+ ".password = 'False' collate nocase "
					+ " and " + VODObject.class.getSimpleName() + ".categoryid = '" + sqlLiteral(category_id) + "'"
					+ " order by " + VODObject.class.getSimpleName() + "." +order_by;

			if(query != null){
				log.i("@@squirl");
			}else{
				log.i("@@trainers");
			}

			ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
			list = new ArrayList<VODObject>();

			for (HashMap<String, String> vod_data:result){
				VODObject vod_object = new VODObject();
				vod_object.importData(vod_data);
				list.add(vod_object);
			}
		}catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
	

	
	public static ArrayList<VodMostWatchedObject> getVodMostWatched (){

		// This and the three queries below read their whole table with no category join and no
		// ordering, so each list follows database order.
		String query =  "select * from "+ VodMostWatchedObject.class.getSimpleName();
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VodMostWatchedObject().fieldsToArrayList());
		ArrayList<VodMostWatchedObject> vod_list = new ArrayList<VodMostWatchedObject>();
		
		for (HashMap<String, String> channel_data:result){
			VodMostWatchedObject vod_object = new VodMostWatchedObject();
			vod_object.importData(channel_data);
			vod_list.add(vod_object);
		}
		return vod_list;
	}
	
	/**
	 * Returns every top-rated row as stored, with no filter or sort.
	 */
	public static ArrayList<VodTopRatedObject> getVodTopRated (){

		String query =  "select * from "+ VodTopRatedObject.class.getSimpleName();
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VodTopRatedObject().fieldsToArrayList());
		ArrayList<VodTopRatedObject> vod_list = new ArrayList<VodTopRatedObject>();
		
		for (HashMap<String, String> channel_data:result){
			VodTopRatedObject vod_object = new VodTopRatedObject();
			vod_object.importData(channel_data);
			vod_list.add(vod_object);
		}
		return vod_list;
	}
	
	/**
	 * Returns every related row as stored, with no filter or sort.
	 */
	public static ArrayList<VodRelatedObject> getVodRelated (){

		String query =  "select * from "+ VodRelatedObject.class.getSimpleName();
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VodRelatedObject().fieldsToArrayList());
		ArrayList<VodRelatedObject> vod_list = new ArrayList<VodRelatedObject>();
		
		for (HashMap<String, String> channel_data:result){
			VodRelatedObject vod_object = new VodRelatedObject();
			vod_object.importData(channel_data);
			vod_list.add(vod_object);
		}
		return vod_list;
	}
	
	/**
	 * Returns every recommended row as stored, with no filter or sort.
	 */
	public static ArrayList<VodRecommendedObject> getVodRecommendedForYou (){

		String query =  "select * from "+ VodRecommendedObject.class.getSimpleName();
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VodRecommendedObject().fieldsToArrayList());
		ArrayList<VodRecommendedObject> vod_list = new ArrayList<VodRecommendedObject>();
		
		for (HashMap<String, String> channel_data:result){
			VodRecommendedObject vod_object = new VodRecommendedObject();
			vod_object.importData(channel_data);
			vod_list.add(vod_object);
		}
		return vod_list;
	}
	
	/**
	 * Looks up the VOD rows whose ids appear in the hit list, limited to categories with password
	 * 'false'. The query has no order clause, so results follow database order, not the order of
	 * most_viewed_vod_list.
	 */
	public static ArrayList<VODObject> getMostViewedVOD(ArrayList<VODHitObject> most_viewed_vod_list){

		ArrayList<VODObject> vod_list;
		try{
			
			ArrayList<String> most_viewed_vod_id_list = new ArrayList<String>();
			// A null hit list throws NullPointerException here, and the IndexOutOfBoundsException
			// catch does not handle it.
			for(VODHitObject vod_hit : most_viewed_vod_list){
				most_viewed_vod_id_list.add(Integer.toString(vod_hit.id_vod));
			}
			
			String all_vod_ids = "";
			if(most_viewed_vod_id_list != null && most_viewed_vod_id_list.size()!=0){
				for(String id_vod : most_viewed_vod_id_list){
					// Each id is quoted and prefixed with a comma; for ids 12 and 40 this builds
					// ,'12','40'.
					all_vod_ids+= ",'" + id_vod + "'";
				}
				// replaceFirst removes only the first comma, which is the leading one, leaving
				// '12','40' for the in clause.
				all_vod_ids = all_vod_ids.replaceFirst(",", "");
			}
			
			String query =  "select VODObject.id, VODObject.subtitles, VODObject.icon, VODObject.categoryid, VODObject.dataadded, "
					+ "VODObject.title, VODObject.description, VODObject.largeimage,  VODObject.pin_protected, VODObject.rate, "
					+ "VODObject.url, VODObject.year, VODObject.token, VODObject.TokenUrl, VODObject.encryption from "
					+ VODObject.class.getSimpleName() +" join " + VODCategoryObject.class.getSimpleName()
					+ " on "+ VODObject.class.getSimpleName() + ".categoryid = " + VODCategoryObject.class.getSimpleName() + ".id "
					+ " where " + VODCategoryObject.class.getSimpleName()+ ".password = 'false' collate nocase "
					+ " and " + VODObject.class.getSimpleName() +  ".id in ("+all_vod_ids+")";
					
			ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
			vod_list = new ArrayList<VODObject>();
			
			if(result != null){
				for (HashMap<String, String> vod_data:result){
					VODObject vod_object = new VODObject();
					vod_object.importData(vod_data);
					vod_list.add(vod_object);
				}
			}else{
				vod_list = null;
			}
		

		}catch (IndexOutOfBoundsException e) {
			vod_list = null;
		}
		return vod_list;
	}

		
	public static ArrayList<VODObject> getVODByCategoryId(String category_id){
		
		// No category join is used, so rows in protected categories are included. The newest rows
		// come first by dataadded.
		String query =  "select *  from "+ VODObject.class.getSimpleName()
				+" where categoryid = '" + sqlLiteral(category_id) + "'"
				+ " order by dataadded desc";
		
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
		ArrayList<VODObject> vod_list = new ArrayList<VODObject>();
		
		for (HashMap<String, String> vod_data:result){
			VODObject vod_object = new VODObject();
			vod_object.importData(vod_data);
			vod_list.add(vod_object);
		}
		
		return vod_list;
	}
	
	public static ArrayList<VODCategoryObject> getAllVODcategories (boolean showadult){

		// Categories are ordered by their sorting column, and the adult check is done in Java
		// below rather than in SQL.
		String query =  "select * from "+ VODCategoryObject.class.getSimpleName() + " order by sorting ASC";
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODCategoryObject().fieldsToArrayList());
		ArrayList<VODCategoryObject> vod_category_list = new ArrayList<VODCategoryObject>();
		
		for (HashMap<String, String> vod_category_data:result){
			VODCategoryObject vod_category_object = new VODCategoryObject();
			vod_category_object.importData(vod_category_data);
			if(!showadult){
				// The password is compared with True ignoring case; only matching categories are
				// skipped, and each skip is logged with its name.
				if (utility.stringCompareIgnoreCase(vod_category_object.password, "True")){
					// dont show this category
					log.i("dont show this category: ", vod_category_object.name);
				}else{
					vod_category_list.add(vod_category_object);
				}
			}else{
				vod_category_list.add(vod_category_object);
			}
		}
		
		return vod_category_list;

	}
	
	public static VODCategoryObject getCategoryByName(String category_name){

		VODCategoryObject category = new VODCategoryObject();
		String query =  "select * from "+ VODCategoryObject.class.getSimpleName() + " where name = '" + sqlLiteral(category_name) + "'";

		// Returns the first category with that name; when no category matches, get(0) throws
		// IndexOutOfBoundsException, which is not caught.
		HashMap<String, String> vod_cat_data = Global.database.select(query, new VODCategoryObject().fieldsToArrayList()).get(0);
		category.importData(vod_cat_data);
		
		return category;

	}
	
	public static String getVODCategoryIdByName(String category_name){

		String query =  "select * from "+ VODCategoryObject.class.getSimpleName() + " where name = '" + sqlLiteral(category_name) + "'";
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODCategoryObject().fieldsToArrayList());
		
		String category_id = "";
		// If several categories share the name, each pass overwrites the id, so the last row's id
		// is returned; no match returns an empty string.
		for (HashMap<String, String> vod_category_data:result){
			VODCategoryObject vod_category_object = new VODCategoryObject();
			vod_category_object.importData(vod_category_data);
			category_id = vod_category_object.id;
		}
		
		return category_id;

	}
	
	public static String getVODCategoryNameById(String category_id){

		String query =  "select * from "+ VODCategoryObject.class.getSimpleName() + " where id = '" + sqlLiteral(category_id) + "'";
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODCategoryObject().fieldsToArrayList());
		
		String category_name = "";
		// Uses the same last-row-wins loop, and an unknown id returns an empty string.
		for (HashMap<String, String> vod_category_data:result){
			VODCategoryObject vod_category_object = new VODCategoryObject();
			vod_category_object.importData(vod_category_data);
			category_name = vod_category_object.name;
		}
		
		return category_name;

	}
	
	public static ArrayList<SubtitleObject> getVODSubtitles(String vod_id){
		// The VOD id is escaped with sqlLiteral; a VOD without subtitles gives an empty list.
		String query =  "select * from "+ SubtitleObject.class.getSimpleName() + " where vodid ='" + sqlLiteral(vod_id) + "'";
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new SubtitleObject().fieldsToArrayList());
		ArrayList<SubtitleObject> subtitle_list = new ArrayList<SubtitleObject>();
		
		for (HashMap<String, String> subtitle_data:result){
			SubtitleObject subtitle_object = new SubtitleObject();
			subtitle_object.importData(subtitle_data);
			subtitle_list.add(subtitle_object);
		}
	
		return subtitle_list;
	}
	
	public static ArrayList<String> getVODYear(){
		ArrayList<String> year_list = new ArrayList<String>();
		
		String query =  "select *  from "+ VODObject.class.getSimpleName()
				+" order by year desc";
		
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
		
		// Adds one entry per VOD row, newest year first, with duplicates kept; three films from
		// the same year give three equal entries.
		for (HashMap<String, String> vod_data:result){
			VODObject vod_object = new VODObject();
			vod_object.importData(vod_data);
			year_list.add(vod_object.year);
		}
		
		return year_list;
	}

	
	public static ArrayList<String> getServer(){
		ArrayList<String> year_list = new ArrayList<String>();
		
		// Only the name column is selected, and each row's name is returned in database order.
		String query =  "select name  from "+ ServerObject.class.getSimpleName();
		
		ArrayList<HashMap<String, String>> result =  Global.database.select(query, new VODObject().fieldsToArrayList());
		
		for (HashMap<String, String> server_data:result){
			ServerObject server_object = new ServerObject();
			server_object.importData(server_data);
			year_list.add(server_object.name);
		}
		
		return year_list;
	}
	

	
	public static void deleteAllVOD(){
		
		// Clears the VOD, VOD category and subtitle tables by name through deleteEntity, one after
		// another.
		Global.database.deleteEntity(VODObject.class.getSimpleName());
		Global.database.deleteEntity(VODCategoryObject.class.getSimpleName());
		Global.database.deleteEntity(SubtitleObject.class.getSimpleName());
		
	}
	
	public static void deleteAllChannelsAndCategories(){
		
		// Clears the channel and channel-category tables by name.
		Global.database.deleteEntity(TVChannelObject.class.getSimpleName());
		Global.database.deleteEntity(ChannelCategoryObject.class.getSimpleName());
		
	}
	
	public static void updateFavoriteChannel (int channel_number, int favorite){

		// The favorite value is written as an unquoted integer, and the channel number is bound
		// through the ? parameter; every row with that channel number is updated. The channel
		// queries test favorite_channel = '1', so passing 1 puts the channel in FAVORITE_CATEGORY
		// results.
		Global.database.getDatabase().execSQL("update " + TVChannelObject.class.getSimpleName() + " set favorite_channel = "+favorite + " where channel_number = ?", 
				new Integer[]{channel_number});
		
	}
}
