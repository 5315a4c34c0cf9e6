package com.syrotro.ecs.plugin.pdf;

import java.io.Serializable;

/**
 * Payload of PdfModule.openPDF, mapped by fastjson from bean property names: a local path or an http(s) URL.
 */
public class PdfPayload implements Serializable {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
