/*
 * Shows a formatting toolbar for a rich text editor and turns each tap into a call on the hosting
 * MyRichEditorActivity. Alignment and list buttons keep a selected look that the fragment tracks
 * itself. Three counters hold line height, letter spacing and paragraph spacing, each shown in a
 * label beside its plus and minus controls. onCreateView registers the fragment with the activity,
 * so the activity can push the current alignment back through onFragmentChangeJustify. A long
 * press on the unordered list button opens a bottom popup for choosing a bullet style.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.OnFragmentChangeListener2;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

/**
 * Assumes its host is a MyRichEditorActivity; any other host fails at the cast in onCreateView.
 */
public class FragEditFormatFragment extends Fragment implements OnFragmentChangeListener2 {
    @Bind(R.id.ll_view)
    LinearLayout ll_view;
    @Bind(R.id.edit_left_align)
    ImageView editLeftAlign;
    @Bind(R.id.edit_middle_align)
    ImageView editMiddleAlign;
    @Bind(R.id.edit_right_align)
    ImageView editRightAlign;
    @Bind(R.id.edit_out_align)
    ImageView editOutAlign;
    @Bind(R.id.edit_noorder_list)
    ImageView editNoorderList;
    @Bind(R.id.edit_hasorder_list)
    ImageView editHasorderList;
    @Bind(R.id.edit_frist_close)
    ImageView editFristClose;
    @Bind(R.id.edit_crave_line)
    ImageView editCraveLine;
    @Bind(R.id.tv_line_space)
    TextView tvLineSpace;
    @Bind(R.id.add_line_space)
    RelativeLayout addLineSpace;
    @Bind(R.id.reduce_line_space)
    RelativeLayout reduceLineSpace;

    @Bind(R.id.tv_char_space)
    TextView tvCharSpace;
    @Bind(R.id.add_char_space)
    RelativeLayout addCharSpace;
    @Bind(R.id.reduce_char_space)
    RelativeLayout reduceCharSpace;

    @Bind(R.id.tv_paragraph_close)
    TextView tvParagraphClose;
    @Bind(R.id.add_paragraph_close)
    RelativeLayout addParagraphClose;
    @Bind(R.id.reduce_paragraph_close)
    RelativeLayout reduceParagraphClose;

