// The start: does the union host's part and no more. Starts the SDK server stand-in, opens a
// plain game activity under Robolectric, creates the plug-in as the host does, calls onCreate
// (init) and login, and prints what comes back. Run: mvn -q test -Dtest=StartExample
package com.belnotra.sysdk.server

import android.app.Activity
import android.os.Looper
import com.belnotra.sysdk.common.Config
import com.obvadex.union.impl.EGameBelnoTraSDKPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        // Retrofit then delivers callbacks on the main thread, as on a device
        System.setProperty("java.vm.name", "Dalvik")
        SdkServer.start()
        println("[host] SDK server stand-in at ${System.getProperty("belnotra.base_url")}")

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = EGameBelnoTraSDKPlugin(activity)
        plugin.onCreate(activity)
        idleUntil { Config.initEntity != null || activity.fragmentManager.findFragmentByTag("CommonDialog") != null }
        plugin.login(activity)
        idleUntil { activity.fragmentManager.findFragmentByTag("LoginDialog") != null }
        println("[host] on screen: " + activity.fragmentManager.fragments.joinToString { it.javaClass.simpleName })
        println("[host] reported by the plug-in: " + plugin.events)
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }
}
