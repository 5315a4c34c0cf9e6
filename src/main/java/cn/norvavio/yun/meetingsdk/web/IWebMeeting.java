/*
 * Declares the handle to an embedded web meeting view. The host must forward Activity lifecycle,
 * permission results and back presses to it. It also loads URLs and receives scan results. The
 * setters for debug, wps-sid and UA return the same interface, so calls can be chained.
 */
package cn.norvavio.yun.meetingsdk.web;

import android.view.View;

public interface IWebMeeting {

    /**
     * 设置开启log
     */
    IWebMeeting setDebug(boolean isDebug);

    void loadUrl(String url);

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();

    @Deprecated
    void onBackClick();

    /**
     * 当通过扫码成功后如果扫的二维码是登录成功后，则带着参数调用的。
     */
    void onScanSuccess(String codeContent);

    /**
     * 设置用户授权成功后的wps-sids。
     * */
    IWebMeeting setWpsSid(String wpsSid);

    /**
     * 返回整个Web界面的View对象，你可以对View进行布局或者其他操作，但是请你不要
     * 对View进行remove操作，否则和可能导致不一样的结果。
     */
    View getRoot();

    /**
     * 针对会控用，需要用户自己配置ua
     * */
    IWebMeeting setUA(String ua);
}
