/*
 * A compound view that inflates a play, back and skip control row with a seek bar and two time
 * labels, and forwards user actions to an OnAudioPlayControlListener. The host drives the display:
 * setViewOnItemSelected stores the duration and resets the position, setViewOnPlaying pushes the
 * current position in milliseconds, and setViewOnPause or setViewOnPlayingComplete restore the
 * play icon. The isPlaying flag is shared between those setters and the play button's click
 * handler, which chooses play or pause from it. Seeking reads the stored duration, so a track's
 * duration must be set before a seek yields a non-zero position.
 */
package com.brilebex.audioplayerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class AudioPlayerView extends LinearLayout {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private ImageView btnPlay, btnBack, btnSkip;
    private TextView tvCurrentTime, tvAudioDuration;
    private SeekBar progressCurrentTime;

    /**
     * Total length in milliseconds, stored by setViewOnItemSelected; it stays zero until then.
     */
    private long duration;
    /**
     * Decides whether a play-button click reports play or pause; each setViewOn method keeps it in
     * step with the button icon.
     */
    private boolean isPlaying = false;
    /**
     * Receives every button and seek callback; the handlers call it directly, so it must be set
     * before any control is touched.
     */
    private OnAudioPlayControlListener mListener;

    public void setOnAudioPlayControlListener(OnAudioPlayControlListener listener) {
        this.mListener = listener;
    }

    public AudioPlayerView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public AudioPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public AudioPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);

        if(inflater != null){
            // attachToRoot is true, so the layout's children become children of this view and the
            // findViewById calls below search them.
            inflater.inflate(R.layout.play_record_controller, this, true);

            btnPlay = findViewById(R.id.img_play);
            btnBack = findViewById(R.id.img_back);
            btnSkip = findViewById(R.id.img_skip);
            progressCurrentTime = findViewById(R.id.seeker);
            tvCurrentTime = findViewById(R.id.tv_position);
            tvAudioDuration = findViewById(R.id.tv_duration);

            btnPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon and flag change right after the listener is told, so the next click
                    // takes the other branch.
                    if(!isPlaying){
                        mListener.OnPlayClick();
                        setViewOnPlayStart();
                    }else{
                        mListener.OnPauseClick();
                        setViewOnPause();
                    }
                }
            });

            btnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back and skip both switch the view to the playing state before notifying, so
                    // the button shows pause afterwards.
                    setViewOnPlayStart();
                    mListener.OnBackClick();

                }
            });

            btnSkip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setViewOnPlayStart();
                    mListener.OnSkipClick();

                }
            });

            progressCurrentTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // progressToTimer floors the total to whole seconds, e.g. progress 50 with
                    // 125400 ms gives (int)(0.5 * 125) * 1000 = 62000 ms.
                    int totalDuration = (int)duration;
                    int currentPosition = ConvertUtils.progressToTimer(seekBar.getProgress(),
                            totalDuration);

                    // forward or backward to certain seconds
                    tvCurrentTime.setText(ConvertUtils.milliSecondsToTimer(currentPosition));
                    LogUtils.i(TAG, "progress: " + ConvertUtils.getProgressPercentage( currentPosition, duration));
                    // notify the listener of the new position
                    mListener.OnSeekTo(currentPosition);
                }
            });

        }
    }

    /**
     * Read back from the seek bar rather than from a player, so it carries the same whole-second
     * rounding as a seek.
     */
    public long getCurrentTime(){
         return ConvertUtils.progressToTimer(progressCurrentTime.getProgress(),(int)duration);
    }

    // Total recording duration
    private void setDuration(long duration) {
        this.duration = duration;
        tvAudioDuration.setText(ConvertUtils.milliSecondsToTimer(duration));
    }

    // Recording current position
    private void setCurrentPosition(long position) {
        tvCurrentTime.setText(ConvertUtils.milliSecondsToTimer(position));
        LogUtils.i(TAG, "progress: " + ConvertUtils.getProgressPercentage( position, duration));
        // The bar holds a percentage; both values are divided into 10 ms units first, e.g. 30000
        // of 120000 ms gives 3000 / 12000 * 100 = 25.
        progressCurrentTime.setProgress(ConvertUtils.getProgressPercentage( position, duration));
    }

    public void setViewOnItemSelected(long duration){
        // Position is reset to 0 before the new duration is stored.
        setCurrentPosition(0);
        setDuration(duration);
        btnPlay.setImageResource(R.drawable.ic_play);
    }

    public void setViewOnPlayStart(){
        isPlaying = true;
        btnPlay.setImageResource(R.drawable.ic_pause);
    }

    public void setViewOnPlaying(long currentPosition){
        isPlaying = true;
        btnPlay.setImageResource(R.drawable.ic_pause);
        setCurrentPosition(currentPosition);
    }

    public void setViewOnPause(){
        isPlaying = false;
        btnPlay.setImageResource(R.drawable.ic_play);
    }

    public void setViewOnPlayingComplete(){
        btnPlay.setImageResource(R.drawable.ic_play);
        // Fills the bar to 100 and shows the full duration as the current time instead of the last
        // pushed position.
        progressCurrentTime.setProgress(100);
        tvCurrentTime.setText(ConvertUtils.milliSecondsToTimer(duration));
        isPlaying = false;
    }

    /**
     * Implemented by the host; OnSeekTo receives milliseconds rounded down to whole seconds.
     */
    public interface OnAudioPlayControlListener {
         void OnPlayClick();
         void OnPauseClick();
         void OnBackClick();
         void OnSkipClick();
         void OnSeekTo(int pos);
    }
}
