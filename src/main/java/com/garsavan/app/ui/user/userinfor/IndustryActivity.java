/*
 * Screen with a fixed title whose list gets no adapter, so it shows no rows. A fixed no-data text
 * is passed along with mRv through a builder chain. The back button is the only interaction and
 * finishes the activity. No presenter is bound and initData loads nothing.
 */
package com.garsavan.app.ui.user.userinfor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.widget.b.b_2;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.entity.User;

import java.util.List;

public class IndustryActivity extends BaseActivity {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private RecyclerView mRv;

    List<User> users = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_industry;
    }

    @Override
    protected void initPresenter(){


    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("职业");
        mTitleBackBtn = (ImageButton)findViewById(R.id.title_back_btn);
        mRv = (RecyclerView) findViewById(R.id.m_rv);
        // With a null adapter the list has no rows to show.
        mRv.setAdapter(null);
        b_2.a_2.a(this).a("暂无数据").a(mRv);

    }

    @Override
    protected void initData(){
    }

    @Override
    protected void initListener() {
        // The activity itself handles the click, and onClick dispatches on the view id.
        mTitleBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        // Only the back button id is handled; clicks from any other id do nothing.
        switch (view.getId()){
            case R.id.title_back_btn:
                finish();
                break;
        }
    }
}
