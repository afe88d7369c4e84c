// OnActivityChangeListener: what the editor's tool fragments (FragGrabVedioUrlFragment,
// FragEditChoosepicFragment) hand back to the rich-text editor activity (view.MyRichEditorActivity).
package com.solvevex.weixiaobao.utils;

import android.net.Uri;

public interface OnActivityChangeListener {

    /** The article link ("阅读原文") entered in a tool fragment. */
    void editPutArticleLink(String url);

    /** Asks the editor to show its "video only" popup. */
    void showOnlyVedio();

    /** The Uri a camera shot is being written to. */
    void returnPhotoUri(Uri uri);
}
