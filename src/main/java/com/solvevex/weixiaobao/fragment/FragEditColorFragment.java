/*
 * Drives the rich editor's text-style panel: four style toggles, a font-size stepper, and two
 * colour grids for text and background, plus a popup with 40 extra colours. Taps call setter
 * methods on the hosting MyRichEditorActivity. That activity reports the style at the cursor back
 * through the OnFragmentChangeListener methods, which update flags, the size label and button
 * state without calling the activity again. The colour grids show recent colours loaded from and
 * saved to SPUtils under EDIT_TEXT_COLOR and EDIT_TEXTBG_COLOR as dash-joined strings. initData
 * fills the lists and adapters that the grid and popup click handlers later read.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemEditColorAdapter;
import com.solvevex.weixiaobao.utils.OnFragmentChangeListener;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：文章编辑颜色选择
 */

public class FragEditColorFragment extends Fragment implements OnFragmentChangeListener {

    /**
     * Holds the inflated pop_edit_color layout; each shareView call wraps this same view in a new
     * PopupWindow.
     */
    private View view;// 弹窗

    @Bind(R.id.edit_left_align)
    ImageView editLeftAlign;//加粗
    @Bind(R.id.edit_middle_align)
    ImageView editMiddleAlign;//斜体
    @Bind(R.id.edit_right_align)
    ImageView editRightAlign;//下划线
    @Bind(R.id.edit_out_align)
    ImageView editOutAlign;//删除线
    @Bind(R.id.tv_line_space)
    TextView tvLineSpace;//字体大小
    @Bind(R.id.add_line_space)
    RelativeLayout addLineSpace;
    @Bind(R.id.reduce_line_space)
    RelativeLayout reduceLineSpace;

    @Bind(R.id.ll_choose)
    LinearLayout llChoose;

    @Bind(R.id.tv_char_color)
    TextView tvCharColor;
    @Bind(R.id.tv_bg_color)
    TextView tvBgColor;

    @Bind(R.id.gv_text_color)
    GridView gvTextColor;
    @Bind(R.id.gv_bg_color)
    GridView gvBgColor;

    @Bind(R.id.tv_textcolor_normal)
    TextView tvTextcolorNormal;
    @Bind(R.id.tv_bgcolor_normal)
    TextView tvBgcolorNormal;
    @Bind(R.id.tv_textcolor_more)
    TextView tvTextcolorMore;

    private MyRichEditorActivity activity;
    private PopupWindow window;


    /**
     * Index into fontSizeList, not a size; starting at 6 means the stepper begins at 16.
     */
    int fontSizeIndex = 6;
    /**
     * Allowed sizes for the stepper, 11 entries, so fontSizeIndex stays within 0 to 10.
     */
    int fontSizeList[] = {10, 11, 12, 13, 14, 15, 16, 18, 20, 24, 36};
    /**
     * Fourteen starter colours used for both grids when no saved text-colour list exists yet.
     */
    String defaultColors[] = {
            "#132420", "#ffffff", "#fde0dc",
            "#e3754f", "#fdad26", "#fff23c",
            "#b8db52", "#06b04f", "#93e6d1",
            "#87c7de", "#3b8ccf", "#3e5d9a",
            "#6d4f94", "#e4399f"
    };
    /**
     * Full palette shown in the popup, five rows of eight, 40 colours in all.
     */
    String allColors[] = {
            "#ffffff", "#ed562e", "#b3b3c5", "#fedc22", "#06b04f","#54a69c","#1f9ef0","#e4399f",
            "#000000", "#c40000", "#ad470a", "#b08902", "#5c930d","#0a7e63","#07206d","#391078",
            "#545455", "#fa2627", "#ff9b2d", "#fffd25", "#b8db52","#38e3bb","#1773e6","#a24beb",
            "#b4b5b7", "#f19396", "#e7bc89", "#feed90", "#cfef8f","#9cefda","#8dc8f6","#cba0ed",
            "#e6e7ea","#fcecec","#f7f3e5","#f6f6d4","#ebf6e2","#e0f5ee","#e2eaf3","#f3eaf6"
    };
    private ItemEditColorAdapter colorAdapter;
    private ItemEditColorAdapter bgColorAdapter;
    /**
     * The four lists come in pairs. textColorList and bgColorList are the on-screen grid order and
     * change only through the popup. The save lists hold most-recently-used order for persistence.
     */
    private List<String> textColorList;
    private List<String> bgColorList;
    private List<String> savetextColorList;
    private List<String> savebgColorList;

