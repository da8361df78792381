/*
 * Passes each focus-lost event to the given FrmMain's txtDelay_focusLost. Other focus events are
 * ignored.
 */
package com.fenvidor.pro.transNet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FrmMain_txtDelay_focusAdapter extends FocusAdapter {
    final FrmMain frmMain;

    public void focusLost(FocusEvent e) {
        frmMain.txtDelay_focusLost(e);
    }

    FrmMain_txtDelay_focusAdapter(FrmMain frmMain) {
        this.frmMain = frmMain;
    }
}
