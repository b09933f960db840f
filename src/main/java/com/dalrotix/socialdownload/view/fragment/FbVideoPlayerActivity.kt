/*
 * Plays a video full screen, from a file path or, when the intent carries a "fromStreaming" extra,
 * from a parsed URI. onCreate releases any earlier shared player, creates a new one and sets its
 * data source. surfaceCreated attaches the surface and starts async preparation. onPrepared then
 * resizes the surface to keep the video's aspect ratio, anchors the controller and starts
 * playback. The controller drives playback through the MediaPlayerControl methods, which forward
 * to the shared player, and the back key or close button stop and release it before finishing.
 */
package com.dalrotix.socialdownload.view.fragment

import android.app.Activity
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.media.MediaPlayer.OnPreparedListener
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.view.fragment.facebook.VideoControllerView
import com.dalrotix.socialdownload.view.fragment.facebook.VideoControllerView.MediaPlayerControl

import java.io.IOException

/**
 * This is an activity to play full screen video
 */
class FbVideoPlayerActivity : Activity(), SurfaceHolder.Callback,
    OnPreparedListener, MediaPlayerControl, View.OnClickListener {
    /**
     * Read from the "videoFileName" extra; used as a file path unless fromStreaming is set, in
     * which case it is parsed as a URI.
     */
    private var filepath: String? = null
    /**
     * Only its being non-null matters: any value of the "fromStreaming" extra selects the URI data
     * source.
     */
    private var fromStreaming: String? = null
    private var controller: VideoControllerView? = null
    private var videoSurface: SurfaceView? = null

    companion object {
        /**
         * Lives in the companion object, so every instance of this activity shares one player.
         * Each onCreate releases it and makes a new one.
         */
        var player: MediaPlayer? = null
        /**
         * Picks the branch of setFullScreen; true means the next toggle switches to landscape.
         * Living in the companion object, it carries over between instances.
         */
        private var mFullScreen = true
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.fragment_video_player)
        findViewById<ImageView>(R.id.btnClose).setOnClickListener(this)
        videoSurface = findViewById(R.id.videoSurface)
        val videoHolder: SurfaceHolder = videoSurface!!.holder
        // surfaceCreated arrives later through this callback, and preparation only starts there.
        videoHolder.addCallback(this)
        val bundle = intent.extras
        // The !! throws if the intent has no extras.
        filepath = bundle!!.getString("videoFileName")
        bundle.getString("fromStreaming")?.also {
            fromStreaming = it
        }
        player?.release()
        player = MediaPlayer()
        controller = VideoControllerView(this)

        // Hide the status and navigation bars.
        val uiOptions: Int = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        val decorView = window.decorView
        decorView.systemUiVisibility = uiOptions
        // Failures are only printed. Because setOnPreparedListener comes after setDataSource in
        // the same try, a failed data source also leaves the listener unset, so onPrepared never
        // runs.
        try {
            if (fromStreaming == null) {
                player!!.setDataSource(filepath)
            } else {

                //streaming
                val uri = Uri.parse(filepath)
                player!!.setDataSource(applicationContext, uri)
            }
            player!!.setOnPreparedListener(this)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any touch shows the controller; returning false leaves the event unconsumed.
        controller!!.show()
        return false
    }

    // Implement SurfaceHolder.Callback
    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Preparation waits for the surface, so the player has a display before frames arrive;
            // any exception here, including from a player with no data source, is only printed.
            player!!.setDisplay(holder)
            player!!.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    // End SurfaceHolder.Callback
    // Implement MediaPlayer.OnPreparedListener
    override fun onPrepared(mp: MediaPlayer) {
        // The controller gets this activity as its MediaPlayerControl, so its calls reach the
        // shared player through the methods below.
        controller!!.setMediaPlayer(this)

        val videoWidth = player!!.videoWidth
        val videoHeight = player!!.videoHeight
        val videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
        val screenWidth: Int = windowManager.defaultDisplay.width
        val screenHeight: Int = windowManager.defaultDisplay.height
        // Example: a 1280x720 video (1.78) on a 1080x1920 screen (0.5625) is wider than the
        // screen, so the first branch gives width 1080 and height 1080/1.78, about 607.
        val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()

        // Get the layout params of the SurfaceView.
        val lp: ViewGroup.LayoutParams = videoSurface!!.layoutParams

        // Make the sizes of the video to proportionate to the
        // sizes of the screen
        if (videoProportion > screenProportion) {
            lp.width = screenWidth
            lp.height = (screenWidth.toFloat() / videoProportion).toInt()
        } else {
            // A video narrower than the screen fills the height and scales its width by the video
            // ratio.
            lp.width = (videoProportion * screenHeight.toFloat()).toInt()
            lp.height = screenHeight
        }

        // Commit the layout parameters
        videoSurface!!.layoutParams = lp

        // Start the MediaController
        val controllerAnchor: FrameLayout = findViewById(R.id.videoSurfaceContainer)
        controller!!.setAnchorView(controllerAnchor)
        // Playback starts only after the surface has been resized and the controller anchored.
        player!!.start()
    }
    // End MediaPlayer.OnPreparedListener

    //--MediaPlayerControl methods----------------------------------------------------
    override fun start() {
        player!!.start()
    }

    override fun pause() {
        player!!.pause()
    }

    override fun stop() {
        player!!.stop()
        player!!.release()
    }

    override fun duration(): Int {
        // These getters fall back to 0 or false when the back key has already cleared the shared
        // player.
        return player?.duration ?: 0
    }

    override fun currentPosition(): Int {
        return player?.currentPosition ?: 0
    }

    override fun seekTo(i: Int) {
        player!!.seekTo(i)
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    override fun bufferPercentage(): Int {
        // Buffering progress is not tracked, so the controller always sees 0.
        return 0
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        // Returns false while mFullScreen is true and true otherwise, logging which icon label
        // applies.
        return if (mFullScreen) {
            Log.v("FullScreen", "--set icon full screen--")
            false
        } else {
            Log.v("FullScreen", "--set icon small full screen--")
            true
        }
    }

    override fun toggleFullScreen() {
        // setFullScreen chooses its branch from mFullScreen alone and then flips it, so toggles
        // alternate between landscape and portrait.
        setFullScreen(isFullScreen())
    }

    fun setFullScreen(fullScreen: Boolean) {
        if (mFullScreen) {
            // Landscape branch: sizes the surface to the current display metrics with zero
            // margins.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val height: Int = metrics.heightPixels
            val width: Int = metrics.widthPixels
            val lp: ViewGroup.LayoutParams = videoSurface!!.layoutParams
            // The cast throws ClassCastException unless the surface's layout params are
            // FrameLayout params.
            val params = lp as FrameLayout.LayoutParams
            params.width = width
            params.height = height
            params.setMargins(0, 0, 0, 0)
            mFullScreen = false
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            // Portrait height comes from the container's measured height rather than the display,
            // so the surface fits back inside its container.
            val height: Int =
                findViewById<FrameLayout>(R.id.videoSurfaceContainer).height
            val width: Int = metrics.widthPixels
            val lp: ViewGroup.LayoutParams = videoSurface!!.layoutParams
            val params = lp as FrameLayout.LayoutParams
            params.width = width
            params.height = height
            params.setMargins(0, 0, 0, 0)
            mFullScreen = true
        }
    }



    //--End MediaPlayerControl methods------------------------------------------------

    //--Extend Activity--------------------------------------------------------------

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clearing the shared reference after release makes the null-safe getters return
            // defaults rather than touching a released player.
            if (player != null) {
                player!!.stop()
                player!!.release()
                player = null
            }
            finish()
            // Returning true consumes the back key, so finish() here is the only exit path.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View) {
        // Closes the way the back key does, so the player is stopped and released.
        if (v.id == R.id.btnClose)
            onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    //--End Extend Activity--------------------------------------------------------------
}
