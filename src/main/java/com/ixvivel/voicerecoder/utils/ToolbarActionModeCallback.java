/*
 * Drives a contextual action mode. On creation it inflates the contextual menu. On preparation it
 * colors the status bar and pins the delete item to the bar. A delete tap and the end of the mode
 * are forwarded to the ActionModeListener supplied by the caller.
 */
package com.ixvivel.voicerecoder.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.RequiresApi;
import androidx.appcompat.view.ActionMode;

import com.ixvivel.voicerecoder.R;

public class ToolbarActionModeCallback implements ActionMode.Callback {

    private Activity mActivity;
    private ActionModeListener mListener;

    /**
     * Receives the delete tap and the end of the action mode.
     */
    public interface ActionModeListener {
        void onActionDelete();

        void onDestroyActionMode();
    }

    public ToolbarActionModeCallback(Activity activity, ActionModeListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_contextual_menu, menu);
        return true;
    }

    /**
     * setStatusBarColor exists only from API 21, hence the API requirement. The delete item is
     * forced to show as a bar button, not in the overflow menu.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning true for every item marks every click as handled, including clicks on items
        // other than delete, which do nothing.
        if (item.getItemId() == R.id.action_delete) {
            mListener.onActionDelete();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mListener.onDestroyActionMode();
    }
}
