/*
 * Holds one comment as public mutable fields; every String starts as "", every int as 0 and is_top
 * as false, so unset fields never read as null.
 */
package com.solvevex.weixiaobao.entity;

public class CommentEntity {

    public int  id = 0;
    public String nick_name = "";						  //昵称
    public String content = "";
    public int  create_time = 0;
    public int  is_elected = 0;
    public int  status = 0;
    public String  uin = "";
    public int  del_flag = 0;
    public String  selectTag = "";//选中标签
    public int isCheck = 0;//设置是否被选中
    public String comment_id="";
    public String icon ="";
    public boolean is_top = false ;
    public int reply_id ;
    public String content_id  = "";
}
