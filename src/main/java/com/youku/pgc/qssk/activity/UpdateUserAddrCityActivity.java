/*
 * Lets the user pick an entry from a fixed two-item list and gathers the entries linked to it.
 * initData fills cityInfoList and proviceInfoList with hardcoded items, joined by ProviceInfo's
 * cityId. initUI shows the CityInfo names in a list. On each click it refills selectProvice with
 * every ProviceInfo whose cityId equals the clicked item's id.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.base.adapter.BaseAdapterHelper;
import com.youku.framework.base.adapter.QuickAdapter;
import com.youku.pgc.R;
import com.youku.pgc.qssk.domain.CityInfo;
import com.youku.pgc.qssk.domain.ProviceInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateUserAddrCityActivity extends BaseActivity {

    private ListView listviewCityInfo;

    private List<CityInfo> cityInfoList;
    private List<ProviceInfo> proviceInfoList;

    // 存放点击城市后对应的省
    private List<ProviceInfo> selectProvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_addr_cityinfo);

        initData();
        initUI();
    }

    /**
     * Must run before initUI, because the adapter and click handler read both lists.
     */
    private void initData() {
        cityInfoList = new ArrayList<CityInfo>();
        proviceInfoList = new ArrayList<ProviceInfo>();
        CityInfo c = new CityInfo();
        c.setId("1");
        c.setCityName("北京");

        CityInfo c1 = new CityInfo();
        c1.setId("2");
        c1.setCityName("山东");

        cityInfoList.add(c);
        cityInfoList.add(c1);

        ProviceInfo pi = new ProviceInfo();
        pi.setId("1");
        // cityId links each ProviceInfo to the CityInfo with the same id: two entries point to id
        // "1" and one to id "2".
        pi.setCityId("1");
        pi.setProName("海淀");

        ProviceInfo pi1 = new ProviceInfo();
        pi1.setId("2");
        pi1.setCityId("1");
        pi1.setProName("朝阳");

        ProviceInfo pi2 = new ProviceInfo();
        pi2.setId("3");
        pi2.setCityId("2");
        pi2.setProName("济南");

        proviceInfoList.add(pi);
        proviceInfoList.add(pi1);
        proviceInfoList.add(pi2);

    }

    private void initUI() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("选择省份");

        selectProvice = new ArrayList<ProviceInfo>();

        listviewCityInfo = (ListView) findViewById(R.id.listviewCityInfo);

        // Each row shows only the item's getCityName().
        QuickAdapter<CityInfo> adapter = new QuickAdapter<CityInfo>(this, R.layout.myself_cityandproviceinfo_item, cityInfoList) {
            @Override
            protected void convert(BaseAdapterHelper helper, CityInfo item) {

                helper.setText(R.id.tvAddrCityInfo, item.getCityName());

            }
        };
        listviewCityInfo.setAdapter(adapter);

        listviewCityInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes cityInfoList directly, which works because the adapter shows
                // that list in the same order.
                String cityId = cityInfoList.get(position).getId();
                selectProvice.clear();
                // Compares strings with equals. For example, clicking the first row (id "1")
                // leaves the two entries whose cityId is "1" in selectProvice, and clicking the
                // second row leaves one.
                for (ProviceInfo pi : proviceInfoList) {
                    if (pi.getCityId().equals(cityId)) {
                        selectProvice.add(pi);
                    }
                }

            }
        });

    }
}
