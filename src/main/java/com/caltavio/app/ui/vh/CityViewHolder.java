/*
 * Renders one city entry in a city picker list, with an optional letter header and a relocate
 * button on the first row. showMessage hides both extras, sets the city name and letter, and wires
 * the row tap to the listener. bind and bindFirst call it first and then reveal the header or the
 * button. Because each bind starts by hiding them, a reused row never keeps a header or button
 * from an earlier item.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.ui.SelectCityActivity;
import com.caltavio.app.ui.base.ViewHolder;

public class CityViewHolder extends ViewHolder {

    public static final String TAG = CityViewHolder.class.getSimpleName();

    @ViewById(R.id.letter_layout)
    private LinearLayout mLetterLayout;

    @ViewById(R.id.letter)
    private TextView mLetter;

    @ViewById(R.id.city_item)
    private LinearLayout mCityItem;

    @ViewById(R.id.divider)
    private TextView divider;

    @ViewById(R.id.name)
    private TextView name;

    @ViewById(R.id.refresh)
    private ImageButton mRefresh;

    public CityViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final SelectCityActivity.CityGroup currentCityGroup, final SelectCityActivity.CityGroup frontCityGroup, final OnCitySelectListener listener) {

        showMessage(currentCityGroup, listener);

        // The header appears only when this group's letter differs from the previous row's and is
        // not "Hot". Example: a previous row "B" and a current row "C" show the header, while "C"
        // after "C" does not. frontCityGroup must not be null.
        if (!currentCityGroup.getFirstLetter().equals(frontCityGroup.getFirstLetter()) && !currentCityGroup.getFirstLetter().equals("Hot")) {
            mLetterLayout.setVisibility(View.VISIBLE);
        }
    }

    public void bindFirst(final SelectCityActivity.CityGroup cityGroup, final OnCitySelectListener listener) {
        showMessage(cityGroup, listener);

        // The first row also shows the refresh button, and a tap on it asks the listener to
        // restart location.
        mRefresh.setVisibility(View.VISIBLE);
        mRefresh.setFocusable(true);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnRestartLocation();
                }
            }
        });

    }

    /**
     * 复用代码，选择城市对应的信息
     * @param cityGroup
     * @param listener
     */
    public void showMessage(final SelectCityActivity.CityGroup cityGroup, final OnCitySelectListener listener) {
        // Both extras are reset here, so callers only switch on the one they need.
        mRefresh.setVisibility(View.GONE);
        mLetterLayout.setVisibility(View.GONE);
        name.setText(cityGroup.getCity().getName());
        mLetter.setText(cityGroup.getFirstLetter());
        mCityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnCitySelect(cityGroup);
                }
            }
        });
    }

    /**
     * Callbacks for a chosen city and for a request to locate again. With a null listener, taps do
     * nothing.
     */
    public interface OnCitySelectListener {
        void OnCitySelect(SelectCityActivity.CityGroup cityGroup);

        void OnRestartLocation();
    }
}
