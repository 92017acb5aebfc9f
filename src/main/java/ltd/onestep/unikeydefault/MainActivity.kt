/*
 * Launcher activity that styles the status bar and never stays on screen: it either finishes at
 * once or starts QDMainActivity and then finishes.
 */
package ltd.onestep.unikeydefault

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        QMUIStatusBarHelper.translucent(this@MainActivity, ContextCompat.getColor(this, R.color.COLOR_LOGIN_BACK))
        // If the system marked this launch as bringing an existing task forward, it finishes
        // without starting another QDMainActivity.
        if(intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0){
            finish()
        }else{
            val mintent = Intent()
            mintent.setClass(this@MainActivity, QDMainActivity::class.java)
            startActivity(mintent)
            finish()
        }

    }
}
