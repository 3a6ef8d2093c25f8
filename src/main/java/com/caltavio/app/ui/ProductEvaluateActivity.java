/*
 * Shows the reviews of one goods item as a pull-to-refresh list, with a summary of how many
 * reviews fall in each of five rank levels. onCreate reads the ids from the intent and starts a
 * load at once. loadInBackground fetches the comment list for mGoodsId. onLoadComplete then fills
 * the list, writes the five rank counts and sets each of the five progress bars to that rank's
 * share of the comments just loaded.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.logic.ProductLogic;
import com.caltavio.app.model.ProductComment;
import com.caltavio.app.model.ProductCommentRank;
import com.caltavio.app.model.ProductCommentResult;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.ProductEvaluateViewHolder;
import com.caltavio.app.util.SuperToastUtils;

import java.util.ArrayList;

public class ProductEvaluateActivity extends
        ListActivity<ProductEvaluateViewHolder, ProductComment, Void, Result<ProductCommentResult>> {

    /**
     * id
     */
    private int mProductId;

    /**
     * 大数字id
     */
    private int mGoodsId;

    /**
     * 评论级别
     */
    @ViewById(R.id.rank1)
    private TextView rank1;

    @ViewById(R.id.rank2)
    private TextView rank2;

    @ViewById(R.id.rank3)
    private TextView rank3;

    @ViewById(R.id.rank4)
    private TextView rank4;

    @ViewById(R.id.rank5)
    private TextView rank5;

    /**
     * 进度条
     */
    @ViewById(R.id.percent1)
    private ProgressBar percent1;

    @ViewById(R.id.percent2)
    private ProgressBar percent2;

    @ViewById(R.id.percent3)
    private ProgressBar percent3;

    @ViewById(R.id.percent4)
    private ProgressBar percent4;

    @ViewById(R.id.percent5)
    private ProgressBar percent5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_evaluate);
        mProductId = getIntent().getIntExtra("extra_product_id", 0);
        // mGoodsId is the id the load sends; a missing extra gives 0, and that 0 is still sent.
        mGoodsId = getIntent().getIntExtra("extra_goods_id", 0);

        // Only pulling from the top is enabled, and onRefresh starts the first load straight away
        // without waiting for a pull.
        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();
    }

    @Override
    public ProductEvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.activity_product_evaluate_list_item, parent, false);
        return new ProductEvaluateViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ProductEvaluateViewHolder holder, int position) {
        ProductComment productComment = getItem(position);
        holder.bind(this, productComment );
    }

    @Override
    public Result<ProductCommentResult> loadInBackground() throws Exception {
        return ProductLogic.getProductCommentList(mGoodsId);
    }

    @Override
    public void onLoadComplete(Result<ProductCommentResult> data) {
        // A failed result shows its message and leaves the list and rank views as they were;
        // onRefreshComplete runs on both paths, so the refresh always ends.
        if (data.isSuccess()) {
            // A fresh load drops the old rows before adding new ones, while a load-more keeps them
            // and appends.
            if (!this.isLoadMore()) {
                getData().clear();
            }
            if (data.getBody() != null) {
                ArrayList<ProductComment> list = data.getBody().getComments();
                ProductCommentRank rank = data.getBody().getRank();
                // commentLength stays 0 when the body has no comment list, and in that case the
                // percentages below are skipped.
                int commentLength = 0;
                if (list != null) {
                    getData().addAll(list);
                    commentLength = list.size();
                }
                if (rank != null) {
                    // Each label shows a rank level's raw count.
                    rank1.setText(String.valueOf(rank.getRank1()));
                    rank2.setText(String.valueOf(rank.getRank2()));
                    rank3.setText(String.valueOf(rank.getRank3()));
                    rank4.setText(String.valueOf(rank.getRank4()));
                    rank5.setText(String.valueOf(rank.getRank5()));
                    //等级总评论次数
                    if (commentLength > 0) {
                        // Each bar shows a rank's count as a percent of the comments just loaded,
                        // cut down by the int cast: with rank1 = 3 and 12 comments, 3f / 12 * 100
                        // = 25. With no comments the bars keep their earlier progress, and no
                        // division by zero happens.
                        percent1.setProgress((int) ((float) rank.getRank1() / commentLength * 100f));
                        percent2.setProgress((int) ((float) rank.getRank2() / commentLength * 100f));
                        percent3.setProgress((int) ((float) rank.getRank3() / commentLength * 100f));
                        percent4.setProgress((int) ((float) rank.getRank4() / commentLength * 100f));
                        percent5.setProgress((int) ((float) rank.getRank5() / commentLength * 100f));
                    }
                }
            }
        } else {
            SuperToastUtils.showFailure(data.getMsg());
        }
        super.onRefreshComplete();
    }
}
