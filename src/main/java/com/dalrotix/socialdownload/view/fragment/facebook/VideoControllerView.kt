/*
 * A playback bar docked at the bottom of an anchor view, with play/pause, a seek bar, the current
 * and total times, and a full-screen toggle. Every action goes through the MediaPlayerControl set
 * by setMediaPlayer. After each action, show re-reads the player's state into the buttons, seek
 * bar and times. The seek bar works in 1000 steps, which are converted to and from milliseconds of
 * the player's duration.
 */
package com.dalrotix.socialdownload.view.fragment.facebook

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.dalrotix.socialdownload.R
import java.util.Locale

/**
 * Playback bar shown over the video: play/pause, a seek bar with the times, and full screen. It
 * drives whatever MediaPlayerControl is set on it.
 */
class VideoControllerView(context: Context) : FrameLayout(context) {

    /**
     * Durations, positions and seek targets are in milliseconds, as formatTime reads them.
     * bufferPercentage is a percentage from 0 to 100.
     */
    interface MediaPlayerControl {
        fun start()
        fun pause()
        fun stop()
        fun duration(): Int
        fun currentPosition(): Int
        fun seekTo(i: Int)
        fun isPlaying(): Boolean
        fun bufferPercentage(): Int
        fun canPause(): Boolean
        fun canSeekBackward(): Boolean
        fun canSeekForward(): Boolean
        fun isFullScreen(): Boolean
        fun toggleFullScreen()
    }

    /**
     * Null until setMediaPlayer is called. Every method that needs it returns early without it, so
     * the bar stays unchanged and the buttons do nothing.
     */
    private var player: MediaPlayerControl? = null
    private val root: View = LayoutInflater.from(context).inflate(R.layout.media_controller, this, false)
    private val btnPause = root.findViewById<ImageButton>(R.id.pause)
    private val btnFullScreen = root.findViewById<ImageButton>(R.id.fullscreen)
    private val seekBar = root.findViewById<SeekBar>(R.id.mediacontroller_progress)
    private val txtCurrent = root.findViewById<TextView>(R.id.time_current)
    private val txtDuration = root.findViewById<TextView>(R.id.time)

    init {
        addView(root)
        // 1000 steps give the seek bar a finer grain than whole percentages; every conversion
        // below divides or multiplies by this same 1000.
        seekBar.max = 1000
        btnPause.setOnClickListener { doPauseResume() }
        btnFullScreen.setOnClickListener {
            player?.toggleFullScreen()
            // show runs after the toggle so the full-screen icon reflects the new state.
            show()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val control = player ?: return
                // updateProgress sets the progress in code, which also fires this listener with
                // fromUser false. The check keeps those updates from seeking the player again.
                if (fromUser) {
                    // With a duration of 90000 ms, a progress of 500 seeks to 45000 ms. The Long
                    // keeps duration × 1000 from overflowing an Int for videos longer than about
                    // 35 minutes.
                    control.seekTo((control.duration().toLong() * progress / 1000).toInt())
                    updateProgress()
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun setMediaPlayer(player: MediaPlayerControl) {
        this.player = player
        show()
    }

    fun setAnchorView(view: ViewGroup) {
        (parent as? ViewGroup)?.removeView(this)
        view.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        show()
    }

    fun show() {
        val control = player ?: return
        visibility = View.VISIBLE
        btnPause.isEnabled = control.canPause()
        // Seeking is enabled if the player can seek in either direction.
        seekBar.isEnabled = control.canSeekBackward() || control.canSeekForward()
        updateProgress()
    }

    private fun doPauseResume() {
        val control = player ?: return
        if (control.isPlaying()) control.pause() else control.start()
        show()
    }

    private fun updateProgress() {
        val control = player ?: return
        val duration = control.duration()
        val position = control.currentPosition()
        // This guard skips a zero duration, which would otherwise divide by zero. Position 30000
        // ms of 120000 ms gives 1000*30000/120000 = 250.
        if (duration > 0) {
            seekBar.progress = (1000L * position / duration).toInt()
        }
        // The buffered percentage is scaled to the 1000-step bar, so 40% buffered shows as 400.
        seekBar.secondaryProgress = control.bufferPercentage() * 10
        txtCurrent.text = formatTime(position)
        txtDuration.text = formatTime(duration)
        btnPause.setImageResource(if (control.isPlaying()) R.drawable.ic_pause else R.drawable.ic_play)
        btnFullScreen.setImageResource(if (control.isFullScreen()) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen)
    }

    private fun formatTime(millis: Int): String {
        val seconds = millis / 1000
        // 125000 ms gives 125 s, shown as 02:05. Minutes are not folded into hours, so 3725000 ms
        // shows as 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
