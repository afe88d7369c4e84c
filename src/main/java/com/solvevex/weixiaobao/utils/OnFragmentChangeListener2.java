// OnFragmentChangeListener2: the rich-text editor (view.MyRichEditorActivity) tells its paragraph
// tool (FragEditFormatFragment) the alignment at the cursor ("left", "center", "right", "justify").
package com.solvevex.weixiaobao.utils;

public interface OnFragmentChangeListener2 {

    void onFragmentChangeJustify(String type);
}
