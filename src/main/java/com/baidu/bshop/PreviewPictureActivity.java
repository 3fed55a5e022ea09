package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bshop.adapter.PreviewPictureAdapter;
import com.baidu.bshop.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pages through pictures at full size and ticks them. SelectPictureActivity opens it with type
 * SELECT (the whole gallery, ticked = selectPositionList) or 2 (only the ticked pictures,
 * selectPositionList holding their gallery positions); UploadPictureActivity opens it with type 2
 * and no list, so the ticks are positions in pathList. The result hands the ticks back in
 * selectPositionList, with goto GO_UPLOAD from the confirm button and GO_REFRESH from back.
 */
public class PreviewPictureActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<String> mPathList;
    /** The selectPositionList entry each page stands for. */
    private ArrayList<Integer> mPositions = new ArrayList<Integer>();
    private ArrayList<Integer> mSelected = new ArrayList<Integer>();
    private int mWebNum;
    private ViewPager mViewPager;
    private ImageView mSelectIv;
    private TextView mTitle;
    private TextView mNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        Intent intent = getIntent();
        boolean all = intent.getIntExtra("type", SelectPictureActivity.SELECT) == SelectPictureActivity.SELECT;
        mWebNum = intent.getIntExtra("web_number", 0);
        mPathList = intent.getStringArrayListExtra("pathList");
        ArrayList<Integer> list = intent.getIntegerArrayListExtra("selectPositionList");
        for (int i = 0; i < mPathList.size(); i++) {
            mPositions.add(all || list == null ? i : list.get(i));
        }
        if (!all) {
            mSelected.addAll(mPositions);
        } else if (list != null) {
            mSelected.addAll(list);
        }

        findViewById(R.id.back_ll).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);
        mSelectIv = (ImageView) findViewById(R.id.iv_select);
        mSelectIv.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.titlebar_title);
        mNumber = (TextView) findViewById(R.id.refresh_no);
        PreviewPictureAdapter adapter = new PreviewPictureAdapter(this);
        adapter.setPathList(mPathList);
        mViewPager = (ViewPager) findViewById(R.id.preview_vp);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateView();
            }
        });
        mViewPager.setCurrentItem(intent.getIntExtra("position", 0));
        updateView();
    }

    final void updateView() {
        int page = mViewPager.getCurrentItem();
        mTitle.setText((page + 1) + "/" + mPathList.size());
        mSelectIv.setImageResource(mSelected.contains(mPositions.get(page)) ? R.drawable.btn_check : R.drawable.btn_uncheck);
        mNumber.setVisibility(mSelected.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        mNumber.setText(String.valueOf(mSelected.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                Integer position = mPositions.get(mViewPager.getCurrentItem());
                if (mSelected.contains(position)) {
                    mSelected.remove(position);
                } else if (mSelected.size() + mWebNum >= 5) {
                    // The same limit as the gallery's ticks
                    ToastUtil.showToast(this, "最多上传5张", R.drawable.toast_fail);
                } else {
                    mSelected.add(position);
                }
                updateView();
                break;
            case R.id.select:
                finishWith(SelectPictureActivity.GO_UPLOAD);
                break;
            case R.id.back_ll:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(SelectPictureActivity.GO_REFRESH);
    }

    /** The ticks go back in ascending order: page order for UploadPictureActivity, which keeps it. */
    private void finishWith(int go) {
        Collections.sort(mSelected);
        Intent data = new Intent();
        data.putExtra(SelectPictureActivity.GO, go);
        data.putIntegerArrayListExtra("selectPositionList", mSelected);
        data.putExtra("web_number", mWebNum);
        setResult(RESULT_OK, data);
        finish();
    }
}
