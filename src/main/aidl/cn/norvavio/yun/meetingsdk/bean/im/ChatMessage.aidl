package cn.norvavio.yun.meetingsdk.bean.im;

parcelable ChatMessage;
