/*
 * Shows a non-cancellable alert with a title and two text buttons, and reports the choice through
 * the nested DialogInterface before closing. The layout, views and typefaces are set up in
 * onCreate, so they exist only once the dialog is shown. Each button calls its own callback and
 * then dismisses the dialog.
 */
package com.elvitec.athan.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.R;

public class DialogCallerId extends AlertDialog {

    private DialogInterface dialogInterface;

    public DialogCallerId(Context context, DialogInterface dialogInterface) {
        super(context);
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_calldorado);
        // Back presses and outside touches do nothing, so one of the two buttons is the only way
        // to close the dialog.
        setCancelable(false);

        final TextView title = (TextView) findViewById(R.id.DIALOG_TITLE);
        final TextView btOK = (TextView) findViewById(R.id.DIALOG_TRY);
        final TextView btCancel = (TextView) findViewById(R.id.DIALOG_NO);

        // Both typefaces are read from the app's assets each time the dialog is created.
        Typeface tfThin = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Thin.otf");
        Typeface tfNormal = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Normal.otf");

        title.setTypeface(tfThin);
        btOK.setTypeface(tfNormal);
        btCancel.setTypeface(tfNormal);

        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so it executes while the dialog is still on
                // screen.
                dialogInterface.onClickOK();
                DialogCallerId.this.dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInterface.onClickCancel();
                DialogCallerId.this.dismiss();
            }
        });
    }

    public interface DialogInterface {
        void onClickOK();
        void onClickCancel();
    }
}
