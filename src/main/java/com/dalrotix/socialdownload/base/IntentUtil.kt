/*
 * Launches other apps through implicit intents for SMS, email, maps, phone calls, the home screen
 * and the Play Store listing. Each method builds a URI with the matching scheme, wraps it in an
 * intent and starts it from the given context. The SMS and email methods go through a chooser
 * titled with the share string.
 */
package com.dalrotix.socialdownload.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.dalrotix.socialdownload.R

object IntentUtil {
    fun openSmsApp(context: Context, phones: List<String>, message: String) {
        var phoneString = ""
        // Joins the numbers with semicolons and no trailing one, so ["1","2"] gives smsto:1;2,
        // with the message in the sms_body extra.
        for ((index, value) in phones.withIndex()) {
            phoneString += value
            if (index < phones.size - 1) {
                phoneString += ";"
            }
        }
        val sendIntent = Intent(Intent.ACTION_VIEW)
        sendIntent.data = Uri.parse("smsto:$phoneString")
        sendIntent.putExtra("sms_body", message)
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)))
    }

    fun openSendSMS(context: Context, sms: String) {
        val smsUri = Uri.parse("smsto:$sms")
        val intent = Intent(Intent.ACTION_VIEW, smsUri)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
    }

    fun openEmail(context: Context, email: String) {
        val emailUri = Uri.parse("mailto:$email")
        val intent = Intent(Intent.ACTION_VIEW, emailUri)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
    }

    fun openGoogleMapApp(context: Context, latitude: String, longitude: String, string: String) {
        // Latitude 10, longitude 20 and query cafe give geo:10,20?q=cafe.
        val gmmIntentUri =
            Uri.parse("geo:" + latitude + "," + longitude + "?q=" + string)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        context.startActivity(mapIntent)
    }

    fun openCallAppImmediate(context: Context, phoneNumber: String) {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission, while
        // openCallApp below only opens the dialer with the number.
        val call = Uri.parse("tel:$phoneNumber")
        val intent = Intent(Intent.ACTION_CALL, call)
        context.startActivity(intent)
    }

    fun openCallApp(context: Context, phoneNumber: String) {
        val call = Uri.parse("tel:$phoneNumber")
        val intent = Intent(Intent.ACTION_VIEW, call)
        context.startActivity(intent)
    }

    fun goHome(activity: FragmentActivity) {
        // Shows the launcher, then finishes the given activity.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        activity.startActivity(intent)
        activity.finish()
    }

    fun openAppPlayStore(
        context: Context,
        appPackageName: String = context.packageName
    ) {
        // The Play Store app is tried first through the market scheme; if no app handles it,
        // ActivityNotFoundException switches to the web listing.
        try {
            val goToIntent = Intent(Intent.ACTION_VIEW)
            goToIntent.data = Uri.parse("market://details?id=" + appPackageName)
            // NO_HISTORY keeps the store out of the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task.
            goToIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            context.startActivity(goToIntent)
        } catch (anfe: ActivityNotFoundException) {
            val goToIntent = Intent(Intent.ACTION_VIEW)
            goToIntent.data =
                Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)
            context.startActivity(goToIntent)
        }

    }
}