    /**
     * Grid slot to overwrite when a popup colour is picked; set by a long press on a swatch, and
     * -1 means no slot, so the new colour is inserted at the front instead.
     */
    private int chooseTextColorPos=-1;
    private int chooseBgColorPos=-1;

    /**
     * True when the text-colour tab is active; decides which list, slot index and adapter the
     * popup and the "more" button act on.
     */
    boolean isTextColor=true;
    boolean isBold=false;
    boolean isItalic=false;
    boolean isUnderline=false;
    boolean isStrikeThrough=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds fields and click handlers first, because initData and setView call methods on the
        // grids and labels bound here.
        View view = inflater.inflate(R.layout.frag_edit_color, null);
        ButterKnife.bind(this, view);
        activity=(MyRichEditorActivity)getActivity();
        // Registers this fragment through a static setter, so the activity's style reports reach
        // whichever instance registered last.
        MyRichEditorActivity.setOnFragmentChangeListener(this);
        initData();
        initPopView();
        setView();
        return view;

    }

    /**
     * Wires the two grids: a tap applies and records a colour, and a long press opens the popup
     * with that swatch marked for replacement.
     */
    private void setView() {
        gvTextColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setOnItemClick(colorAdapter,textColorList.get(position));
            }
        });

        gvTextColor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is only shown here; chooseTextColorPos is set right after, before any
                // popup item can be tapped, so the pick handler sees this position.
                shareView();
                chooseTextColorPos=position;
                return true;
            }
        });


        gvBgColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setBgOnItemClick(bgColorAdapter, bgColorList.get(position));
            }
        });

        gvBgColor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                shareView();
                chooseBgColorPos=position;
                return true;
            }
        });
        //选择更多颜色
        tvTextcolorMore.setOnClickListener(new View.OnClickListener() {
            // Opening the popup from "more" clears the slot for the active tab, so a new colour is
            // pushed to the front instead of replacing a long-pressed swatch.
            @Override
            public void onClick(View v) {
                shareView();
                if(isTextColor) {
                    chooseTextColorPos = -1;
                }else{
                    chooseBgColorPos=-1;
                }
            }
        });
    }

    /**
     *  设置点击选择
     * @param colorAdapter
     * @param color
     */
    private void setOnItemClick(ItemEditColorAdapter colorAdapter,String color){
        // Marks the colour as chosen in the grid and applies it to the editor before recording it.
        colorAdapter.chooseColor(color);
        activity.setTextColor(color);
        // The recent list is only saved once the key exists; initData writes the key on first run.
        if (SPUtils.contains(getActivity(),"EDIT_TEXT_COLOR")){
            // Drops the picked colour's existing entry so it can be re-added at the front without
            // duplication.
            for(int i=0;i<savetextColorList.size();i++){
                if(color.equals(savetextColorList.get(i))){
                    savetextColorList.remove(i);
                }
            }
            // Moves the pick to the front; for example, a saved list A, B, C with C picked becomes
            // C, A, B and is stored as "C-A-B-".
            savetextColorList.add(0,color);
            StringBuilder sb = new StringBuilder();
            // At most the first 14 entries are written, so the stored list stays at the starter
            // length; each entry gets a trailing dash, which split later ignores.
            for(int i=0;i<14;i++){
                if (savetextColorList.size()>i){
                    sb.append(savetextColorList.get(i)+"-");
                }
            }
            SPUtils.put(getActivity(), "EDIT_TEXT_COLOR",sb.toString());
        }
    }
    /**
     * Background-colour counterpart of setOnItemClick, with the same recency reordering and
     * 14-entry cap, stored under EDIT_TEXTBG_COLOR.
     */
    private void setBgOnItemClick(ItemEditColorAdapter colorAdapter,String color){
        colorAdapter.chooseColor(color);
        activity.setTextBackgroundColor(color);
        if (SPUtils.contains(getActivity(),"EDIT_TEXTBG_COLOR")){
            for(int i=0;i<savebgColorList.size();i++){
                if(color.equals(savebgColorList.get(i))){
                    savebgColorList.remove(i);
                }
            }
            savebgColorList.add(0,color);
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<14;i++){
                if (savebgColorList.size()>i){
                    sb.append(savebgColorList.get(i)+"-");
                }
            }
            SPUtils.put(getActivity(), "EDIT_TEXTBG_COLOR",sb.toString());
        }
    }

    /**
     *  初始化数据
     */
    private void initData() {
        // Fresh lists on each call, so rebuilding the view never appends to old contents.
        textColorList=new ArrayList<>();
        bgColorList=new ArrayList<>();
        savetextColorList=new ArrayList<>();
        savebgColorList=new ArrayList<>();

        // The text-colour key decides between first run and restoring; the background list is only
        // restored inside this branch.
        if (SPUtils.contains(getActivity(),"EDIT_TEXT_COLOR")){
            String storedTextColors = (String) SPUtils.get(getActivity(), "EDIT_TEXT_COLOR","-");
            String[] ss = null;
            // Skips a stored value of just "-" or one without a separator, which would otherwise
            // produce an empty or single-token split.
            if (storedTextColors.contains("-") && storedTextColors.length()>1) {
                ss = storedTextColors.split("-");
                for (int i=0;i<ss.length;i++){
                    textColorList.add(ss[i]);
                    savetextColorList.add(ss[i]);
                }
            }
            if (SPUtils.contains(getActivity(),"EDIT_TEXTBG_COLOR")){
                String storedBgColors = (String) SPUtils.get(getActivity(), "EDIT_TEXTBG_COLOR","-");
                if (storedBgColors.contains("-") && storedBgColors.length()>1) {
                    String[] ss2 = storedBgColors.split("-");
                    for (int i=0;i<ss2.length;i++){
                        bgColorList.add(ss2[i]);
                        savebgColorList.add(ss2[i]);
                    }
                }
            }
        }else{
            // First run: fills all four lists with the starter colours and writes the same
            // dash-joined string under both keys, so later picks find the keys present and get
            // saved.
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<defaultColors.length;i++){
                sb.append(defaultColors[i]+"-");
                textColorList.add(defaultColors[i]);
                savetextColorList.add(defaultColors[i]);
                bgColorList.add(defaultColors[i]);
                savebgColorList.add(defaultColors[i]);
            }
            SPUtils.put(getActivity(), "EDIT_TEXT_COLOR",sb.toString());
            SPUtils.put(getActivity(), "EDIT_TEXTBG_COLOR",sb.toString());
        }

        // Adapters are only created for non-empty lists, so an empty stored string leaves that
        // grid with no adapter.
        if (textColorList.size()>0){
            colorAdapter=new ItemEditColorAdapter(getActivity());
            gvTextColor.setAdapter(colorAdapter);
            colorAdapter.addData(textColorList);
        }
        if (bgColorList.size()>0){
            bgColorAdapter=new ItemEditColorAdapter(getActivity());
            gvBgColor.setAdapter(bgColorAdapter);
            bgColorAdapter.addData(bgColorList);
        }
    }

    /**
     * Binds the same view again after onCreateView has already done so; the second bind reassigns
     * the same fields and listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    /**
     * Unbinding nulls the view fields; the listener callbacks below guard against that because the
     * activity can still call them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.edit_left_align ,R.id.edit_middle_align ,R.id.edit_right_align ,R.id.edit_out_align
    ,R.id.add_line_space ,R.id.reduce_line_space ,R.id.tv_char_color ,R.id.tv_bg_color
    ,R.id.tv_textcolor_normal ,R.id.tv_bgcolor_normal
    })
    public void onClick(View view){
        // Each style toggle flips its flag, highlights its button through setBottonStatus and
        // tells the activity to toggle the style, so the local flag mirrors the editor only if
        // both start in step.
        switch (view.getId()){
            case R.id.edit_left_align://加粗
                isBold=!isBold;
                setBottonStatus(editLeftAlign,isBold);
                activity.setBold();//加粗控制
                break;
            case R.id.edit_middle_align://斜体
                isItalic=!isItalic;
                activity.setItalic();
                setBottonStatus(editMiddleAlign,isItalic);
                break;
            case R.id.edit_right_align://下划线
                isUnderline=!isUnderline;
                activity.setUnderline();
                setBottonStatus(editRightAlign, isUnderline);
                break;
            case R.id.edit_out_align://删除线
                isStrikeThrough=!isStrikeThrough;
                activity.setStrikeThrough();
                setBottonStatus(editOutAlign, isStrikeThrough);
                break;
            case R.id.reduce_line_space:
                // The stepper stops at the ends of fontSizeList. From the default index 6 (16),
                // one minus gives 15 and one plus gives 18; at index 0 or 10 the press does
                // nothing.
                if (fontSizeIndex>0){
                    fontSizeIndex=fontSizeIndex-1;
                    activity.setFontSize(fontSizeList[fontSizeIndex]);
                    tvLineSpace.setText(""+fontSizeList[fontSizeIndex]);
                }
                break;
            case R.id.add_line_space:
                if (fontSizeIndex<fontSizeList.length-1){
                    fontSizeIndex=fontSizeIndex+1;
                    activity.setFontSize(fontSizeList[fontSizeIndex]);
                    tvLineSpace.setText(""+fontSizeList[fontSizeIndex]);
                }
                break;
            // Switching tabs shows one grid and its reset label, hides the other pair and swaps
            // the tab backgrounds and text colours; isTextColor records the choice for the popup.
            case R.id.tv_char_color:
                isTextColor=true;//文字色
                gvTextColor.setVisibility(View.VISIBLE);
                tvTextcolorNormal.setVisibility(View.VISIBLE);
                gvBgColor.setVisibility(View.GONE);
                tvBgcolorNormal.setVisibility(View.GONE);
                tvCharColor.setBackgroundResource(R.drawable.edit_left_char_selc);
                tvBgColor.setBackgroundResource(R.drawable.edit_right);
                tvCharColor.setTextColor(ToolUtil.getResourceColors(R.color.white));
                tvBgColor.setTextColor(ToolUtil.getResourceColors(R.color.color_noselc_edit));

                break;
            case R.id.tv_bg_color:
                isTextColor=false;//背景色
                gvTextColor.setVisibility(View.GONE);
                tvTextcolorNormal.setVisibility(View.GONE);
                gvBgColor.setVisibility(View.VISIBLE);
                tvBgcolorNormal.setVisibility(View.VISIBLE);
                tvCharColor.setBackgroundResource(R.drawable.edit_left_char);
                tvBgColor.setBackgroundResource(R.drawable.edit_right_selc);
                tvCharColor.setTextColor(ToolUtil.getResourceColors(R.color.color_noselc_edit));
                tvBgColor.setTextColor(ToolUtil.getResourceColors(R.color.white));
            break;
            case R.id.tv_textcolor_normal:
                // The reset labels apply fixed black text or white background and let the adapter
                // mark its default; the recent lists are not changed.
                activity.setTextColor("#000000");
                colorAdapter.chooseDefault();
                break;
            case R.id.tv_bgcolor_normal:
                activity.setTextBackgroundColor("#ffffff");
                bgColorAdapter.chooseDefault();
                break;
            default:
                break;
        }
    }

    /**
     * Returns quietly when the view has been unbound, since the activity callbacks can arrive
     * after onDestroyView.
     */
    private void setBottonStatus(ImageView imageView,boolean is){
        if (imageView==null){
            return;
        }
        if(is) {
            imageView.setSelected(true);
        }else{
            imageView.setSelected(false);
        }
    }

    /**
     * Builds the popup content once per view creation. The click handler reads isTextColor and the
     * slot indices at tap time, so the popup serves both tabs.
     */
    private void initPopView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_edit_color, null);
        GridView gridView=(GridView) view.findViewById(R.id.gv_color);
        TextView tvCancel=(TextView) view.findViewById(R.id.tv_only_cancle);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The popup adapter gets its own copy of the palette in list, which the click handler
        // indexes by grid position.
        final ItemEditColorAdapter editColorAdapter=new ItemEditColorAdapter(getActivity());
        gridView.setAdapter(editColorAdapter);
        final List<String> list=new ArrayList<>();
        for(int i=0;i<allColors.length;i++){
            list.add(allColors[i]);
        }
        editColorAdapter.addData(list);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pickedColor=list.get(position);

                if(isTextColor){
                    // A colour already present in the grid is only selected, so the grid never
                    // holds the same colour twice through the popup.
                    boolean hasColor=false;
                    for(int i=0;i<textColorList.size();i++){
                        if(pickedColor.equals(textColorList.get(i))){
                            hasColor=true;
                            break;
                        }
                    }
                    if(!hasColor){
                        // With a long-pressed slot the new colour overwrites that swatch in place.
                        // Otherwise the last swatch is dropped and the new one is put first, so
                        // the grid keeps its length.
                        if(-1!=chooseTextColorPos){
                            textColorList.set(chooseTextColorPos,pickedColor);
                        }else{
                            textColorList.remove(textColorList.size()-1);
                            textColorList.add(0,pickedColor);
                        }
                    }

                    // Passes the updated list to the adapter, then reuses the tap path to apply
                    // the colour and push it onto the saved recent list.
                    colorAdapter.addData(textColorList);
                    setOnItemClick(colorAdapter, pickedColor);
                }else{
                    boolean hasColor=false;
                    for(int i=0;i<bgColorList.size();i++){
                        if(pickedColor.equals(bgColorList.get(i))){
                            hasColor=true;
                            break;
                        }
                    }
                    if(!hasColor){
                        if(-1!=chooseBgColorPos){
                            bgColorList.set(chooseBgColorPos,pickedColor);
                        }else{
                            bgColorList.remove(bgColorList.size()-1);
                            bgColorList.add(0,pickedColor);
                        }
                    }

                    bgColorAdapter.addData(bgColorList);
                    setBgOnItemClick(bgColorAdapter, pickedColor);
                }
                // Dismissing triggers the listener set in shareView, which restores the activity
                // window's full opacity.
                window.dismiss();
            }
        });

    }

    /**
     * Opens the colour popup at the bottom of ll_root and dims the host window while it is open.
     */
    private void shareView() {

        // A new PopupWindow is made on every call around the same content view, and the field then
        // points at the newest one for the cancel and pick handlers.
        window = new PopupWindow(view, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable, together with the background drawable set next, lets a touch outside or the
        // back key dismiss the popup.
        window.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        window.setBackgroundDrawable(new ColorDrawable());
        window.setAnimationStyle(R.style.popwindow_anim_style);


        // ll_root is looked up on the activity, so the activity layout must contain it.
        window.showAtLocation((View) getActivity().findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);

        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Alpha is only changed on the copied attributes here; the window takes it after the 500
        // ms delay, letting the popup animation start first.
        params.alpha = 0.80f;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runs check getActivity, since the fragment may be detached before
                // they fire.
                if (getActivity() != null) {
                    getActivity().getWindow().setAttributes(params);
                }
            }
        }, 500);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity 200 ms after dismissal, using the same attributes object
                // that was dimmed.
                params.alpha = 1f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().getWindow().setAttributes(params);
                        }
                    }
                }, 200);
            }
        });
    }


    /**
     * Colour reports from the activity are ignored, so the grids do not follow the colour at the
     * cursor.
     */
    @Override
    public void onFragmentChangeColor(String color) {
    }

    @Override
    public void onFragmentChangeFrontSize(int fontSize) {
        // Only updates when the label is bound. A size found in fontSizeList moves the stepper
        // index to it; a size not in the list, such as 17, updates the label but leaves the index,
        // so the next step moves from the old position.
        if (tvLineSpace!=null){
            for(int i=0;i<fontSizeList.length;i++){
                if(fontSize==fontSizeList[i]){
                    fontSizeIndex=i;
                    break;
                }
            }
            tvLineSpace.setText(""+fontSize);
        }
    }

    /**
     * The style callbacks set the flag and button state without calling the activity back, keeping
     * the next toggle tap in step with the text at the cursor.
     */
    @Override
    public void onFragmentChangeBold(boolean is) {
        isBold=is;
        setBottonStatus(editLeftAlign,is);
    }

    @Override
    public void onFragmentChangeItalic(boolean is) {
        isItalic=is;
        setBottonStatus(editMiddleAlign,is);
    }

    @Override
    public void onFragmentChangeUnderline(boolean is) {
        isUnderline=is;
        setBottonStatus(editRightAlign,is);
    }

    @Override
    public void onFragmentChangeStrikeThrough(boolean is) {
        isStrikeThrough=is;
        setBottonStatus(editOutAlign,is);
    }
}
