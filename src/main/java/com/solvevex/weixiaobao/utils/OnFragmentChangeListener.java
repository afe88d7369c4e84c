// OnFragmentChangeListener: the rich-text editor (view.MyRichEditorActivity) tells its text-style
// tool (FragEditColorFragment) the style at the cursor, so the tool's buttons match it.
package com.solvevex.weixiaobao.utils;

public interface OnFragmentChangeListener {

    void onFragmentChangeColor(String color);

    void onFragmentChangeFrontSize(int fontSize);

    void onFragmentChangeBold(boolean is);

    void onFragmentChangeItalic(boolean is);

    void onFragmentChangeUnderline(boolean is);

    void onFragmentChangeStrikeThrough(boolean is);
}
