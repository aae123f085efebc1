/*
 * Splash screen that shows the logo, a title and the thermometer picture, then opens MainActivity
 * as a fresh task after five seconds or as soon as the user taps anywhere. A main-looper Handler
 * holds the timed launch, and both the tap path and onDestroy clear it so a tap or an early exit
 * cancels the pending launch. A TextToSpeech engine is created in onCreate and reports back later
 * through onInit, which sets the device language. Separately, onResume queues a prerecorded
 * home-screen clip on SpeechUtil whenever voice is enabled.
 */
package com.garvimex.blind_thermometer.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.garvimex.blind_thermometer.R
import com.garvimex.blind_thermometer.model.Speech
import com.garvimex.blind_thermometer.ui.main.MainActivity
import com.garvimex.blind_thermometer.utils.SpeechUtil
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint(ComponentActivity::class)
class HomeActivity : Hilt_HomeActivity(), TextToSpeech.OnInitListener {
    /**
     * Assigned in onCreate before anything reads it; onInit and onDestroy both depend on that.
     */
    lateinit var tts: TextToSpeech
    /**
     * Bound to the main looper so the delayed launch runs on the UI thread; onCreate, startMain
     * and onDestroy all share this one instance.
     */
    val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("START HOME ACTIVITY")
        // инициализация голоса
        tts = TextToSpeech(this, this)
        setContent {
            HomeScreen()
        }
        // Timed fallback: unless a tap or onDestroy clears the handler first, MainActivity opens
        // once the delay passes.
        handler.postDelayed({
            val intent = Intent(this@HomeActivity, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK wipes the current task, this splash included, so
            // Back from the main screen does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            this@HomeActivity.startActivity(intent)
        }, 5000) // 5000 milliseconds delay
    }

    @Composable
    fun HomeScreen(){
        // Fills the whole screen, so the entire area acts as the tap target for skipping the wait.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .clickable { startMain() },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            /** Логотип бренда */
            Image(
                painter = painterResource(id = R.drawable.logo_garvimex_vector),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Start),
                colorFilter = ColorFilter.tint(colorResource(id = R.color.primary))
            )
            // Weights split the leftover height 0.1 to 1.0 between this gap and the thermometer
            // image, so 1100 dp left over gives 100 dp of gap and 1000 dp of image.
            Spacer(modifier = Modifier.weight(0.1f))

            Text(
                text = "ИЗМЕРЕНИЕ ТЕМПЕРАТУРЫ ТЕЛА С РЕЧЕВЫМ СОПРОВОЖДЕНИЕМ",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                color = colorResource(id = R.color.primary),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineLarge,

                )
            // The size of 16 is given in dp and converted to sp, so this text keeps the same
            // physical size whatever font scale the user has chosen.
            Text(
                text = "Вам понадобится\nмедицинский термометр\nGARVIMEX WT50",
                modifier = Modifier
                    .padding(top = 10.dp)
                    .align(Alignment.CenterHorizontally),
                color = colorResource(id = R.color.black),
                fontSize = getDpTextUnit(16),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            //проверить вес
            Image(
                    painter = painterResource(id = R.drawable.wt50),
                    contentDescription = null,
                modifier = Modifier
                    .padding(
                        horizontal = 0.dp,
                        vertical = 0.dp,
                    )
                    .weight(1.0f),
            )
        }
    }

    /**
     * Tap path: cancels the pending timed launch first, then starts MainActivity with the same
     * task-clearing flags as the timer.
     */
    fun startMain() {
        // A null token removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
        val intent = Intent(this@HomeActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this@HomeActivity.startActivity(intent)
    }

    // определить размер шрифта
    @Composable
    fun getDpTextUnit(dpValue: Int): TextUnit {
        // Example: at a font scale of 1.5, 16 dp becomes about 10.7 sp, which renders back at 16
        // dp.
        return with(LocalDensity.current) { dpValue.dp.toSp() }
    }

    /**
     * Called by the engine once it has bound; if the status is not success, no language is set.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Uses the phone's current locale; a missing or unsupported language is only printed,
            // and nothing else changes.
            val result = tts.setLanguage(Locale.getDefault())
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                println("TTS:The Language not supported!")
        }
    }
    /**
     * Runs on every return to the foreground, so the clip is queued again each time the splash
     * resumes.
     */
    override fun onResume() {
        super.onResume()
        // The clip is queued by file name on SpeechUtil's queue rather than spoken through tts.
        if (SpeechUtil.isVoiceEnabled_2()) {
            SpeechUtil.speechQueue2.add(Speech().apply { filename = "home_screen.mp3" })
        }
    }

    override fun onDestroy() {
        // A splash left before the 5 s opens nothing, and its voice is released.
        handler.removeCallbacksAndMessages(null)
        tts.shutdown()
        super.onDestroy()
    }

}
