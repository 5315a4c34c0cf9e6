// Stand-in for the MuPDF viewer fork (com.artifex.mupdf.viewer), which can't be had: the viewer's settings, made from
// the JS payload and handed to DocumentActivity as the "pdfDocViewConfig" extra.
package com.artifex.mupdf.viewer;

import com.syrotro.ecs.plugin.pdf.PdfPayload;

import java.io.Serializable;

public class PdfDocViewConfig implements Serializable {
    private final PdfPayload payload;

    public PdfDocViewConfig(PdfPayload payload) {
        this.payload = payload;
    }
}
