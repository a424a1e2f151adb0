/*
 * Lists the stored recordings, plays the one the user picks, and offers a multi-select delete mode
 * in the toolbar. The record list comes from PlayFragmentViewModel as LiveData and goes through
 * mListRecordObserver, which builds a fresh MainAdapter for the RecyclerView. Adapter callbacks
 * and the AudioPlayerView buttons drive playback through the view model, and the position LiveData
 * from playRecord updates the player view. The list is only subscribed once storage permissions
 * are held, either at view creation, through the EasyPermissions callback, or through a local
 * "PERMISSION_GRANTED_ACTION" broadcast. A RECORDING status from RecordStatusObservable stops
 * playback.
 */
package com.ixvivel.voicerecoder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilebex.audioplayerview.AudioPlayerView;
import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.adapters.MainAdapter;
import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.dialogs.DeleteDialog;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.observables.RecordStatusObservable;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.LogUtils;
import com.ixvivel.voicerecoder.utils.SharedPreferenceUtil;
import com.ixvivel.voicerecoder.utils.ToolbarActionModeCallback;
import com.ixvivel.voicerecoder.viewmodels.PlayFragmentViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions callbacks for the permission result and java.util.Observer so the
 * RecordStatusObservable singleton can push recording status changes.
 */
public class PlayFragment extends Fragment implements EasyPermissions.PermissionCallbacks, Observer {
    private static final String TAG = "PlayFragment";
    private PlayFragmentViewModel mModel;
    private RecyclerView recyclerView;
    private MainAdapter mainAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Scroll state saved in onPause and restored each time the list observer rebuilds the adapter,
     * so the scroll position survives a rebuild.
     */
    private Parcelable listState;
    private Context mContext;
    private ActionMode mActionMode;
    private boolean mIsActionModeViewShowed = false;
    private AudioPlayerView mPlayController;
    /**
     * Null until the list delivers at least one item or the user taps one. Every player control
     * checks it, so the buttons do nothing while the list is empty.
     */
    private PlayModel mSelectedRecord;
    private CheckBox mCkbSelectAll;
    private long mCurrentPosition = 0;
    /**
     * The playRecord LiveData emits the playback position, with -1 meaning playback finished. Any
     * other value, such as 1500, goes to setViewOnPlaying as the current position.
     */
    private androidx.lifecycle.Observer<Integer> mPlayingObserver = new androidx.lifecycle.Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {
            LogUtils.i(TAG, "current pos: " + integer);
            if (integer != -1) {
                mPlayController.setViewOnPlaying(integer);
            } else {
                LogUtils.i(TAG, "playingComplete");
                mPlayController.setViewOnPlayingComplete();
            }
        }
    };
    /**
     * On each emission the first record is preselected so the player shows its length, and the
     * adapter is rebuilt with the whole list. A null list is ignored. An empty list still rebuilds
     * the adapter but leaves mSelectedRecord at its previous value.
     */
    private androidx.lifecycle.Observer<ArrayList<PlayModel>> mListRecordObserver = new androidx.lifecycle.Observer<ArrayList<PlayModel>>() {
        @Override
        public void onChanged(@Nullable ArrayList<PlayModel> arrayListResource) {
            if (arrayListResource != null) {
                if (arrayListResource.size() > 0) {
                    LogUtils.d(TAG, "arrayListResource size " + arrayListResource.size());
                    mSelectedRecord = arrayListResource.get(0);
                    LogUtils.d(TAG, "arrayListResource 0" + arrayListResource.get(0).getName());
                    mPlayController.setViewOnItemSelected(mSelectedRecord.getFileLength());
                }
                mainAdapter = new MainAdapter(getContext(), arrayListResource, adapterListener);
                recyclerView.setAdapter(mainAdapter);
                if (recyclerView.getLayoutManager() != null) {
                    // Views recycled from the previous adapter are dropped before the saved scroll
                    // state is restored into the new adapter.
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.getLayoutManager().onRestoreInstanceState(listState);
                }
            }
        }
    };
    /**
     * A tap both selects the record and starts it at once. playRecord returns a LiveData that is
     * observed with the fragment as lifecycle owner, so position updates stop when the fragment is
     * destroyed.
     */
    private MainAdapter.MainAdapterListener adapterListener = new MainAdapter.MainAdapterListener() {
        @Override
        public void OnItemSelected(PlayModel mSelectedModel) {
            mSelectedRecord = mSelectedModel;
            mPlayController.setViewOnItemSelected(mSelectedRecord.getFileLength());
            mModel.playRecord(mSelectedRecord).observe(PlayFragment.this, mPlayingObserver);
            mPlayController.setViewOnPlayStart();
        }

        @Override
        public void OnItemLongClick() {
            showActionModeView();
        }

        @Override
        public void OnNoOfItemSelectedToDeleteChanged() {
            setupSelectAllCheckbox();
        }
    };
    /**
     * Sent once permissions are granted elsewhere. The view model lookup returns the instance
     * already scoped to this fragment, and updateData then subscribes the list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "updateData in Broadcast Receiver");
            mModel = ViewModelProviders.of(PlayFragment.this).get(PlayFragmentViewModel.class);
            updateData();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observable registration and the broadcast receiver are added only when a context
        // exists. onDestroy undoes both.
        if (getContext() != null) {
            mContext = getContext();
            RecordStatusObservable.getInstance().addObserver(this);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("PERMISSION_GRANTED_ACTION"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        recyclerView = view.findViewById(R.id.card_recycler_view);
        mPlayController = view.findViewById(R.id.play_controller);
        // ViewModelProviders.of(this) keeps one view model per fragment across configuration
        // changes.
        mModel = ViewModelProviders.of(this).get(PlayFragmentViewModel.class);
        mPlayController.setOnAudioPlayControlListener(new AudioPlayerView.OnAudioPlayControlListener() {
            @Override
            public void OnSkipClick() {
                // A non-null mSelectedRecord means the list observer has already run, so
                // mainAdapter is set. Skip stops the current record, lets the adapter advance its
                // selection, and plays the item it returns.
                if (mSelectedRecord != null) {
                    mModel.stopRecord();
                    mSelectedRecord = mainAdapter.selectNextItem();
                    mModel.playRecord(mSelectedRecord).observe(PlayFragment.this, mPlayingObserver);
                }
            }

            @Override
            public void OnBackClick() {
                if (mSelectedRecord != null) {
                    mModel.stopRecord();
                    // Same steps as skip, but the adapter moves its selection backwards.
                    mSelectedRecord = mainAdapter.selectPreviousItem();
                    mModel.playRecord(mSelectedRecord).observe(PlayFragment.this, mPlayingObserver);
                }
            }

            @Override
            public void OnPlayClick() {
                LogUtils.i(TAG, "mModel: " + mModel);
                if (mSelectedRecord != null) {
                    // Play re-requests playRecord for the current record. Whether that resumes or
                    // restarts is decided by the view model.
                    mModel.playRecord(mSelectedRecord).observe(PlayFragment.this, mPlayingObserver);
                }
            }

            @Override
            public void OnPauseClick() {
                if (mSelectedRecord != null) {
                    mModel.pauseRecord();
                }
            }

            @Override
            public void OnSeekTo(int duration) {
                if (mSelectedRecord != null) {
                    // The seek value from the player view is passed through unchanged.
                    mModel.seekTo(duration);
                }

            }
        });
        // Every list change calls updateData again. LiveData ignores a second observe of the same
        // observer with the same owner, so this does not stack duplicate list observers.
        mModel.getRecordLiveDataList().observe(this, list -> {
            LogUtils.d(TAG, "mModel in onCreatedView");
            updateData();
        });
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Without an item animator, adapter changes are applied without animation.
        recyclerView.setItemAnimator(null);

        if (getContext() != null) {
            // From Marshmallow on, permissions are checked at runtime. If they are missing, the
            // list loads only after the grant callback or the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (EasyPermissions.hasPermissions(getContext(), Constants.perms)) {
                    updateData();
                } else {
                    if (getActivity() != null) {
                        // The request code comes back through onRequestPermissionsResult, which
                        // forwards to EasyPermissions and on success reaches onPermissionsGranted.
                        EasyPermissions.requestPermissions(getActivity(), getString(R.string.permissions_rationale),
                                Constants.PERM_REQUEST_CODE, Constants.perms);
                    }
                }
            } else {
                // No runtime permissions below Marshmallow, so load the data directly
                updateData();
            }
        }
        return view;
    }

    /**
     * Safe to call repeatedly for the reason given above. The list observer then rebuilds the
     * adapter from the current value.
     */
    private void updateData() {
        LogUtils.d(TAG, "updateData is called");
        mModel.getRecordLiveDataList().observe(this, mListRecordObserver);
    }

    /**
     * The label shows the selected count, or the "select all" text when nothing is selected. The
     * box is checked only when every item is selected: 3 of 5 gives "3" unchecked, 5 of 5 gives
     * "5" checked. With zero items, 0 equals 0, so it shows "select all" checked. The null check
     * covers calls before the action mode view exists.
     */
    private void setupSelectAllCheckbox() {
        int selected = mainAdapter.getNoOfSelectedItem();
        if (mCkbSelectAll != null) {
            if (selected == 0) {
                mCkbSelectAll.setText(getResources().getString(R.string.select_all));
            } else {
                mCkbSelectAll.setText("" + selected);
            }
            if (selected == mainAdapter.getItemCount()) {
                mCkbSelectAll.setChecked(true);
            } else {
                mCkbSelectAll.setChecked(false);
            }
        }
    }

    private View getCustomActionModeView() {
        // Built with no parent because it becomes the action mode's custom view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.custom_action_mode, null);
        mCkbSelectAll = rootView.findViewById(R.id.ckb_select_all);
        setupSelectAllCheckbox();
        mCkbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mainAdapter.selectAll();
            } else {
                // Unchecking clears only when all items were selected. Without this condition,
                // setupSelectAllCheckbox calling setChecked(false) after a partial change would
                // wipe the user's partial selection.
                if (mainAdapter.getNoOfSelectedItem() == mainAdapter.getItemCount()) {
                    mainAdapter.clearAll();
                }
            }
        });
        return rootView;
    }

    private void showActionModeView() {
        mIsActionModeViewShowed = true;
        // mContext is cast to AppCompatActivity, so the host activity must be one.
        mActionMode = ((AppCompatActivity) mContext).startSupportActionMode(new ToolbarActionModeCallback(getActivity(), new ToolbarActionModeCallback.ActionModeListener() {
            @Override
            public void onDestroyActionMode() {
                // When the mode ends by any route, the adapter leaves selection mode and its
                // selection is cleared.
                mIsActionModeViewShowed = false;
                mainAdapter.setIsActionModeViewShowed(mIsActionModeViewShowed);
                mainAdapter.clearAll();
            }

            @Override
            public void onActionDelete() {
                // With nothing selected, delete only shows a toast and keeps the mode open.
                if (mainAdapter.getNoOfSelectedItem() == 0) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_item_selected), Toast.LENGTH_LONG).show();
                    return;
                }
                // The "never_show_delete_confirm" preference skips the confirmation dialog and
                // deletes straight away. Otherwise the same deletion runs from the dialog's
                // confirm callback.
                if (SharedPreferenceUtil.getInstance(mContext).getBoolean("never_show_delete_confirm", false)) {
                    ArrayList<PlayModel> listToDelete = mainAdapter.getSelectedItemList();
                    LogUtils.i(TAG, "deleted_size: " + listToDelete.size());
                    for (PlayModel record : listToDelete) {
                        // Each record is deleted through the RecordDB singleton. The list shown
                        // here changes only when the view model's LiveData emits again.
                        RecordDB.getInstance().deleteRecord(record);
                    }
                    hideActionModeView();
                } else {
                    new DeleteDialog(new DeleteDialog.OnDeleteRecordListener() {
                        @Override
                        public void OnDeleteRecord() {
                            ArrayList<PlayModel> listToDelete = mainAdapter.getSelectedItemList();
                            LogUtils.i(TAG, "deleted_size: " + listToDelete.size());
                            for (PlayModel record : listToDelete) {
                                RecordDB.getInstance().deleteRecord(record);
                            }
                            hideActionModeView();
                        }
                    }).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "delete");
                }
            }
        }));

        // The custom view is attached after the mode starts, and setupSelectAllCheckbox runs
        // inside it so the label is correct from the start.
        mActionMode.setCustomView(getCustomActionModeView());
        mainAdapter.setIsActionModeViewShowed(true);
    }

    private void hideActionModeView() {
        mIsActionModeViewShowed = false;
        // The null check covers a call made before any action mode was started.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        mainAdapter.setIsActionModeViewShowed(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView.getLayoutManager() != null) {
            // Captured here so the list observer can restore the position after the fragment
            // returns.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d(TAG, "onRequestPermissionsResult");
        // Forwarding lets EasyPermissions turn the raw result into onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        updateData();
    }

    /**
     * A denial leaves the list unloaded until a later grant callback or the permission broadcast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        }
        // deleteObservers removes every observer from the singleton, not only this fragment.
        RecordStatusObservable.getInstance().deleteObservers();
    }

    @Override
    public void update(Observable o, Object arg) {
        LogUtils.i(TAG, "update() " + arg);
        // arg must be a RecordStatusObservable.STATUS. A RECORDING status stops playback through
        // the view model, and every other status is ignored.
        switch ((RecordStatusObservable.STATUS) arg) {
            case RECORDING:
                mModel.stopRecord();
                break;
            default:
                break;
        }
    }
}
