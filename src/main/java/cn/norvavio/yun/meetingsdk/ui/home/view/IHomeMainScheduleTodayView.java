package cn.norvavio.yun.meetingsdk.ui.home.view;

import cn.norvavio.yun.meetingsdk.ui.home.bean.HomePageListBean;

import java.util.List;

/**
 * The "today" schedule page: the day's meetings and the date shown over them.
 */
public interface IHomeMainScheduleTodayView {
    void setDatas(List<HomePageListBean> datas);

    void setTimeTv(String str);
}
