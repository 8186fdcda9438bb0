/*
 * Process-wide singleton that holds an AppInfo and a list of distinct strings per string key, plus
 * a current key and a counter. containsAllValues links the two maps: it looks up the AppInfo by
 * key but the string list by that AppInfo's title.
 */
package com.mivevel.huoshan.lock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStateStore {

   /**
    * Created eagerly when the class loads, and the private constructor keeps it the only instance.
    */
   private static AppStateStore instance = new AppStateStore();

   private Map<String,ArrayList<String>> valuesByKey = new HashMap<String,ArrayList<String>>();
   private Map<String,AppInfo> stateByKey = new HashMap<String,AppInfo>();

   private String currentKey;
   private int count;

   private AppStateStore() {
   }

   public static AppStateStore getInstance() {
       return instance;
   }

   public AppInfo getState(String key) {
      return stateByKey.get(key);
   }

   public void putState(String key,AppInfo state) {
      stateByKey.put(key,state);
   }

   /**
    * Creates the list on first use and skips repeats, so adding "a", "b", "a" under one key leaves
    * [a, b].
    */
   public void addValue(String key,String text) {
      if(!valuesByKey.keySet().contains(key)) {
         ArrayList<String> values = new ArrayList<String>();
         values.add(text);
         valuesByKey.put(key,values);
      } else {
         ArrayList<String> values = valuesByKey.get(key);
         if(!values.contains(text)) {
            values.add(text);
         }
      }
      System.out.println(valuesByKey.get(key));
   }

   /**
    * True only when the AppInfo exists, its tags are non-null, a list is stored under its title
    * and every trimmed tag is in that list. An empty tag list or a missing list leaves flag false.
    * For example, tags [" x", "y"] with values [x, y] gives true.
    */
   public boolean containsAllValues(String key) {
      AppInfo appInfo = stateByKey.get(key);

      if (appInfo == null) return false;

      List<String> tags = appInfo.getTags();
      ArrayList<String> values = valuesByKey.get(appInfo.getTitle());

      if(tags!=null){
         boolean flag = false;

         for(String tag : tags) {
            if(values!=null){
               if (!values.contains(tag.trim())) {
                  return false;
               }
               flag = true;
            }
         }
         return flag;
      }
      return false;
   }

   public void removeKey(String key) {
      stateByKey.remove(key);
      valuesByKey.remove(key);
      // Any removal resets currentKey to an empty string and count to 0, whichever key was
      // current.
      currentKey = "";
      count = 0;
   }

   public ArrayList<String> getValues(String key) {
      return valuesByKey.get(key);
   }

   /**
    * Joins with ";" and no trailing separator, so [a, b] gives "a;b"; a missing key gives "".
    */
   public String joinValues(String key) {
      String joinedValue = "";
      ArrayList<String> values = valuesByKey.get(key);

      if (values == null) return "";

      boolean hadOne = false;
      for (String value : values) {
         if (hadOne) {
            joinedValue = joinedValue + ";" + value;
         } else {
            hadOne = true;
            joinedValue = value;
         }
      }

      return joinedValue;
   }

   public String getCurrentKey() {
      return currentKey;
   }

   public void setCurrentKey(String currentKey) {
      this.currentKey = currentKey;
   }

   public int getCount() {
      return count;
   }

   public void setCount(int count) {
      this.count = count;
   }
}
