package com.dalrotix.socialdownload

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.dalrotix.socialdownload.database.DatabaseManager
import com.dalrotix.socialdownload.view.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.StandInServer
import java.time.Duration

/**
 * Test helpers: start MainActivity the way the launcher does and drive the main looper while
 * background work (Rx, Room, coroutines) finishes.
 */
object AppRunner {

    /**
     * Advances the paused main looper by 20 ms of virtual time, running everything due by then.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until the condition holds; fails after a few seconds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Eight seconds of real time; each round idles the looper, then sleeps 20 ms so background
        // threads can post their results.
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /** Each test gets its own app folders; the database singleton must follow them. */
    fun resetDatabase() = ReflectionHelpers.setStaticField(DatabaseManager::class.java, "INSTANCE", null)

    /** The MainActivity that startToHome started last. */
    lateinit var controller: ActivityController<MainActivity>

    /** Starts MainActivity with the stand-in server, and lets the splash pass to Home. */
    fun startToHome(withServer: Boolean = true, intent: Intent? = null): ActivityController<MainActivity> {
        // Started before the activity is built, so it is already listening during setup.
        if (withServer) StandInServer.startForApp()
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Two seconds of looper time for the splash, then polling until Home is the destination.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("the Home screen") { destination(controller.get()) == R.id.homeFragment }
        return controller
    }

    /** Re-creates the activity, as a rotation does, and returns the new one. */
    fun recreate(): MainActivity {
        // Callers must use the returned activity; views of the old one are detached.
        controller.recreate()
        idle()
        return controller.get()
    }

    /** From Home, opens one network's screen (the action of its card) on the given tab. */
    fun open(actionId: Int, tab: Int = 0, intent: Intent? = null): MainActivity {
        val activity = startToHome(intent = intent).get()
        navigate(activity, actionId)
        // Selecting the tab should move the pager; the wait checks that it did.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        waitFor("tab $tab") { activity.findViewById<ViewPager2>(R.id.vpgDownLoad).currentItem == tab }
        return activity
    }

    /** Checks the title of each tab in turn, then that the home button goes back to Home. */
    fun checkTabsAndHome(activity: MainActivity, titles: List<String>) {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // The tab count must equal the titles given, so an extra or missing tab fails.
        assertEquals(titles.size, tabs.tabCount)
        titles.forEachIndexed { position, title ->
            tabs.getTabAt(position)!!.select()
            idle()
            assertEquals(title, activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        }
        activity.findViewById<View>(R.id.btnHome).performClick()
        idle()
        assertEquals(R.id.homeFragment, destination(activity))
    }

    /** The text of the message dialog on screen, which is then closed with OK. */
    fun message(): String {
        // Latest dialog only: with nested messages each call reads and closes the top one.
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.txtMessage).text.toString()
        // Closing with OK lets a dialog opened from that OK become the latest for the next call.
        dialog.findViewById<View>(R.id.btnOK).performClick()
        idle()
        return text
    }

    fun destination(activity: MainActivity) =
        Navigation.findNavController(activity, R.id.mainNavHostFragment).currentDestination?.id

    fun navigate(activity: MainActivity, actionId: Int) {
        activity.findViewById<View>(
            when (actionId) {
                R.id.atcOpenFbHomeFragment -> R.id.lytFaceBookApp
                R.id.atcOpenInsHomeFragment -> R.id.lytInstagramApp
                else -> R.id.lytTiktokApp
            }
        ).performClick()
        idle()
    }

    /** The first fragment of type T anywhere under the activity, or null. */
    inline fun <reified T : Fragment> find(activity: FragmentActivity): T? =
        fragments(activity.supportFragmentManager).filterIsInstance<T>().firstOrNull()

    /**
     * Depth-first, each parent before its children, so find returns the outermost match.
     */
    fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** Picks the item with this title in the popup menu that is open now. */
    fun clickPopupItem(title: String) {
        // A popup has its own window, so the window roots are searched newest first.
        val roots = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
        val list = roots.reversed().firstNotNullOf { views(it).filterIsInstance<ListView>().firstOrNull() }
        // Throws NoSuchElementException if no item has this title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Every shown text of the view tree, in order. */
    fun texts(view: View): List<String> = when {
        // A hidden parent hides its whole subtree, so none of its texts count.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped so empty labels do not shift the order.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
