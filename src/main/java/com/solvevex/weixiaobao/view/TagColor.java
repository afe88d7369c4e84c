/*
 * Builds lists of per-tag color settings, one entry per tag. Each tag takes a pale fill from the
 * five-entry tagColors palette by its position, cycling when there are more tags than colors. One
 * list variant paints a chosen position with a caller-supplied color instead.
 */
package com.solvevex.weixiaobao.view;

import android.graphics.Color;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class TagColor {
    public int borderColor= Color.WHITE;
    public int backgroundColor= Color.WHITE;
    /**
     * These defaults apply unchanged wherever a method leaves a field alone, as for the selected
     * item in getChooseColors.
     */
    public int textColor= Color.parseColor("#1C1C1C");
    public TagColor(){

    }
    public final static int[] tagColors= new int[]{Color.parseColor("#F8E9FC"),Color.parseColor("#FFEEE8"),Color.parseColor("#EFF7FD"),
            Color.parseColor("#FEF6EC"),Color.parseColor("#F2FAEB")};
    public final static int[] selectTagColors= new int[]{Color.parseColor("#B934DA"),Color.parseColor("#F9582E"),Color.parseColor("#6683EE"),
            Color.parseColor("#F1A443"),Color.parseColor("#83CF41")};
    public static List<TagColor> getRandomColors(int size){
        List<TagColor> list= new ArrayList<>();
        for (int i=0;i<size;i++){
            TagColor item= new TagColor();
            // Colors cycle by index, not at random: with size 7, items 5 and 6 reuse tagColors[0]
            // and tagColors[1], and size 0 gives an empty list.
            item.borderColor= tagColors[i%tagColors.length];
            item.backgroundColor= item.borderColor;
            item.textColor= ToolUtil.getResourceColors(R.color.history_voice_text);
            list.add(item);
        }
        return list;
    }
    public static List<TagColor> getChooseColors(int size,int selectPos,int selColor){
        List<TagColor> list= new ArrayList<>();
        for (int i=0;i<size;i++){
            TagColor item= new TagColor();
            // A selectPos outside 0..size-1, such as -1, leaves every item on the palette.
            if (i == selectPos) {
                item.backgroundColor = selColor;
                item.borderColor= selColor;
            }else{
                item.borderColor= tagColors[i%tagColors.length];
                item.backgroundColor= item.borderColor;
                item.textColor= ToolUtil.getResourceColors(R.color.history_voice_text);
            }
            list.add(item);
        }
        return list;
    }
}
