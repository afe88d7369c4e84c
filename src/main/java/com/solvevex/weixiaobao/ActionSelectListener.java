/*
 * Callback contract that receives an image URL and a target URL when an action is chosen.
 */
package com.solvevex.weixiaobao;

public interface ActionSelectListener { 
       public void onClick(String imgUrl,String targetUrl); 
}
