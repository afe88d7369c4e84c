/*
 * Groups image entries from a JSON array into rows of numColumns for a ListView and tracks a
 * selection of at most nine images across all rows. addItems fills the last row until it is full
 * and then starts a new one. getView binds each row's ImageViews, loads pictures through
 * WebchatComponent, and marks selected file ids with half alpha and a visible icon. Each image's
 * click listener adds or removes its image in three parallel lists, which are kept at matching
 * indices. getViewByPosition finds the row view that a listener repaints.
 */
package com.solvevex.weixiaobao.func.mass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private ListView listView;
    /**
     * Column count per row; it must not exceed the length of imageIds and iconIds, because getView
     * indexes both holder lists by column.
     */
    private int numColumns = 4;

    /**
     * Rows of image maps, each map holding cdn_url and file_id; a new row is started only when the
     * last is full, so every row except the last has exactly numColumns entries.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> mData = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * Index k of this list, selectedCdnurl and selectedPosition describes the same selected image;
     * entries are appended on select and removed by a shared index on deselect.
     */
    private List<String> selectedFileId = new ArrayList<String>();
    private List<String> selectedCdnurl = new ArrayList<String>();
    /**
     * Holds the row index of each selected image as a decimal string.
     */
    private List<String> selectedPosition = new ArrayList<String>();


    /**
     * Column i of a row uses imageIds[i] for the picture and iconIds[i] for its selected marker.
     */
    private int[] imageIds = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
    private int[] iconIds = {R.id.icon_selected1, R.id.icon_selected2, R.id.icon_selected3, R.id.icon_selected4};

    public ImageAdapter(Context c, ListView l) {
        mContext = c;
        listView = l;
    }

    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the row itself, not a copy, so changes to it show up in the adapter's data.
     */
    public ArrayList getItem(int position) {
        return mData.get(position);
    }

    /**
     * Appends images after any existing ones: with rows sized [4,2], adding three images fills the
     * second row to 4 and starts a third row holding 1.
     */
    public void addItems(JSONArray list) {

        try {
            for (int i = 0; i < list.length(); i++) {

                // A new row is opened only when the list is empty or the last row already holds
                // numColumns images.
                if (getCount() == 0 || mData.get(getCount() - 1).size() == numColumns) {
                    mData.add(new ArrayList<HashMap<String, String>>());
                }
                ArrayList<HashMap<String, String>> lastRow = mData.get(getCount() - 1);
                HashMap<String, String> image = new HashMap<String, String>();
                JSONObject imgObj = list.getJSONObject(i);
                // Entries with an empty cdn_url are skipped; a missing key throws, and the catch
                // below ends the loop, keeping only the entries added before it.
                if (!imgObj.getString("cdn_url").equals("")) {
                    image.put("cdn_url", imgObj.getString("cdn_url"));
                    image.put("file_id", imgObj.getString("file_id"));
                    lastRow.add(image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the rows; the three selection lists keep their entries and no redraw is
     * requested here.
     */
    public void removeAllItem() {
        mData.clear();
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches a row's image and icon views in column order so recycled rows skip findViewById.
     */
    public class ViewHolder implements Cloneable {
        private ArrayList<ImageView> images = new ArrayList<ImageView>();
        private ArrayList<ImageView> icons = new ArrayList<ImageView>();
    }

    // builds one row holding up to numColumns images
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflates and caches views only for a new row; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_mass_image_item, parent, false);
            holder = new ViewHolder();

            for (int i = 0; i < imageIds.length; i++) {
                holder.images.add((ImageView) convertView.findViewById(imageIds[i]));
                holder.icons.add((ImageView) convertView.findViewById(iconIds[i]));

            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final int items = getCount();
        final ArrayList<HashMap<String, String>> item = getItem(position);

        // Every column is rewritten, because a recycled row still shows the state of the row it
        // last displayed.
        for (int i = 0; i < numColumns; i++) {
            if (i < item.size()) {

                 final  HashMap<String, String> imageitem=item.get(i);
                if (!imageitem.get("cdn_url").equals("")){
                    final ImageView imageView = (ImageView) holder.images.get(i);
                    // Clears the old bitmap before the asynchronous load so a recycled view does
                    // not briefly show another image.
                    imageView.setImageBitmap(null);
                    HashMap<String, String> imgInfo = new HashMap<String, String>();
                    imgInfo.put("file_id", imageitem.get("file_id"));
                    imgInfo.put("cdn_url", imageitem.get("cdn_url"));
                    // The tag carries file_id and cdn_url to the click listener, which reads them
                    // back when adding to the selection.
                    imageView.setTag(imgInfo);
                    WebchatComponent.displayImage(mContext,(ImageView) holder.images.get(i),imageitem.get("cdn_url"),R.mipmap.article_default,  R.mipmap.article_default );

                    // Restores the selected look (alpha 0.5, icon visible) for images already in
                    // the selection when rows are rebuilt on scroll.
                    if(null!=selectedFileId&&selectedFileId.contains(imageitem.get("file_id"))){
                        ((ImageView) holder.images.get(i)).setAlpha(0.5f);
                        ((ImageView) holder.icons.get(i)).setVisibility(View.VISIBLE);
                    }
                    else{
                        ((ImageView) holder.images.get(i)).setAlpha(1f);
                        ((ImageView) holder.icons.get(i)).setVisibility(View.GONE);
                    }


                    // Copies the loop index into a final variable so the listener knows which
                    // column was tapped.
                    final int firstImg = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Gets the on-screen row for this position; the loops below update it
                            // together with the holder's views.
                            View view = getViewByPosition(position);
                            if(!selectedFileId.contains(imageitem.get("file_id"))){
                                // When nine images are already selected, tapping an unselected one
                                // does nothing.
                                if(selectedFileId.size()<9){
                                    // Resets every column of this row whose file id is not
                                    // selected, before marking the tapped column as selected.
                                    for (int i = 0; i < numColumns; i++) {
                                        if(i < item.size() && !selectedFileId.contains(item.get(i).get("file_id"))){
                                            view.findViewById(iconIds[i]).setVisibility(View.GONE);
                                            view.findViewById(imageIds[i]).setAlpha(1);
                                            ((ImageView) holder.images.get(i)).setAlpha(1f);
                                            ((ImageView) holder.icons.get(i)).setVisibility(View.GONE);
                                        }
                                    }
                                    ((ImageView) holder.images.get(firstImg)).setAlpha(0.5f);
                                    ((ImageView) holder.icons.get(firstImg)).setVisibility(View.VISIBLE);

                                    HashMap<String, String> imgObj = (HashMap) v.getTag();
                                    selectedFileId.add(imgObj.get("file_id"));
                                    selectedCdnurl.add(imgObj.get("cdn_url"));
                                    // Stores the row index as a string, keeping this list in step
                                    // with the other two.
                                    selectedPosition.add(position+"");

                                }

                            }
                            else{
                                // Removing by index takes out the same entry from each list, so
                                // the lists stay aligned.
                                HashMap<String, String> imgObj = (HashMap) v.getTag();
                                // Finds the image's shared index so the same entry is removed from
                                // all three lists.
                                int index = selectedFileId.indexOf(imgObj.get("file_id"));
                                selectedFileId.remove(index);
                                selectedCdnurl.remove(index);
                                selectedPosition.remove(index);
                                // After removal, clears the selected look from every column of
                                // this row whose file id is no longer selected.
                                for (int i = 0; i < numColumns; i++) {
                                    if(i < item.size() && !selectedFileId.contains(item.get(i).get("file_id"))){
                                        view.findViewById(iconIds[i]).setVisibility(View.GONE);
                                        view.findViewById(imageIds[i]).setAlpha(1);
                                        ((ImageView) holder.images.get(i)).setAlpha(1f);
                                        ((ImageView) holder.icons.get(i)).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // Columns past the end of a short last row are blanked and lose their tag and
                // listener, so a recycled view keeps no old image or click action.
                ImageView imageView = (ImageView) holder.images.get(i);
                imageView.setImageBitmap(null);
                imageView.setTag(null);
                imageView.setOnClickListener(null);
                imageView.setAlpha(1f);
                ((ImageView) holder.icons.get(i)).setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * With first visible position 10 and 5 children, rows 10 to 14 are on screen: pos 12 gives
     * child 2, while pos 20 is built afresh by getView and is not attached to the list.
     */
    public View getViewByPosition(int pos) {

        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    /**
     * Returns the live list, so changes made by callers change this adapter's selection too.
     */
    public List<String> getSelectedFileId() {
        return selectedFileId;
    }

    public List<String> getSelectedCdnurl() {
        return selectedCdnurl;
    }

}