    private PopupWindow window;
    /**
     * The popup content is inflated once in initPopView and reused by every PopupWindow that
     * shareView builds.
     */
    private View view;
    private MyRichEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_edit_format, null);
        ButterKnife.bind(this, rootView);

        activity = (MyRichEditorActivity) getActivity();
        MyRichEditorActivity.setOnFragmentChangeListener2(this);
        // Runs before the long-press listener is set, so view is ready whenever shareView wraps
        // it.
        initPopView();

        // Long press on the unordered list button opens the bullet style picker
        editNoorderList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the same touch does not also fire the
                // short click that toggles the list.
                shareView();
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds again to the same root, replacing the fields and click listeners set in
        // onCreateView. Binding does not touch the long-click listener on editNoorderList, so it
        // stays.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. The counters and list flags are plain fields and keep
        // their values.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.edit_left_align, R.id.edit_middle_align,R.id.edit_right_align,R.id.edit_out_align,
            R.id.add_line_space,R.id.reduce_line_space, R.id.edit_noorder_list, R.id.edit_hasorder_list,R.id.edit_frist_close,R.id.edit_crave_line,
            R.id.add_char_space,R.id.reduce_char_space,
            R.id.add_paragraph_close,R.id.reduce_paragraph_close
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_left_align:
                setBottonStatus(editLeftAlign);
                activity.setAlignLeft();
                break;
            case R.id.edit_middle_align:
                setBottonStatus(editMiddleAlign);
                activity.setAlignCenter();
                break;
            case R.id.edit_right_align:
                setBottonStatus(editRightAlign);
                activity.setAlignRight();
                break;
            case R.id.edit_out_align:
                setBottonStatus(editOutAlign);
                activity.setAlignJustify();
                break;
            case R.id.reduce_line_space:
                // Line height never drops below 1. At 1, a tap on minus does nothing; at 3 it
                // sends 2 and shows "2". The plus side has no upper limit.
                if(lineHeight > 1){
                    activity.setLineheight(--lineHeight);
                    tvLineSpace.setText(lineHeight+"");
                }
                break;
            case R.id.add_line_space:
                activity.setLineheight(++lineHeight);
                tvLineSpace.setText(lineHeight+"");
                break;
            case R.id.edit_noorder_list:
                // The button's toggle state flips, but the activity is asked to insert a disc list
                // on every tap, whether the button ends up selected or not.
                setOrderSta(editNoorderList);
                activity.insertunorderedlist("disc");
                break;
            case R.id.edit_hasorder_list:
                setHasOrderSta(editHasorderList);
                activity.insertorderedlist("decimal");
                break;
            case R.id.edit_frist_close:
                activity.setIndent();
                break;
            case R.id.edit_crave_line:
                activity.setHorizontal();
                break;
            case R.id.reduce_char_space:
                // Letter spacing has a floor of 0, and paragraph spacing below follows the same
                // rule. At 0, minus is ignored; plus from 0 sends 1 and shows "1".
                if(letterSpace > 0){
                    activity.setLetterspacing(--letterSpace);
                    tvCharSpace.setText(letterSpace+"");
                }
                break;
            case R.id.add_char_space:
                activity.setLetterspacing(++letterSpace);
                tvCharSpace.setText(letterSpace+"");
                break;
            case R.id.reduce_paragraph_close:
                if(rowSpace > 0){
                    activity.setRowspacing(--rowSpace);
                    tvParagraphClose.setText(rowSpace+"");
                }
                break;
            case R.id.add_paragraph_close:
                activity.setRowspacing(++rowSpace);
                tvParagraphClose.setText(rowSpace+"");
                break;
        }

    }
    /**
     * Counters start at these values for each new fragment instance and are never read back from
     * the editor, so the labels reflect only changes made through this fragment.
     */
    int lineHeight = 1;
    int letterSpace = 0;
    int rowSpace = 0;

    /**
     * Clears all four alignment buttons, then checks the given one. Every caller passes one of
     * those four, so it is already unselected at the check and always ends up selected, leaving
     * exactly one alignment lit.
     */
    private void setBottonStatus(ImageView view) {
        editLeftAlign.setSelected(false);
        editMiddleAlign.setSelected(false);
        editRightAlign.setSelected(false);
        editOutAlign.setSelected(false);

        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
    }

    /**
     * Flags behind the two list buttons. At most one is true, because each setter clears the
     * other.
     */
    boolean noOrderList;
    boolean hasOrderList;

    /**
     * With both flags false, one tap selects the unordered button and a second tap deselects it. A
     * tap on the ordered button clears this flag and this button.
     */
    private void setOrderSta(ImageView view) {
        editHasorderList.setSelected(false);
        noOrderList = !noOrderList;
        hasOrderList = false;
        if (noOrderList == true) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
    }

    private void setHasOrderSta(ImageView view) {
        editNoorderList.setSelected(false);
        hasOrderList = !hasOrderList;
        noOrderList = false;
        if (hasOrderList == true) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
    }

    /**
     * Inflates the bullet style popup and wires its four actions. Each style choice toggles the
     * unordered button the same way a direct tap does, then inserts a list in that style.
     */
    private void initPopView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_unorder_list, null);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_only_cancle);

        view.findViewById(R.id.edit_type1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOrderSta(editNoorderList);
                activity.insertunorderedlist("circle");
                // window is assigned in shareView, the only path that shows this content, so it is
                // set by the time these handlers run.
                window.dismiss();
            }
        });

        view.findViewById(R.id.edit_type2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOrderSta(editNoorderList);
                activity.insertunorderedlist("disc");
                window.dismiss();
            }
        });

        view.findViewById(R.id.edit_type3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOrderSta(editNoorderList);
                activity.insertunorderedlist("square");
                window.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                window.dismiss();
            }
        });
    }

    private void shareView() {
        // A new PopupWindow is built on every long press around the same content view, full width
        // and only as tall as its content.
        window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setFocusable(true);
        // Setting a background lets taps outside the focusable popup dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setAnimationStyle(R.style.popwindow_anim_style);
        window.showAtLocation((View) getActivity().findViewById(R.id.ll_root),
                Gravity.BOTTOM, 0, 0);
        // Dims the activity to 80% after 500 ms and restores full opacity 200 ms after dismiss.
        // If the fragment has been detached by then, getActivity() is null and these delayed
        // runnables do nothing.
        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.8f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().getWindow().setAttributes(params);
                }
            }
        }, 500);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // alpha is changed on the same params object captured above, so the delayed
                // setAttributes restores full opacity.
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

    @Override
    public void onFragmentChangeJustify(String type) {
        if ("left".equals(type)) {
            setBottonStatus(editLeftAlign);
        }
        if ("center".equals(type)) {
            setBottonStatus(editMiddleAlign);
        }
        if ("right".equals(type)) {
            setBottonStatus(editRightAlign);
        }
        if ("justify".equals(type)) {
            setBottonStatus(editOutAlign);
        }
    }
}
