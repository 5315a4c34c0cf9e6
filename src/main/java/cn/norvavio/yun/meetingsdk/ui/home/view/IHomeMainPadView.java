package cn.norvavio.yun.meetingsdk.ui.home.view;

/**
 * The pad home page, as the pages it holds (the audio/video preview) know it.
 */
public interface IHomeMainPadView {
}
