// Stand-in for Material Dialogs (0.9.6.0 needs the com.android.support libraries, which are not
// served): a single-choice list dialog with a negative button, handed on to Android's AlertDialog.
// Only the Builder calls that the app makes are here.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class MaterialDialog {

    private final AlertDialog dialog;

    private MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ListCallbackSingleChoice {
        /** Returns true to close the dialog after the pick. */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private Theme theme = Theme.LIGHT;
        private int titleRes;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice callback;
        private int negativeTextRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder items(int itemsRes) {
            this.items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.callback = callback;
            return this;
        }

        public Builder negativeText(int negativeTextRes) {
            this.negativeTextRes = negativeTextRes;
            return this;
        }

        public MaterialDialog show() {
            int alertTheme = theme == Theme.LIGHT
                    ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK;
            MaterialDialog[] shown = new MaterialDialog[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(context, alertTheme)
                    .setTitle(titleRes)
                    .setSingleChoiceItems(items, selectedIndex, (d, which) -> {
                        ListView list = ((AlertDialog) d).getListView();
                        View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
                        if (callback.onSelection(shown[0], itemView, which, items[which])) {
                            d.dismiss();
                        }
                    });
            if (negativeTextRes != 0) {
                builder.setNegativeButton(negativeTextRes, null);
            }
            shown[0] = new MaterialDialog(builder.show());
            return shown[0];
        }
    }
}
