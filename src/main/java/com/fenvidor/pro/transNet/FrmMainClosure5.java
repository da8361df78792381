package com.fenvidor.pro.transNet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FrmMainClosure5 extends FocusAdapter {
    final FrmMain frmMain;

    public void focusLost(FocusEvent e) {
        frmMain.txtDelay_focusLost(e);
    }

    FrmMainClosure5(FrmMain frmMain) {
        this.frmMain = frmMain;
    }
}
