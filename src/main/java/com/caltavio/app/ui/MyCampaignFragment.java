/*
 * Shows a pull-to-refresh list of the user's campaigns, filtered to one type chosen when the
 * fragment is created. loadInBackground fetches the full campaign body from CampaignLogic and
 * copies out only the activation or invalid list, depending on mCampaignType. onLoadComplete then
 * replaces or extends the adapter data. A row click opens BrowserActivity on the campaign's
 * redirect URL with the user id appended.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltavio.app.R;
import com.caltavio.app.logic.CampaignLogic;
import com.caltavio.app.model.Campaigns;
import com.caltavio.app.model.CampaignsBody;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.UserToken;
import com.caltavio.app.ui.base.ListFragment;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.CampaignViewHolder;
import com.caltavio.app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的活动
 */
public class MyCampaignFragment extends ListFragment<CampaignViewHolder, Campaigns, Void, Result<ArrayList<Campaigns>>> {
    /**
     * These values act only as selectors in loadInBackground's switch; the pager passes
     * CAMPAIGN_PROGRESSING for tab 0 and CAMPAIGN_COMPLETED for tab 1.
     */
    public static final int CAMPAIGN_PROGRESSING = 2;
    public static final int CAMPAIGN_COMPLETED = 3;
    /**
     * Set through newInstance's arguments, which a re-created fragment keeps; a fragment without
     * them keeps 0, which matches no case, so it loads an empty body.
     */
    private int mCampaignType;

    public static MyCampaignFragment newInstance(int campaign_type) {
        MyCampaignFragment fragment = new MyCampaignFragment();
        Bundle args = new Bundle();
        args.putInt("campaign_type", campaign_type);
        fragment.setArguments(args);
        return fragment;
    }

    public MyCampaignFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) mCampaignType = getArguments().getInt("campaign_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_campaign, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMode(PullToRefreshMode.PULL_FROM_START);
        setOnListScrollListener(null);
        // The first load starts as soon as the view exists, without waiting for a pull gesture.
        onRefresh();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public CampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fragment_my_campaign_list_item, parent, false);
        return new CampaignViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CampaignViewHolder holder, int position) {
        Campaigns campaigns = getItem(position);
        holder.bind(campaigns);
    }

    @Override
    public Result<ArrayList<Campaigns>> loadInBackground() throws Exception {

        // The returned Result copies only the code from the server result, and its body stays null
        // unless the call succeeded and the type matched.
        Result<ArrayList<Campaigns>> data = new Result<>();
        Result<CampaignsBody> result = CampaignLogic.getCampaignsList();
        data.setCode(result.getCode());
        if (result.isSuccess() && result.getBody() != null) {
            switch (mCampaignType) {
                //正在进行的
                case CAMPAIGN_PROGRESSING:
                    // The instanceof test guards the typed getBody call so that a body of another
                    // type leaves data's body null.
                    if (result.getBody() instanceof CampaignsBody) {
                        data.setBody(result.getBody(CampaignsBody.class).getActivation());
                    }
                    break;
                //已过期
                case CAMPAIGN_COMPLETED:
                    if (result.getBody() instanceof CampaignsBody) {
                        data.setBody(result.getBody(CampaignsBody.class).getInvalid());
                    }
                    break;
                default:
                    break;
            }
        }
        return data;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Campaigns>> data) {
        super.onRefreshComplete();
        // A refresh clears the old rows so that the new list replaces them, while a load-more
        // appends.
        if (!isLoadMore()) {
            getData().clear();
        }

        // A null body, from a failed call or an unknown type, leaves the list empty after a
        // refresh.
        if (data.getBody() != null) getData().addAll(data.getBody());
        notifyDataSetChanged();


    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Campaigns data = getItem(position);
        String baseurl = data.getUrl_redirect();
        UserToken userToken = UserToken.getCurrentUserToken();
        // Appends "/uid/" followed by the uid, or 0 when no token exists, and passes it as
        // extra_url; the item keeps its own link.
        final String url = baseurl + "/uid/" + (userToken != null ? userToken.getUid() : 0);
        ActivityUtils.startActivity(getActivity(), BrowserActivity.class, new HashMap<String, Object>() {{
            put("extra_url", url);
        }});
    }
}
