/*
 * Receives the favorites broadcast and forwards a PdfResult with action favoriteAction to the JS
 * callback as a JSON string through PdfModule.sendMessage.
 */
package com.syrotro.ecs.plugin.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

/**
 * pdf收藏的广播，将收藏操作回传给 JS 回调
 */

public class PdfFavoritesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PdfResult pdfResult = new PdfResult();
        pdfResult.setAction("favoriteAction");
        PdfModule.sendMessage(JSON.toJSONString(pdfResult));
    }
}
