/*
 * Stand-in for the city picker library's picker, which no registry serves: plain dialogs that
 * pick a province, then one of its cities, then one of its districts, from a small table of real
 * region codes. Backing out of a dialog calls onCancel.
 */
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    // A code ending in 0000 is a province, one ending in 00 a city; the rest are districts. A city
    // shares its first two digits with its province, a district its first four with its city.
    private static final String[] REGIONS = {
            "110000 北京市", "110100 北京市", "110101 东城区", "110102 西城区", "110105 朝阳区", "110108 海淀区",
            "310000 上海市", "310100 上海市", "310101 黄浦区", "310104 徐汇区", "310115 浦东新区",
            "330000 浙江省", "330100 杭州市", "330102 上城区", "330106 西湖区",
            "440000 广东省", "440100 广州市", "440104 越秀区", "440106 天河区",
            "440300 深圳市", "440304 福田区", "440305 南山区",
    };
    private static final String[] TITLES = {"选择省份", "选择城市", "选择区县"};
    private static final CityPickerView instance = new CityPickerView();

    private OnCityItemClickListener listener;

    public static CityPickerView getInstance() {
        return instance;
    }

    public void setConfig(CityConfig config) {
        // CityConfig holds no settings, so there is nothing to keep
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker(Context context) {
        choose(context, 0, new String[3][]);
    }

    private static int level(String code) {
        return code.endsWith("0000") ? 0 : code.endsWith("00") ? 1 : 2;
    }

    // picked holds the code and name chosen at each level before this one
    private void choose(final Context context, final int level, final String[][] picked) {
        final List<String[]> rows = new ArrayList<>();
        for (String region : REGIONS) {
            String[] row = region.split(" ");
            if (level(row[0]) == level
                    && (level == 0 || row[0].startsWith(picked[level - 1][0].substring(0, 2 * level)))) {
                rows.add(row);
            }
        }
        String[] names = new String[rows.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = rows.get(i)[1];
        }
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(TITLES[level])
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picked[level] = rows.get(which);
                        if (level < 2) {
                            choose(context, level + 1, picked);
                        } else if (listener != null) {
                            listener.onSelected(new ProvinceBean(picked[0][0], picked[0][1]),
                                    new CityBean(picked[1][0], picked[1][1]),
                                    new DistrictBean(picked[2][0], picked[2][1]));
                        }
                    }
                })
                .setNegativeButton("取消", cancel)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
