package com.qd.ui.data;

import java.io.Serializable;

/** A stored payee account, opened for preview or editing. */
public class PreviewBankInfo implements Serializable {
    public Object bankId;
    public String bankNumber;
    public String idAddress;
    public String userName;
    public String bankIDcard;
    public String bankName;
    public String invoicePhone;
    public String idPic1;
    public String idPic2;
}
