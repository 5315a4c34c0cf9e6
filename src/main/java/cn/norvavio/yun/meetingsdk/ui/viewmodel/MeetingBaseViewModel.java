package cn.norvavio.yun.meetingsdk.ui.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * The base of the meeting screen's view models.
 */
public class MeetingBaseViewModel extends ViewModel {
}
