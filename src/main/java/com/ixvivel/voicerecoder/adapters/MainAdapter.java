/*
 * Shows saved voice recordings in a RecyclerView. Each row has a name, duration, creation time and
 * size, plus a checkbox for multi-select and a popup menu to share, delete or rename. The adapter
 * keeps three pieces of shared state: a per-position checked map, the highlighted position, and a
 * flag for whether checkboxes are shown. Clicks, long clicks and checkbox changes in ViewHolder
 * write that state and report to MainAdapterListener, and bind reads it back whenever a row is
 * redrawn. The owner sets the checkbox flag before refreshing rows and can move the highlight with
 * selectNextItem and selectPreviousItem.
 */
package com.ixvivel.voicerecoder.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilebex.audioplayerview.ConvertUtils;
import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.dialogs.DeleteDialog;
import com.ixvivel.voicerecoder.dialogs.RenameDialog;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.AppUtils;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.FileUtil;
import com.ixvivel.voicerecoder.utils.LogUtils;
import com.ixvivel.voicerecoder.utils.SharedPreferenceUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Positions in the checked map and in mSelectedPosition are indexes into mRecords, so they only
 * match the right records while the list order stays the same.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Holds the very list object passed to the constructor, so changes the caller makes to it show
     * here after a notify call.
     */
    public ArrayList<PlayModel> mRecords;
    /**
     * Checked state keyed by row position; a position never written reads as false, so the map can
     * hold fewer entries than there are rows.
     */
    private SparseBooleanArray mItemStateArray = new SparseBooleanArray();

    /**
     * When true, bind shows each row's checkbox with a slide-up animation; a change only shows on
     * rows rebound after it.
     */
    private boolean mIsActionModeViewShowed;
    private MainAdapterListener mMainAdapterListener;

    /**
     * Index of the row whose name is drawn red; it starts at 0, so the first row is highlighted
     * before any click.
     */
    private int mSelectedPosition;

    public MainAdapter(Context context, ArrayList<PlayModel> records, MainAdapterListener mainAdapterListener) {
        this.mContext = context;
        mRecords = records;
        mMainAdapterListener = mainAdapterListener;
        mSelectedPosition = 0;
    }

    public void setIsActionModeViewShowed(boolean isShowed) {
        mIsActionModeViewShowed = isShowed;
    }

    /**
     * Checks and redraws each unchecked row and calls the listener once per newly checked row;
     * with 5 rows of which 2 are already checked, the listener runs 3 times.
     */
    public void selectAll() {
        for (int i = 0; i < mRecords.size(); i++) {
            if (!mItemStateArray.get(i)) {
                mItemStateArray.put(i, true);
                notifyItemChanged(i);
                mMainAdapterListener.OnNoOfItemSelectedToDeleteChanged();
            }
        }
    }

    /**
     * Calls the listener once per row it unchecks, but redraws every row so on-screen checkboxes
     * match the map again.
     */
    public void clearAll() {
        for (int i = 0; i < mRecords.size(); i++) {
            if (mItemStateArray.get(i)) {
                mItemStateArray.put(i, false);
                mMainAdapterListener.OnNoOfItemSelectedToDeleteChanged();
            }

            notifyItemChanged(i);
        }
    }

    /**
     * Counts by scanning positions 0 to size minus 1 rather than using the map size, because the
     * map can hold false entries or positions past the end of the list.
     */
    public int getNoOfSelectedItem() {
        LogUtils.i(TAG, "itemStateArray size: " + mItemStateArray.size());

        int count = 0;
        for (int i = 0; i < mRecords.size(); i++) {
            LogUtils.i(TAG, "itemStateArray " + i + " " + mItemStateArray.get(i));
            if (mItemStateArray.get(i))
                count++;
        }

        return count;
    }

    /**
     * Builds a new list on each call, holding the checked records in list order.
     */
    public ArrayList<PlayModel> getSelectedItemList() {
        ArrayList<PlayModel> playModels = new ArrayList<>();
        for (int i = 0; i < mRecords.size(); i++) {
            if (mItemStateArray.get(i)) {
                playModels.add(mRecords.get(i));
                LogUtils.i(TAG, "selected " +i);
            }
        }

        return playModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent still supplies its layout params.
        View v = layoutInflater.inflate(R.layout.play_row_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        viewHolder.bind(i);
    }


    @Override
    public int getItemCount() {
        // A null list reads as empty.
        return mRecords == null? 0 : mRecords.size();
    }

    /**
     * Moves the highlight forward and wraps past the last row to 0; with 3 rows at position 2 it
     * goes to 0. Every row is rebound so the old highlight turns black. An empty list returns null
     * without calling the listener.
     */
    public PlayModel selectNextItem() {
        ++mSelectedPosition;
        if (mSelectedPosition >= mRecords.size())
            mSelectedPosition = 0;

        notifyDataSetChanged();

        if (mRecords.size() > 0) {
            PlayModel playModel = mRecords.get(mSelectedPosition);
            mMainAdapterListener.OnItemSelected(playModel);
            return playModel;
        }

        return null;
    }

    /**
     * Moves the highlight back but stops at 0 instead of wrapping, so from position 0 it reselects
     * and reports the first row again.
     */
    public PlayModel selectPreviousItem() {
        --mSelectedPosition;
        if (mSelectedPosition < 0) {
            mSelectedPosition = 0;
        }

        notifyDataSetChanged();

        if (mRecords.size() > 0) {
            PlayModel playModel = mRecords.get(mSelectedPosition);
            mMainAdapterListener.OnItemSelected(playModel);
            return playModel;
        }

        return null;
    }

    /**
     * Listeners are wired once when the holder is created and read getAdapterPosition when they
     * fire, so they act on whichever record this holder shows at that moment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tv_creating_time;
        TextView tvDuration;
        TextView tvSize;

        ImageButton imageButtonSetting;
        CheckBox ckb;

        private ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.fileName);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tv_creating_time = itemView.findViewById(R.id.tv_creating_time);
            tvSize = itemView.findViewById(R.id.tv_size);
            imageButtonSetting = itemView.findViewById(R.id.ic_more_setting);
            ckb = itemView.findViewById(R.id.ckb_select);

            ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This also fires when bind calls setChecked, which writes the same value back
                    // into the map and notifies the listener during binding.
                    int adapterPosition = getAdapterPosition();
                    mItemStateArray.put(adapterPosition, isChecked);

                    mMainAdapterListener.OnNoOfItemSelectedToDeleteChanged();
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //make check box visible and select the long touch item
                    int adapterPosition = getAdapterPosition();
                    // The row is marked checked before all rows are rebound, so its box shows
                    // ticked once the listener turns on the checkbox view.
                    mItemStateArray.put(adapterPosition, true);
                    notifyDataSetChanged();
                    ckb.setChecked(true);

                    mMainAdapterListener.OnItemLongClick();
                    return true;
                }
            });

            itemView.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();
                // -1 is RecyclerView's no-position value, seen while a row is being removed;
                // returning avoids indexing the list with it.
                if (adapterPosition == -1)
                    return;
                mSelectedPosition = adapterPosition;

                // Colours this row at once; the full rebind that follows turns the previous
                // highlight black.
                tvName.setTextColor(Color.RED);

                notifyDataSetChanged();
                mMainAdapterListener.OnItemSelected(mRecords.get(adapterPosition));
            });

            imageButtonSetting.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    // Anchoring to the whole row with Gravity.END places the menu at the row's
                    // trailing edge.
                    PopupMenu popupMenu = new PopupMenu(mContext, itemView, Gravity.END);
                    popupMenu.inflate(R.menu.more_setting_context_menu);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.menu_share:
                                    if (getAdapterPosition() == -1)
                                        return true;
                                    PlayModel playModel = mRecords.get(getAdapterPosition());
                                    File path = new File(playModel.getFilePath());
                                    LogUtils.i(TAG, "record_path: " + playModel.getFilePath());

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    // Grants the receiving app read access to the content URI;
                                    // without it the chosen app cannot open the file.
                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The authority string must match a FileProvider registered
                                    // for the app, otherwise getUriForFile throws.
                                    Uri contentUri = FileProvider.getUriForFile(mContext,
                                            "com.ixvivel.voicerecoder", path);
                                    shareIntent.setType("audio/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.share_titile)));

                                    return true;

                                case R.id.menu_delete:
                                {
                                    // The position is captured here and reused in the dialog
                                    // callback, so it refers to the row tapped when the menu item
                                    // was chosen.
                                    final int position = getAdapterPosition();

                                    if (position == -1)
                                        return true;

                                    SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(mContext);
                                    //If this alert dialog is checked "Do no longer show this", we won't show this alert dialog any more.
                                    if (preferenceUtil.getBoolean("never_show_delete_confirm", false)) {
                                        RecordDB.getInstance().deleteRecord(mRecords.get(position));
                                        notifyDataSetChanged();
                                    } else {
                                        DeleteDialog deleteDialog = new DeleteDialog(new DeleteDialog.OnDeleteRecordListener() {
                                            @Override
                                            public void OnDeleteRecord() {
                                                RecordDB.getInstance().deleteRecord(mRecords.get(position));
                                                notifyDataSetChanged();
                                            }
                                        });

                                        // The context must be an AppCompatActivity for this cast;
                                        // any other context throws ClassCastException.
                                        deleteDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "delete");
                                    }

                                    return true;
                                }

                                case R.id.menu_rename:
                                    RenameDialog renameDialog = new RenameDialog(new RenameDialog.OnRenameRecordListener() {
                                        @Override
                                        public void OnRenameRecord(String newRecordName) {
                                            // The position is read again when the new name arrives
                                            // because the row may have moved while the dialog was
                                            // open; a negative value means it is gone and nothing
                                            // is renamed.
                                            int adapterPosition = getAdapterPosition();
                                            if (adapterPosition < 0)
                                                return;
                                            //update record DB
                                            PlayModel playModel = mRecords.get(adapterPosition);
                                            String oldFileName = playModel.getName();
                                            playModel.setName(newRecordName);

                                            // The path is built from the recordings folder, the
                                            // new name and the record's existing file type; a new
                                            // name foo with type m4a ends in foo.m4a.
                                            String newFilePath = Constants.VOICE_RECORDER_FOLDER + newRecordName
                                                    + "." + playModel.getFileType();
                                            // The old File must be created before setFilePath
                                            // replaces the path, or the rename would lose its
                                            // source file.
                                            File oldFile = new File(playModel.getFilePath());
                                            playModel.setFilePath(newFilePath);

                                            // The database is updated with the old name alongside
                                            // the changed model before the file on disk is
                                            // renamed.
                                            RecordDB.getInstance().updateRecord(playModel, oldFileName);

                                            //rename local file
                                            File newFile = new File(newFilePath);
                                            FileUtil.getInstance().renameFile(oldFile, newFile);

                                            notifyItemChanged(getAdapterPosition());
                                        }
                                    });

                                    renameDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "rename");
                                    return true;
                            }

                            return true;
                        }
                    });

                    // MenuPopupHelper is used instead of popupMenu.show so menu icons can be
                    // forced visible; it is a restricted AppCompat class, hence the lint
                    // suppression on onClick.
                    MenuPopupHelper helper = new MenuPopupHelper(mContext, (MenuBuilder) popupMenu.getMenu(), itemView);
                    helper.setGravity(Gravity.END);
                    helper.setForceShowIcon(true);
                    helper.show();
                }
            });
        }

        /**
         * Redraws a row only from adapter state: checkbox visibility from the flag, the tick from
         * the map, and the name colour from the highlight. Each branch sets both states because a
         * recycled row keeps whatever its previous record left behind.
         */
        public void bind(int i) {

            if (mIsActionModeViewShowed) {
                ckb.setVisibility(View.VISIBLE);

                Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
                ckb.setAnimation(slideUp);
            } else {
                ckb.setVisibility(View.GONE);
            }

            if (mItemStateArray.get(i, false)) {
                ckb.setChecked(true);
            } else {
                ckb.setChecked(false);
            }

            PlayModel playModel = mRecords.get(i);


            tvName.setText(playModel.getName());

            if (i == mSelectedPosition) {
                tvName.setTextColor(Color.RED);
            } else
                tvName.setTextColor(Color.BLACK);

            // The stored length is in milliseconds and shown as a timer string, while the byte
            // size goes through AppUtils for a readable size.
            tvDuration.setText(ConvertUtils.milliSecondsToTimer(playModel.getFileLength()));
            tv_creating_time.setText(playModel.getFileCreatingTime());
            tvSize.setText(AppUtils.formatFileSize(playModel.getFileSize()));
        }
    }

    /**
     * Callbacks to the screen that owns the list: a record was picked, multi-select started, or
     * the number of checked rows changed.
     */
    public interface MainAdapterListener {
        void OnItemSelected(PlayModel playModel);

        void OnItemLongClick();

        void OnNoOfItemSelectedToDeleteChanged();
    }
}
