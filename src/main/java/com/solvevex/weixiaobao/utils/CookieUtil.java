/*
 * Converts cookies between Set-Cookie header lists, a single "name=value;..." string and a
 * name-to-value HashMap. Parsing splits on ';' and cuts each piece at its first '='. The addCookie
 * overloads fold new cookies into a stored map, and cookies(HashMap) joins that map back into one
 * header string.
 */
package com.solvevex.weixiaobao.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CookieUtil {

	
	/**
	 * Every ';' piece of every header becomes an entry, so attributes land in the map too, keyed
	 * with their leading space (" Path"). Pieces without '=' are dropped, and a later duplicate
	 * key overwrites an earlier one.
	 */
	public static HashMap<String,String> responseCookies(List<String> setcookie){
        HashMap<String,String> cookies=new HashMap<>();
        for (String s : setcookie) {
            String[] cookieList = s.split(";");
            for (int i = 0; i < cookieList.length; i++) {
                // Only the first '=' splits, so "t=a=b" gives key "t" and value "a=b".
                int offset = cookieList[i].indexOf("=");
                if(offset != -1)
                    cookies.put(cookieList[i].substring(0,offset), cookieList[i].substring(offset+1));

            }
        }
        return cookies;
	}
	public static String cookies(HashMap<String,String> cookies) {
	      Iterator iterator = cookies.entrySet().iterator();
	      String cookieStr = "";
	      while(iterator.hasNext()){
	          @SuppressWarnings("unchecked")
			Map.Entry<String,String> entry = (Map.Entry)iterator.next();
	            cookieStr += ";"+entry.getKey()+"="+entry.getValue();
	        }
	        // Each entry adds a leading ';', which is cut here. For example, {a=1,b=2} gives
	        // "a=1;b=2" in HashMap order, and an empty map gives "".
	        return cookieStr.length()>1?cookieStr.substring(1):"";
	    }
	/**
	 * The space after each ';' stays in the key, so "a=1; b=2" yields keys "a" and " b".
	 */
	public static HashMap<String,String> cookies(String cookies){
        HashMap<String,String> cookiesMap=new HashMap<>();
        String[] cookieList = cookies.split(";");
        for (int i = 0; i < cookieList.length; i++) {
            int offset = cookieList[i].indexOf("=");
            if(offset != -1)
                cookiesMap.put(cookieList[i].substring(0,offset), cookieList[i].substring(offset+1));
             
        }
        return cookiesMap;
    }
	
	/**
	 * Mutates and returns oldCookie, and newCookie values replace same-named ones.
	 */
	public static HashMap<String,String>addCookie(HashMap<String,String> oldCookie,HashMap<String,String> newCookie){
		Iterator iterator = newCookie.entrySet().iterator();
	      while(iterator.hasNext()){
	          @SuppressWarnings("unchecked")
			Map.Entry<String,String> entry = (Map.Entry)iterator.next();
			oldCookie.put(entry.getKey(),entry.getValue());
	            }
		return oldCookie;
	}
	
	public static HashMap<String,String>addCookie(HashMap<String,String> oldCookie,List<String> listcookie){
		// Attribute names are matched with the leading space responseCookies keeps. A cookie whose
		// value is EXPIRED is not stored, and any existing entry under that name is left
		// unchanged.
		HashMap<String, String> newCookie = responseCookies(listcookie);
		Iterator iterator = newCookie.entrySet().iterator();
	      while(iterator.hasNext()){
	          @SuppressWarnings("unchecked")
			Map.Entry<String,String> entry = (Map.Entry)iterator.next();
	            // skip expired cookies and cookie attributes
	            if ((!entry.getValue().equals(("EXPIRED"))) && (!entry.getKey().equals(" Expires"))  && (!entry.getKey().equals(" Path")) && (!entry.getKey().equals(" Domain")) && (!entry.getKey().equals(" Max-Age")) && (!entry.getKey().equals(" SameSite")))
			oldCookie.put(entry.getKey(),entry.getValue());
	            }
		return oldCookie;
	}
	
	
	
}
