package com.dalrotix.socialdownload

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the stand-in server and MainActivity, lets the splash pass,
 * prints what the Home screen shows and saves a picture of it as target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // startToHome ends with the activity at Home, so this picture never shows the splash.
        val activity = AppRunner.startToHome().get()
        // Without this wait the texts and picture could show the screen before the app detail has
        // arrived.
        AppRunner.waitFor("the app detail") { activity.viewModel.appDetailSuccessLiveData.value == true }
        val decor = activity.window.decorView
        println("Home screen of ${activity.getString(R.string.app_name)}:")
        AppRunner.texts(decor).forEach { println("  $it") }
        // createBitmap throws on a zero width or height, so the decor must already be laid out.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/home.png")
        // PNG is lossless, so the quality of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
