/*
 * Holds the parts of one request to the WeChat web backend: a base URL, the account it runs as,
 * and separate maps for query arguments, form fields and file fields. Callers create it with the
 * URL and account, add data through the setters, and a sender reads it back through getUrl,
 * getPostData and getFileData.
 */
package com.solvevex.weixiaobao.utils;

import com.solvevex.weixiaobao.db.Account;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WechatRequest{
    private HashMap<String,String> queryArgs = new HashMap<>();
    private HashMap<String,String> postData = new HashMap<>();
    private HashMap<String,String> fileData = new HashMap<>();
    private String url;
    private Account account;

    public String getUrl(){
        Iterator<Map.Entry<String, String>> entries = queryArgs.entrySet().iterator();

        String queryStr = "";
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            queryStr += "&" + entry.getKey()+"="+entry.getValue();
        }
        return url + queryStr;
    }
    public void setAccount(Account account){
        this.account = account;
    }
    public Account getAccount(){
        if(this.account==null){
            return null;
        }
        return this.account;
    }

    public WechatRequest(String url,Account account){
        this.url = url;
        this.account = account;
    }
    /**
     * Merges into the existing arguments, overwriting the value of any key already present.
     */
    public void setQuery(HashMap<String,String> queryArgs){
        Iterator<Map.Entry<String, String>> entries = queryArgs.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            this.queryArgs.put(entry.getKey(),entry.getValue());
        }
    }
    public void setQuery(String key,String val){
        this.queryArgs.put(key,val);
    }
    public void setPostData(HashMap<String,String> postData){
        Iterator<Map.Entry<String, String>> entries = postData.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            this.postData.put(entry.getKey(),entry.getValue());
        }
    }
    /**
     * Returns the live map, so changes made by the caller affect this request.
     */
    public HashMap<String,String> getPostData(){
        return this.postData;
    }
    /**
     * Stores the caller's map itself, unlike setPostData, which copies entries into its own map.
     */
    public void setFileData(HashMap<String,String> fileData){
        this.fileData = fileData;
    }
    public HashMap<String,String> getFileData(){
        return this.fileData;
    }

}
