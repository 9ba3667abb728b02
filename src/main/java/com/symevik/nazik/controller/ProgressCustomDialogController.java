/*
 * Shows and hides a loading dialog with no title that the user cannot cancel, whose message comes
 * from the string resource id given at construction.
 */
package com.symevik.nazik.controller;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.util.Utils;

public class ProgressCustomDialogController {

    private Dialog dialog;
    private Utils utils;
    private Context context;

    public ProgressCustomDialogController(Context context, int resId) {
        this.context=context;
        dialog = new Dialog(context);
        // With cancel disabled, back presses cannot close it; only hideDialog does.
        dialog.setCancelable(false);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_av_loader_with_text);
        utils=new Utils(context);

        TextView textView=(TextView) dialog.findViewById(R.id.txtMesg);
        textView.setText(utils.getStringFromResourceId(resId));
    }

    public void showDialog(){
        dialog.show();
    }

    public void hideDialog(){
        // hide keeps the dialog alive, so showDialog can show it again.
        dialog.hide();
    }

}
