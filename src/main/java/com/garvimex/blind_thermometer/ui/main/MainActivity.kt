/*
 * Hosts a talking thermometer's interface, drawing one full-screen Compose screen at a time for
 * the state held in the global Current.state (permissions, last measure, connecting, history,
 * measuring, completed, error). Screens and callbacks set Current.state and then post true to
 * viewModel.change, whose observer calls setContent again. Spoken feedback goes through
 * SpeechUtil, either by queueing mp3 file names on speechQueue2 or by speaking composed strings.
 * Device session LiveData (disconnect, slow-down) feed into the same state-and-repaint path.
 * Activity fields carry state across repaints: the tap counter, the missing-permission list and
 * the back-press exit flag.
 */
package com.garvimex.blind_thermometer.ui.main

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.garvimex.blind_thermometer.R
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.model.Speech
import com.garvimex.blind_thermometer.utils.DateTimeUtil
import com.garvimex.blind_thermometer.utils.PermissionUtility
import com.garvimex.blind_thermometer.utils.SpeechUtil
import com.garvimex.blind_thermometer.viewmodels.MainViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlin.system.exitProcess

/**
 * Hilt generates Hilt_MainActivity with AppCompatActivity as its base, so this class extends the
 * generated type rather than AppCompatActivity directly.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Created lazily by the viewModels() delegate and scoped to this activity, so it survives
     * configuration changes while the activity's own fields are reset.
     */
    val viewModel: MainViewModel by viewModels()
    /**
     * Number of taps seen in the current 700 ms window of OnClick; the delayed task reads it and
     * then resets it to 0.
     */
    var clickPtr = 0
    /**
     * Permissions that checkPermissions reports as missing at startup; the permission dialog
     * passes exactly this list to requestPermissions.
     */
    var permList = listOf<String>()
    /**
     * True for 5 seconds after a first back press; a second press while it is true ends the
     * process.
     */
    var exit = false
    /**
     * This handler is the tap counter's: removeCallbacksAndMessages(null) in OnClick drops every
     * pending tap task on it. The back-press timer posts on a handler of its own.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * onCreate never calls setContent itself: the first screen appears only when viewModel.change
     * delivers a value to the observer registered below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permList = PermissionUtility.checkPermissions(this)
        // The starting state depends only on permissions: any missing permission leads to
        // PERMISSION, none leads to LAST_MEASURE.
        Current.state.value = if (permList.isNotEmpty()) Current.STATE.PERMISSION else Current.STATE.LAST_MEASURE
        viewModel.getAllMeasures()

        // При потере соединения
        Current.device.session.isDisconnect.observe(this) {
            // Only a true value acts; false emissions are ignored, so the error screen is entered
            // once per disconnect report.
            if(it) {
                Current.state.value = Current.STATE.ERROR
                viewModel.change.postValue(true)
                viewModel.shutdown()
            }
        }
        enableEdgeToEdge()

        // при изменении состояния меняется интерфейс, в зависимости от состояния
        viewModel.change.observe(this) {
            setContent {
                onCreateContent(this@MainActivity)
            }
        }
        Current.device.session.isSlowed.observe(this) {
            // Each true emission queues another copy of the file, so repeated reports queue
            // repeated prompts.
            if(it) SpeechUtil.speechQueue2.add(Speech().apply { filename = "wait_for_ending.mp3" })
        }
    }

    /**
     * Dp.toSp divides by the font scale, so text sized this way keeps its dp size whatever the
     * system font setting; with fontScale 1.3, 18.dp becomes about 13.85.sp, which renders at 18
     * dp.
     */
    @Composable
    fun Dp.dpToSp(): TextUnit = with(LocalDensity.current) {
        this@dpToSp.toSp()
    }

    /**
     * Double-press exit: the first press arms the flag and queues a spoken hint, and a second
     * press within 5000 ms shuts the view model down and calls exitProcess(0).
     */
    override fun onBackPressed() {
        if (exit) {
            viewModel.shutdown()
            exitProcess(0)
        } else {
            exit = true
            SpeechUtil.speechQueue2.add(Speech().apply { filename = "press_again.mp3" })
            // A fresh handler is used for each arming, so this timer is not cleared by the tap
            // counter's removeCallbacksAndMessages.
            Handler(Looper.getMainLooper()).postDelayed({ exit = false }, 5000)
        }
    }

    /**
     * Both the dismiss button and a tap outside the dialog call onDismissRequest. cancelBtn is
     * passed through to alertDismissButton unchanged.
     */
    @Composable
    fun AlertDialogExample(
        onDismissRequest: () -> Unit,
        onConfirmation: () -> Unit,
        dialogTitle: String,
        content: @Composable () -> Unit,
        icon: ImageVector,
        cancelBtn: Boolean
    ) {
        AlertDialog(
            onDismissRequest = { onDismissRequest() },
            confirmButton = { alertConfirmButton { onConfirmation() } },
            dismissButton = { alertDismissButton(cancelBtn, onDismissRequest) },
            icon = { alertIcon(icon) },
            title = { alertTitle(dialogTitle) },
            text = content,
        )
    }

    /**
     * type 1 shows the permission dialog and type 2 the delete-all dialog; any other value shows
     * nothing even while open is true.
     */
    @Composable
    fun ShowDialog(open: MutableState<Boolean>, type: MutableIntState) {
        if (open.value) { // permission
            // Dismissing only closes the dialog; confirming requests the permissions with request
            // code 1, which onRequestPermissionsResult handles (code 2 is ignored there).
            if(type.value == 1) AlertDialogExample(
                onDismissRequest = { open.value = false },
                onConfirmation = {
                    open.value = false
                    ActivityCompat.requestPermissions(this@MainActivity, permList.toTypedArray(), 1)
                },
                dialogTitle = "Разрешения",
                content = { permissionsDialogContent() },
                icon = Icons.Default.Info,
                cancelBtn = false
            )
            // Both outcomes return to the HISTORY screen and post a repaint; only confirmation
            // calls deleteAllMeasures first.
            if(type.value == 2) AlertDialogExample( // clear history
                onDismissRequest = { Current.state.value = Current.STATE.HISTORY
                                    viewModel.change.postValue(true)
                                    open.value = false},
                onConfirmation = {
                    open.value = false
                    viewModel.deleteAllMeasures()
                    Current.state.value = Current.STATE.HISTORY
                    viewModel.change.postValue(true)
                },
                dialogTitle = "Удаление",
                content = {
                    Text(
                        "Вы действительно хотите удалить все данные?",
                        fontSize = 18.dp.dpToSp()
                        )
                },
                icon = Icons.Default.Delete,
                cancelBtn = true
            )
        }
    }

    @Composable
    fun permissionsDialogContent() {
        Text(PermissionUtility.createAlertDialogText(), fontSize = 18.dp.dpToSp())
    }

    /**
     * Re-checks the permissions through PermissionUtility instead of reading grantResults, and
     * moves to LAST_MEASURE whatever the outcome.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request code 2 returns before super is called and before any state change.
        if (requestCode == 2) {
            return
        }
        // An empty permissions array, as delivered when a request is interrupted, leaves the state
        // unchanged.
        if (permissions.isEmpty()) return
        val permissionsList = PermissionUtility.checkPermissions(this)
        val perm1 = permissionsList.firstOrNull {it == Manifest.permission.BLUETOOTH_SCAN}
        val perm3 = permissionsList.firstOrNull {it == Manifest.permission.ACCESS_FINE_LOCATION}
        val perm4 = permissionsList.firstOrNull {it == Manifest.permission.BLUETOOTH_CONNECT}
        Current.state.value = Current.STATE.LAST_MEASURE
        // The spoken prompt is built from the new state, so the user hears the LAST_MEASURE prompt
        // even when permissions were refused.
        SpeechUtil.createSpeech2(Current.state.value)
        viewModel.change.postValue(true)
        // хотя бы одно разрешение всё ещё не выдано
        if(perm1 != null || perm4 != null || perm3 != null)
            Toast.makeText(this, "Разрешения не были приняты! Примите разрешения для работы приложения", Toast.LENGTH_LONG).show()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Same density conversion as dpToSp but from an Int, so getDpTextUnit(40) equals
     * 40.dp.dpToSp() and also ignores the font scale.
     */
    @Composable
    fun getDpTextUnit(dpValue: Int): TextUnit {
        val density = LocalDensity.current
        return with(density) {
        dpValue.dp.toSp()
        }
    }

    /**
     * The whole screen is one tap target: a double tap opens the history and posts a repaint,
     * while a single tap sets CONNECTING or GPS_BLUETOOTH from the current radio checks.
     */
    @Composable
    fun Permissions() {
        // Both flags are read once when the screen is first composed and are not re-read until the
        // content is rebuilt, so the warning below can lag behind the real radio state.
        val isBluetoothOn = remember { mutableStateOf(PermissionUtility.checkBluetoothIsEnabled()) }
        val isGPSEnabled = remember { mutableStateOf(PermissionUtility.checkGPSIsEnabled()) }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .combinedClickable(
                    onDoubleClick = {
                        Current.state.value = Current.STATE.HISTORY
                        viewModel.change.postValue(true)
                    },
                    onClick = {
                        if (PermissionUtility.checkGPSIsEnabled() && PermissionUtility.checkBluetoothIsEnabled()) {
                            Current.state.value = Current.STATE.CONNECTING
                        } else {
                            Current.state.value = Current.STATE.GPS_BLUETOOTH
                        }
                    }
                )
                .fillMaxHeight()
                .padding(top = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_alert),
                contentDescription = null,
                modifier = Modifier.padding(top = 20.dp)
            )
            ArmClick()
            // The warning appears when either Bluetooth or location is off.
            if (!(isBluetoothOn.value && isGPSEnabled.value)) {
                Text(
                    text = "-Блютус или геолокация не включены",
                    modifier = Modifier.padding(20.dp),
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center
                )
            }
            Text(
                text = "Включите и кликните один раз для начала измерения, два раза - для чтения истории измерений",
                modifier = Modifier.padding(20.dp),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    @Composable
    fun LastMeasure() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(bottom = 40.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            val activity = this@MainActivity

            ElevatedButton(
                modifier = Modifier
                    .padding(20.dp)
                    .weight(1f)
                    .fillMaxWidth(),
                onClick = {
                    if (PermissionUtility.checkGPSIsEnabled() && PermissionUtility.checkBluetoothIsEnabled()) {
                        Current.state.value = Current.STATE.CONNECTING
                    } else {
                        Current.state.value = Current.STATE.GPS_BLUETOOTH
                    }
                    viewModel.change.postValue(true)
                }
            ) {
                Text(
                    text = "Начать измерение",
                    fontSize = 26.dp.dpToSp()
                )
            }


            Box(
                modifier = Modifier
                    .weight(2f)
                ,
                contentAlignment = Alignment.CenterStart

            ) {
                // With an empty history the middle area stays blank but still takes its weight, so
                // the two buttons keep their positions.
                if (Current.historyList.isNotEmpty()) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp)
                            .padding(start = 15.dp, end = 15.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.White,
                            contentColor = Color.Black
                        ),
                        elevation = CardDefaults.cardElevation(
                            4.dp
                        )
                    ) {
                        ConstraintLayout(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxWidth()
                        ) {
                            lastMeasureConstraints(this, activity)
                        }
                    }
                }
            }

            ElevatedButton(
                modifier = Modifier
                    .padding(20.dp)
                    .weight(1f)
                    .fillMaxWidth(),
                onClick = {
                    Current.state.value = Current.STATE.HISTORY
                    activity.viewModel.change.postValue(true)
                }
            ) {
                Text(
                    text = "История измерений",
                    fontSize = 26.dp.dpToSp()
                )
            }
        }
    }

    @Composable
    fun Connection() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center

        ) {
            // The spinner is hidden from accessibility services, so a screen reader announces only
            // the text below it.
            CircularProgressIndicator(
                modifier = Modifier
                    .semantics { hideFromAccessibility() }
                    .padding(top = 20.dp)
                    .width(100.dp)
                    .height(100.dp),
                color = colorResource(R.color.white),
                trackColor = Color.Gray
            )
            Text(
                text = "Соединение\n с термометром",
                modifier = Modifier.padding(top = 30.dp),
                fontSize = getDpTextUnit(40),
                textAlign = TextAlign.Center,
                lineHeight = getDpTextUnit(50)
            )
        }
    }

    @Composable
    fun OnClick(ptr: MutableState<Int>, isOpen: MutableState<Boolean>, type: MutableIntState) {
        clickPtr++
        handler.removeCallbacksAndMessages(null)
        val activity = this
        // число нажатий подсчитывается за 700 мс
        handler.postDelayed({
            // One tap speaks the next older history entry, walking ptr downward; with 3 entries
            // and ptr -1 it speaks index 2, then 1, then 0, and after ptr returns to -1 it wraps
            // back to index 2.
            if (clickPtr == 1) {
                if (SpeechUtil.isVoiceEnabled == 1) {
                    if (ptr.value == -1 && Current.historyList.isNotEmpty()) ptr.value =
                        Current.historyList.size - 1
                    if (ptr.value != -1) {
                        SpeechUtil.speak(
                            DateTimeUtil.fulldate(Current.historyList[ptr.value].time) +
                                    " - температура " +
                                    Current.historyList[ptr.value].temp.toString()
                                        .replace(".", "и")
                                    + " градусов"
                        )
                        ptr.value--
                    }
                }
            }
            // Two taps return to the LAST_MEASURE screen through the usual state-and-repaint path.
            if (clickPtr == 2) {
                Current.state.value = Current.STATE.LAST_MEASURE
                viewModel.change.postValue(true)
            }

            // Three taps replace the content directly with onClickContent, bypassing
            // viewModel.change, and pass the dialog state holders along.
            if(clickPtr == 3) {
                setContent {
                    onClickContent(activity, isOpen, type)
                }
            }

            // Reset for every count, including four or more taps, which otherwise do nothing.
            clickPtr = 0
        }, 700)
    }

    @Composable
    fun History() {
        val openAlertDialog = remember { mutableStateOf(false) }
        val type = remember { mutableIntStateOf(0) }
        val ptr = remember { mutableStateOf(-1) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(bottom = 60.dp, start = 20.dp, top = 20.dp, end = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "История\nизмерений",
                modifier = Modifier.padding(top = 30.dp, bottom = 20.dp),
                fontSize = getDpTextUnit(40),
                textAlign = TextAlign.Center,
                lineHeight = getDpTextUnit(40)

            )
            // The start button is shown only while the session's endTime is 0L; for any other
            // value the card and delete button fill the column.
            if (Current.device.session.endTime == 0L) ElevatedButton(
                onClick = {
                    if (PermissionUtility.checkGPSIsEnabled() && PermissionUtility.checkBluetoothIsEnabled()) {
                        Current.state.value = Current.STATE.CONNECTING
                    } else {
                        Current.state.value = Current.STATE.GPS_BLUETOOTH
                    }
                    viewModel.change.postValue(true)
                }
            ) {
                Text(
                    text = "Начать измерение",
                    modifier = Modifier
                        .weight(2f)
                        .padding(top = 40.dp, bottom = 40.dp)
                        .fillMaxWidth(),
                    fontSize = 24.dp.dpToSp(),
                    textAlign = TextAlign.Center
                )
            }

            Card(
                modifier = Modifier
                    .weight(3f)
                    .padding(20.dp)
                    .fillMaxSize(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White, contentColor = Color.Black
                ),
                elevation = CardDefaults.cardElevation(
                    4.dp
                ),
                onClick = {
                    if (SpeechUtil.isVoiceEnabled == 1) {
                        if (ptr.value == -1 && Current.historyList.isNotEmpty()) ptr.value =
                            Current.historyList.size - 1
                        if (ptr.value != -1) {
                            SpeechUtil.speak(
                                DateTimeUtil.fulldate(Current.historyList[ptr.value].time) +
                                        " - температура " +
                                        Current.historyList[ptr.value].temp.toString()
                                            .replace(".", "и")
                                        + " градусов"
                            )
                            ptr.value--
                        }
                    }
                }
            ) {
                historyContent(ptr, this@MainActivity)
            }
            val activity = this@MainActivity
            // The delete button swaps the whole content for historyDialog with this screen's
            // dialog flags, rather than setting open and type in place.
            ElevatedButton(
                onClick = {
                    activity.setContent {
                        historyDialog(openAlertDialog, type, activity)
                    }
                }
            ) {
                Text(
                    text = "Удалить все данные",
                    modifier = Modifier
                        .padding(top = 40.dp, bottom = 40.dp)
                        .weight(1f)
                        .fillMaxWidth(),
                    fontSize = 26.dp.dpToSp(),
                    textAlign = TextAlign.Center
                )
            }

        }

    }

    @Composable
    fun MeasureInProgress() {
        // Both holders are remembered from the session objects, and the code reads them through
        // .value.value, so the display tracks the session's inner values rather than copies.
        val temp = remember { mutableStateOf(Current.device.session.temp) }
        val maxTemp = remember { mutableStateOf(Current.device.session.maxTemp) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    onClick = {
                        if (SpeechUtil.isVoiceEnabled == 1) {
                            // If the last queued file name contains "and" or "grad", the tap is
                            // ignored so spoken readings do not stack up; an empty queue always
                            // lets the announcement through.
                            if (SpeechUtil.speechQueue2.size >= 1) {
                                val lastFilename = SpeechUtil.speechQueue2.last().filename
                                if (lastFilename.contains("and") || lastFilename.contains("grad"))
                                    return@clickable
                            }
                            SpeechUtil.speechQueue2.add(Speech().apply { filename = "current_temp.mp3" })
                            SpeechUtil.speechQueue2.addAll(
                                SpeechUtil.createSpeechMeasure(Current.device.session.temp.value))
                        }
                    }
                )
                .fillMaxHeight()
            ,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.1f)
                    .padding(start = 20.dp, top = 25.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = Current.device.sn, modifier = Modifier
                        .weight(0.5f)
                        .semantics {
                            hideFromAccessibility()
                        },
                    fontSize = 18.dp.dpToSp()
                )
                // Battery bands: 1-16 alarm, 17-33, 34-50, 51-67, 68-84 and 85-100; 0, negative or
                // over-100 values show the no-battery icon, and 50 for example gives
                // ic_battery_2_vector.
                Image(
                    painter = painterResource(id =
                    if (1 <= Current.device.battery && Current.device.battery < 17)
                        R.drawable.ic_battery_0_alarm_vector
                    else if (17 <= Current.device.battery && Current.device.battery < 34)
                        R.drawable.ic_battery_1_vector
                    else if (34 <= Current.device.battery && Current.device.battery < 51)
                        R.drawable.ic_battery_2_vector
                    else if (51 <= Current.device.battery && Current.device.battery < 68)
                        R.drawable.ic_battery_3_vector
                    else if (68 <= Current.device.battery && Current.device.battery < 85)
                        R.drawable.ic_battery_4_vector
                    else if (85 <= Current.device.battery && Current.device.battery < 101)
                        R.drawable.ic_battery_6_vector
                    else
                        R.drawable.ic_battery_none_vector
                    ),
                    contentDescription = null
                    , modifier = Modifier.weight(0.1f)
                )
            }

            Image(
                painter = painterResource(id = R.drawable.ic_thermo),
                contentDescription = null,
                modifier = Modifier.weight(0.4f)
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The four segments cover adjacent ranges of maxTemp, so exactly one is coloured:
                // up to 37.2 green, above 37.2 to 38 yellow, above 38 to 39 orange, above 39 pink;
                // 38.0 lights the yellow segment.
                Image(painter = painterResource(id = R.drawable.ind_left), contentDescription = null,
                    colorFilter = ColorFilter.tint(
                        colorResource(
                            if (maxTemp.value.value <= 37.2f) R.color.green else R.color.gray
                        )
                    ),
                    modifier = Modifier.weight(1f)
                )
                Image(painter = painterResource(id = R.drawable.ind_mid), contentDescription = null,
                    colorFilter = ColorFilter.tint(
                        colorResource(
                            if (maxTemp.value.value > 37.2f && maxTemp.value.value <= 38f) R.color.yellow else R.color.gray
                        )
                    ),
                    modifier = Modifier.weight(1f)
                )
                Image(painter = painterResource(id = R.drawable.ind_mid), contentDescription = null,
                    colorFilter = ColorFilter.tint(
                        colorResource(
                            if (maxTemp.value.value > 38f && maxTemp.value.value <= 39f) R.color.orange else R.color.gray
                        )
                    ),
                    modifier = Modifier.weight(1f)
                )
                Image(painter = painterResource(id = R.drawable.ind_right), contentDescription = null,
                    colorFilter = ColorFilter.tint(
                        colorResource(
                            if (maxTemp.value.value > 39f) R.color.pink else R.color.gray
                        )
                    ),
                    modifier = Modifier.weight(1f)
                )
            }

            Text(
                text = "Идёт измерение",
                modifier = Modifier.padding(20.dp),
                fontSize = getDpTextUnit(40),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Medium,
                lineHeight = getDpTextUnit(50)
            )

            Card(
                modifier = Modifier.padding(20.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White, contentColor = Color.Black
                ),
                elevation = CardDefaults.cardElevation(
                    4.dp
                ),
            ) {
                measureInProgressContent(maxTemp, this@MainActivity)
            }

            Text(
                text = if (maxTemp.value.value == 0f) "-.-" else "Текущая температура " + temp.value.value.toString() + " °C",
                modifier = Modifier.weight(0.1f),
                fontSize = getDpTextUnit(22)
            )
        }
    }

    @Composable
    fun MeasureCompleted() {
        // The finished screen shows a fixed-height card filled by measureCompletedConstraints and
        // a history button pushed to the bottom by a weight-5 box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "Измерение\nзавершено",
                modifier = Modifier.padding(top = 20.dp),
                fontSize = 40.dp.dpToSp(),
                textAlign = TextAlign.Center,
                lineHeight = getDpTextUnit(40)
            )

            Card(
                modifier = Modifier
                    .padding(20.dp)
                    .height(250.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White, contentColor = Color.Black
                ),
                elevation = CardDefaults.cardElevation(
                    4.dp
                ),
            ) {
                val activity = this@MainActivity
                ConstraintLayout(
                    modifier = Modifier
                ) {
                    measureCompletedConstraints(this, activity)
                }
            }

            val activity = this@MainActivity
            Box(
                modifier = Modifier
                    .weight(5f)
                ,
                contentAlignment = Alignment.BottomCenter
            ) {
                ElevatedButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 60.dp)
                        .height(150.dp),
                    onClick = {
                        Current.state.value = Current.STATE.HISTORY
                        activity.viewModel.change.postValue(true)
                    }
                ) {
                    Text(
                        text = "История измерений",
                        fontSize = 26.dp.dpToSp()
                    )
                }
            }

        }
    }

    @Composable
    fun MeasureError() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .combinedClickable(
                    onClick = {
                        Current.state.value = Current.STATE.CONNECTING
                        viewModel.change.postValue(true)
                    },
                )
                .fillMaxHeight()
                .padding(top = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "Ошибка\nизмерения"
                , fontSize = getDpTextUnit(40)
                , textAlign = TextAlign.Center
                , lineHeight = getDpTextUnit(40)
            )
            Image(
                painter = painterResource(id = R.drawable.ic_alert),
                contentDescription = null,
                modifier = Modifier.padding(top = 20.dp)
            )
            ArmClick()
            TextHelpOneTwo()
            TextHelpSlideLeft()
        }
    }

    /**
     * Hand-tap picture tinted with the primary colour, shared by the permission and error screens.
     */
    @Composable
    fun ArmClick() {
        Image(
            painter = (painterResource(id = R.drawable.arm_click)),
            contentDescription = null,
            colorFilter = ColorFilter.tint(colorResource(R.color.primary)),
            modifier = Modifier.padding(top = 20.dp)
        )
    }

    @Composable
    fun TextHelpOneTwo() {
        Text(
            text = "Кликните на экран для начала измерения\n",
            modifier = Modifier.padding(10.dp),
            color = colorResource(R.color.black),
            fontSize = 20.dp.dpToSp(),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Help text describing one, two and three screen taps, with the same style as the other help
     * lines.
     */
    @Composable
    fun TextHelpOneTwoThree() {
        Text(
            text = "Кликните на экран один раз для начала измерения, два раза - для ознакомления с историей измерений,три раза - для вкл./выкл. голосового сопровождения" +
                    "\n",
            modifier = Modifier.padding(10.dp),
            color = colorResource(R.color.black),
            fontSize = 20.dp.dpToSp(),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }

    @Composable
    fun TextHelpSlideLeft() {
        Text(
            text = "Нажмите два раза назад для выхода из приложения\n",
            modifier = Modifier.padding(10.dp),
            color = colorResource(R.color.black),
            fontSize = 20.dp.dpToSp(),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }

}
