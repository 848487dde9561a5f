package com.calmeto.model;

/** Where an order's PDF lies, relative to ClassGlobal.IMAGE_URL (getOrderListPdf). */
public class PdfLink {
    String pdf_link;

    public String getPdf_link() {
        return pdf_link;
    }
}
